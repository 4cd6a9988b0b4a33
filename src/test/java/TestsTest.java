import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The daily test, the dual test and the first run, with their result screens.
public class TestsTest {
	// Answers the running games and questions right, pressing fire on the screens between them,
	// until the state runs.
	static void playUntil(int id) {
		for (int round = 0; GameDriver.state() != id; round++) {
			if (round > 300) {
				throw new AssertionError("state " + id + " not reached, stuck in " + GameDriver.state());
			}
			int state = GameDriver.state();
			if (state >= 15 && state <= 34) {
				PlayTest.play(0);
			} else {
				GameDriver.frames(8);
				GameDriver.press(GameDriver.FIRE);
			}
		}
	}

	// Moves through the result screen to its replay choice and picks the graph.
	static void toGraph(int choiceStep) {
		while (Game.step != choiceStep) {
			GameDriver.frames(8);
			GameDriver.press(GameDriver.FIRE);
		}
		GameDriver.press(GameDriver.UP);
		GameDriver.press(GameDriver.FIRE);
		assertEquals(8, GameDriver.state());
	}

	static void toTestChoice() throws Exception {
		GameDriver.manual(true);
		Game.setByte(812, 1);
		GameDriver.toMenu();
		PlayTest.toRows();
		GameDriver.press(GameDriver.FIRE);
		GameDriver.frames(2);
	}

	// J4: a new player starts the first run; five games, the first-run result, the profile, then
	// a menu that offers statistics and the test choice.
	@Test
	public void firstRun() throws Exception {
		GameDriver.manual(true);
		GameDriver.toMenu();
		PlayTest.toRows();
		assertEquals(2041, Game.availableMask);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.until(101);
		playUntil(141);
		playUntil(44);
		assertEquals(1, Game.getByte(812));
		int value = 8 * Game.firstRunPoints / 15;
		assertEquals(value, Game.saveData[632 + Game.saveData[686] * 6 + 5]);
		assertEquals(Game.strings[344], Game.texts[0]);
		GameDriver.press('2');
		GameDriver.press(GameDriver.SOFT_RIGHT);
		GameDriver.press(GameDriver.SOFT_RIGHT);
		GameDriver.frames(2);
		GameDriver.press(GameDriver.SOFT_RIGHT);
		GameDriver.until(6);
		assertEquals("A", Game.getString(7));
		PlayTest.toRows();
		assertEquals(2047, Game.availableMask);
	}

	// J2: five games, one per category, the question before the Perception game and again on
	// the result; the day is stored once even when the graph is viewed and left.
	@Test
	public void dailyTest() throws Exception {
		toTestChoice();
		// Calculation played 129 times, past a byte's 127, takes its second game.
		Game.saveData[687] = (byte) 129;
		GameDriver.press(GameDriver.FIRE);
		GameDriver.until(16);
		playUntil(14);
		for (int type = 0; type < 5; type++) {
			assertTrue(Game.categoryScores[type] > 0);
		}
		assertEquals(1, Game.saveData[686]);
		int today = Game.saveData[632 + 6 + 5];
		assertEquals(Game.currentDay, Game.getByte(807));
		toGraph(10);
		assertTrue(Game.getInt(821) > 0);
		GameDriver.press(GameDriver.RIGHT);
		assertEquals(6, Game.step);
		GameDriver.press(GameDriver.LEFT);
		assertEquals(5, Game.step);
		GameDriver.press(GameDriver.SOFT_LEFT);
		GameDriver.until(14);
		GameDriver.frames(2);
		assertEquals(10, Game.step);
		assertEquals(1, Game.saveData[686]);
		GameDriver.open(1);
		GameDriver.until(6);
		assertEquals(today, Game.todayScore);
	}

	// J3: six games, three of each set, then the gauge, the history and the replay choice.
	@Test
	public void dualTest() throws Exception {
		toTestChoice();
		GameDriver.open(1);
		playUntil(140);
		assertEquals(1, Game.getByte(716));
		assertEquals(Game.getShort(717) / 3, Game.getByte(699));
		assertTrue(Game.getInt(725) > 0);
		toGraph(3);
		GameDriver.press(GameDriver.SOFT_LEFT);
		GameDriver.until(140);
		GameDriver.frames(2);
		assertEquals(3, Game.step);
		assertEquals(1, Game.getByte(716));
		GameDriver.open(1);
		GameDriver.until(6);
	}

	// The ninth day drops the oldest day row; comments follow the totals and the best and worst
	// categories, one after another.
	@Test
	public void dayRowsAndComments() throws Exception {
		GameDriver.manual(true);
		Game.saveData[686] = 8;
		for (int day = 1; day <= 8; day++) {
			Game.saveData[632 + 6 * day] = (byte) (10 * day);
		}
		Game.saveData[632] = 77;
		Game.categoryScores = new int[]{900, 700, 700, 700, 500};
		Game.setInt(808, 3500);
		GameScreen.resumeResult = false;
		GameScreen.updateDailyResult(0);
		assertEquals(8, Game.saveData[686]);
		assertEquals(20, Game.saveData[638]);
		assertEquals(80, Game.saveData[632 + 6 * 7]);
		assertEquals(77, Game.saveData[632 + 6 * 8]);
		assertEquals(false, Game.nextComment());
		assertEquals(Game.strings[687], Game.getMessage());
		assertEquals(false, Game.nextComment());
		assertEquals(Game.strings[693] + "|" + Game.strings[702], Game.getMessage());
		assertEquals(true, Game.nextComment());
	}

	// The tenth dual test drops the oldest history entry; the gauge message follows its bands.
	@Test
	public void historyAndGaugeMessages() throws Exception {
		GameDriver.manual(true);
		Game.setByte(716, 8);
		for (int index = 0; index <= 8; index++) {
			Game.setByte(698 + index, index);
		}
		int[][] cases = {{129, 129, 118}, {300, 300, 111}, {291, 300, 112}, {270, 270, 113}, {0, 0, 123}};
		for (int test = 0; test < cases.length; test++) {
			Game.setShort(717, cases[test][0]);
			Game.setShort(723, cases[test][1]);
			GameScreen.resumeResult = false;
			GameScreen.updateTestResult(0);
			assertEquals(Game.strings[cases[test][2]], Game.getMessage());
		}
		assertEquals(8, Game.getByte(716));
		assertEquals(5, Game.getByte(698));
		assertEquals(0, Game.getByte(698 + 8));
	}
}
