/*
 * Runs the game in real time and follows its start from the logo to the main menu. Each step polls
 * the state number and fails with a deadline error.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StartTest {
	/**
	 * Polls every 20 ms and fails, naming the current state, once millis have passed.
	 */
	static void waitFor(int id, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (GameDriver.state() != id) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("state " + id + " not reached, in " + GameDriver.state());
			}
			Thread.sleep(20);
		}
	}

	// J1 in real time: logo, sound prompt (text first, then the choice), splash, main menu.
	@Test
	public void startsFromTheLogoToTheMenuWithSoundOff() throws Exception {
		GameDriver.live();
		waitFor(3, 5000);
		long logo = System.currentTimeMillis();
		waitFor(55, 10000);
		long shown = System.currentTimeMillis() - logo;
		// The logo must stay on screen for at least 3.5 s before state 55.
		if (shown < 3500) {
			throw new AssertionError("logo shown only " + shown + " ms");
		}
		// Fire is sent only once the prompt's text phase has moved past 0.
		while (GameScreen.promptPhase == 0) {
			Thread.sleep(20);
		}
		GloftMBRC.gameCanvas.keyPressed(GameDriver.FIRE);
		GloftMBRC.gameCanvas.keyReleased(GameDriver.FIRE);
		waitFor(5, 5000);
		Thread.sleep(500);
		GloftMBRC.gameCanvas.keyPressed('5');
		GloftMBRC.gameCanvas.keyReleased('5');
		waitFor(6, 5000);
		Thread.sleep(200);
		assertFalse(Game.soundOn);
		assertEquals(Game.strings[20], Game.texts[4]);
		assertEquals(Game.strings[308], Game.texts[4 + 7]);
	}
}
