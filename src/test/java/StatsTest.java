import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import org.junit.Test;

public class StatsTest {
	static void openStats() {
		PlayTest.toRows();
		GameDriver.open(2);
		assertEquals(1000, GameDriver.state());
	}

	// J7: after a training game the figures show what was played; the profile, graph, figures
	// and records each go back to the statistics menu, and that back to the main menu.
	@Test
	public void statisticsOfWhatWasPlayed() throws Exception {
		PlayTest.startTraining(1);
		PlayTest.play(4);
		int right = Game.correct;
		int answers = Game.correct + Game.wrong;
		PlayTest.fireUntil(6);
		openStats();
		GameDriver.press(GameDriver.FIRE);
		assertEquals(3, GameScreen.statsStep);
		GameDriver.press(GameDriver.SOFT_LEFT);
		GameDriver.open(1);
		assertEquals(8, GameDriver.state());
		GameDriver.press(GameDriver.SOFT_LEFT);
		assertEquals(1000, GameDriver.state());
		assertEquals(Game.strings[28], Game.texts[5]);
		GameDriver.open(1);
		assertEquals(2, GameScreen.statsStep);
		assertEquals(Game.strings[1], GameScreen.statValues[4]);
		assertEquals(Game.strings[63], GameScreen.statValues[3]);
		assertEquals(String.valueOf(answers), GameScreen.statValues[5]);
		assertEquals(right * 100 / answers + "%", GameScreen.statValues[6]);
		Calendar today = Calendar.getInstance();
		assertEquals(today.get(Calendar.DAY_OF_MONTH) + "/" + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.YEAR),
				GameScreen.statValues[0]);
		GameDriver.press(GameDriver.SOFT_LEFT);
		GameDriver.open(1);
		assertEquals(9, GameDriver.state());
		GameDriver.press(GameDriver.SOFT_LEFT);
		assertEquals(1000, GameDriver.state());
		GameDriver.press(GameDriver.SOFT_LEFT);
		GameDriver.until(6);
	}

	// With nothing played the figures are zeros and the "none" text.
	@Test
	public void nothingPlayed() throws Exception {
		GameDriver.manual(true);
		Game.setByte(812, 1);
		GameDriver.toMenu();
		openStats();
		assertEquals("0%", GameScreen.statValues[6]);
		assertEquals("0 " + Game.strings[639], GameScreen.statValues[7]);
		assertEquals(Game.strings[640], GameScreen.statValues[0]);
		assertEquals(Game.strings[640], GameScreen.statValues[4]);
	}

	// The favourite is the most played (the first on a tie); averages divide by the answers.
	@Test
	public void favouritesAndAverages() throws Exception {
		GameDriver.manual(true);
		Game.setByte(812, 1);
		Game.setShort(Game.STAT_GAME_PLAYS + 2 * 5, 3);
		Game.setShort(Game.STAT_GAME_PLAYS + 2 * 9, 3);
		Game.setShort(Game.STAT_GAME_PLAYS + 2 * 10, 2);
		Game.setInt(Game.STAT_ANSWERS, 4);
		Game.setInt(Game.STAT_RIGHT, 3);
		Game.setInt(Game.STAT_ANSWER_TIME, 9000);
		GameDriver.toMenu();
		openStats();
		assertEquals(Game.strings[5], GameScreen.statValues[4]);
		assertEquals(Game.strings[65], GameScreen.statValues[3]);
		assertEquals("75%", GameScreen.statValues[6]);
		assertEquals("2,250 " + Game.strings[639], GameScreen.statValues[7]);
	}
}
