import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {
	// Plays the running game to its end, answering right except every wrongEvery-th question.
	static void play(int wrongEvery) {
		int level = GameDriver.state();
		int asked = 0;
		for (int frame = 0; GameDriver.state() == level; frame++) {
			if (frame > 5000) {
				throw new AssertionError("game " + level + " does not end");
			}
			if (Game.countdown <= 0 && Game.feedback <= 0 && Game.elapsed - Game.questionStart >= Game.flashTime) {
				asked++;
				int answer = Game.answer;
				if (wrongEvery > 0 && asked % wrongEvery == 0) {
					answer = answer >= 10 ? 10 + (answer - 9) % 4 : (answer + 1) % 10;
				}
				GameDriver.press(answer >= 10 ? -1 - (answer - 10) : '0' + answer);
			} else {
				GameDriver.frames(1);
			}
		}
	}

	// Closes the welcome message, if any, so the menu rows take the keys.
	static void toRows() {
		while (Game.nextStep == 14) {
			GameDriver.press(GameDriver.FIRE);
		}
	}

	// Presses fire every few frames until the state runs.
	static void fireUntil(int id) {
		for (int press = 0; GameDriver.state() != id; press++) {
			if (press > 300) {
				throw new AssertionError("state " + id + " not reached, stuck in " + GameDriver.state());
			}
			GameDriver.frames(8);
			if (GameDriver.state() != id) {
				GameDriver.press(GameDriver.FIRE);
			}
		}
	}

	// Main menu, training, by category, Calculation: its list of games.
	static void toGameList() throws Exception {
		GameDriver.manual(true);
		Game.setByte(812, 1);
		GameDriver.toMenu();
		toRows();
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.FIRE, 3);
	}

	// A game row of Calculation, easy.
	static void startTraining(int gameRow) throws Exception {
		toGameList();
		GameDriver.press(GameDriver.DOWN, gameRow);
		GameDriver.press(GameDriver.FIRE, 2);
		GameDriver.until(15 + gameRow);
	}

	// J5: a game picked in training is played to the end; the result saves the record and grade
	// and opens the next game of the category.
	@Test
	public void trainingGameEndsInItsResultAndRecord() throws Exception {
		startTraining(0);
		play(4);
		GameDriver.until(13);
		assertEquals(100 * Game.correct / (Game.correct + Game.wrong), Game.vars[1]);
		assertEquals(Game.score, Game.getInt(392));
		assertEquals(Game.grade, Game.getByte(747));
		fireUntil(6);
		assertTrue((Game.getInt(692) & 4) != 0);
	}

	// Locked games cannot be picked: the list stays on its step.
	@Test
	public void lockedGameCannotBePicked() throws Exception {
		toGameList();
		assertEquals(3, Game.availableMask);
		GameDriver.open(2);
		assertEquals(11, Game.step);
	}

	// J6: the pause stops the clock; resume, help, restart and quit to the menu.
	@Test
	public void pauseMenu() throws Exception {
		startTraining(1);
		GameDriver.frames(100);
		GameDriver.press(GameDriver.SOFT_RIGHT);
		assertEquals(4, GameDriver.state());
		int elapsed = Game.elapsed;
		GameDriver.frames(50);
		GameDriver.press(GameDriver.FIRE);
		assertEquals(16, GameDriver.state());
		assertEquals(elapsed + 3 * GameDriver.FRAME_MILLIS, Game.elapsed);
		GameDriver.press(GameDriver.SOFT_RIGHT);
		GameDriver.open(4);
		assertEquals(10, GameDriver.state());
		assertEquals(1, GameScreen.helpState[1]);
		GameDriver.press(GameDriver.SOFT_LEFT);
		assertEquals(4, GameDriver.state());
		GameDriver.press(GameDriver.UP, 3);
		GameDriver.press(GameDriver.FIRE);
		assertEquals(41, GameDriver.state());
		GameDriver.press(GameDriver.SOFT_RIGHT);
		GameDriver.frames(2);
		assertEquals(16, GameDriver.state());
		assertTrue(Game.elapsed < elapsed);
		GameDriver.press(GameDriver.SOFT_RIGHT);
		GameDriver.open(2);
		GameDriver.press(GameDriver.SOFT_RIGHT);
		GameDriver.until(6);
	}

	// Grades fall in bands of the score; the record is kept only when the new score is higher or
	// equal; a time-out counts as wrong and the round ends at its time limit.
	@Test
	public void scoringRules() throws Exception {
		assertEquals(0, Game.gradeOf(1200));
		assertEquals(1, Game.gradeOf(1199));
		assertEquals(5, Game.gradeOf(0));
		startTraining(0);
		GameDriver.frames(400);
		assertTrue(Game.wrong > 0);
		assertEquals(0, Game.correct);
		play(0);
		GameDriver.until(13);
		int record = Game.getInt(392);
		Game.score = record - 1;
		GameScreen.updateLevelResult(0);
		assertEquals(record, Game.getInt(392));
		assertFalse(GameScreen.newRecord);
		Game.score = record + 1;
		GameScreen.updateLevelResult(0);
		assertEquals(record + 1, Game.getInt(392));
		assertTrue(GameScreen.newRecord);
	}

	// A good training grade opens the next locked game of its category; a daily test opens one in
	// each category scoring 800 or more; the set masks follow.
	@Test
	public void unlockRule() throws Exception {
		GameDriver.manual(true);
		Game.playMode = 1;
		Game.gameType = 3;
		Game.grade = 3;
		assertFalse(Game.checkUnlocks());
		Game.grade = 2;
		assertTrue(Game.checkUnlocks());
		assertEquals(3, Game.getByte(696));
		assertTrue(Game.checkUnlocks());
		assertEquals(0x3f333, Game.getInt(692));
		assertEquals(7, Game.getByte(696));
		Game.playMode = 0;
		Game.categoryScores = new int[]{800, 799, 0, 0, 1500};
		assertTrue(Game.checkUnlocks());
		assertEquals(0x7f337, Game.getInt(692));
		assertEquals(1, Game.getByte(697));
	}
}
