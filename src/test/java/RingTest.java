import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

// The state ring the screens rest on.
public class RingTest {
	// nextState leaves the running state (phase 3) and enters the next slot (phase 0) only when
	// the next frame starts. Help drops its tables in phase 3; the menu makes new vars in phase 0.
	@Test
	public void nextStateActsAtTheNextFrame() throws Exception {
		GameDriver.menu(true);
		Game.pushState(10, false);
		Game.pushState(6, false);
		Game.nextState();
		assertEquals(6, GameDriver.state());
		GameDriver.frames(1);
		assertEquals(10, GameDriver.state());
		int[] vars = Game.vars;
		Game.nextState();
		assertNotNull(GameScreen.helpState);
		GameDriver.frames(1);
		assertNull(GameScreen.helpState);
		assertEquals(6, GameDriver.state());
		assertNotSame(vars, Game.vars);
	}

	// Help opens over the menu; back leaves it and resumes the menu without a new phase 0.
	@Test
	public void subStateResumesTheStateUnderIt() throws Exception {
		GameDriver.menu(true);
		int[] vars = Game.vars;
		GameDriver.open(6);
		assertEquals(10, GameDriver.state());
		assertEquals(6, Game.stateStack[(Game.stackIndex + 1) % 32]);
		GameDriver.press(GameDriver.SOFT_LEFT);
		assertEquals(6, GameDriver.state());
		assertNull(GameScreen.helpState);
		assertSame(vars, Game.vars);
	}

	// The logo queued with loading: unloading, loading, 3.
	@Test
	public void loadingSeesItsTarget() throws Exception {
		GameDriver.manual(true);
		GameDriver.frames(1);
		assertEquals(1, GameDriver.state());
		assertEquals(3, Game.getState());
		GameDriver.until(0);
		assertEquals(3, Game.getState());
	}

	// My Data (needs the first run done) then its graph: both sub-states over the menu.
	@Test
	public void graphOverStatisticsSeesTheMenu() throws Exception {
		GameDriver.manual(true);
		Game.setByte(812, 1);
		Game.writeSave(true);
		GameDriver.menu(false);
		GameDriver.open(2);
		assertEquals(1000, GameDriver.state());
		GameDriver.open(1);
		assertEquals(8, GameDriver.state());
		assertEquals(6, Game.getState());
	}

	// As the daily result queues it: the graph, then 14.
	@Test
	public void graphQueuedBeforeTheDailyResultSeesIt() throws Exception {
		GameDriver.menu(true);
		Game.pushState(8, false);
		Game.pushState(14, false);
		Game.nextState();
		GameDriver.frames(1);
		assertEquals(8, GameDriver.state());
		assertEquals(14, Game.getState());
	}
}
