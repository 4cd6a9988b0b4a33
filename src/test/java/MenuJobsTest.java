/*
 * Drives the main menu from a new save and checks Help, About, the promo row and Exit. Each test
 * opens a menu row through GameDriver, asserts the state number it reaches, sends keys, and ends
 * by checking the return to menu state 6 or the loop flag. The help checks compare the text that
 * help's two indices select with a pair of string ids read straight from Game.strings.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Help, About, the promo row and Exit, from the main menu.
public class MenuJobsTest {
	static final int UP = GameDriver.UP, DOWN = GameDriver.DOWN, LEFT = GameDriver.LEFT, RIGHT = GameDriver.RIGHT;

	// The page line and the game line help shows.
	static String shown() {
		int page = GameScreen.helpState[0];
		// Game lines start at index 7; pages 0 to 4 own four lines each and later pages three. For
		// example, page 5, game 1 gives 7 + 20 + 0 + 1 = 28.
		int game = 7 + (page < 5 ? 4 * page : 20 + 3 * (page - 5)) + GameScreen.helpState[1];
		return GameScreen.helpTexts[page] + " / " + GameScreen.helpTexts[game];
	}

	static String line(int page, int game) {
		// Because shown() must equal this pair, each help table entry is tied to a fixed string
		// id.
		return Game.strings[page] + " / " + Game.strings[game];
	}

	@Test
	public void helpPagesAndGames() throws Exception {
		GameDriver.menu(true);
		GameDriver.open(6);
		assertEquals(10, GameDriver.state());
		assertEquals(line(63, 0), shown());
		GameDriver.press(RIGHT);
		assertEquals(line(64, 4), shown());
		GameDriver.press(DOWN);
		GameDriver.press(RIGHT);
		assertEquals(line(64, 5), shown());
		GameDriver.press(LEFT, 2);
		assertEquals(line(64, 7), shown());
		GameDriver.press(UP);
		GameDriver.press(LEFT, 2);
		assertEquals(line(623, 18), shown());
		GameDriver.press(LEFT);
		assertEquals(line(622, 0), shown());
		GameDriver.press(DOWN);
		GameDriver.press(LEFT);
		assertEquals(line(622, 15), shown());
		GameDriver.press(GameDriver.SOFT_LEFT);
		// The left softkey leaves help and returns to menu state 6.
		assertEquals(6, GameDriver.state());
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		GameDriver.menu(true);
		GameDriver.open(5);
		assertEquals(11, GameDriver.state());
		// The About text must carry the MIDlet-Version property in place of its X.X.X placeholder.
		assertEquals("1.0.0", GloftMBRC.instance.getAppProperty("MIDlet-Version"));
		assertTrue(Game.texts[0].startsWith("Version 1.0.0|"));
		assertFalse(Game.texts[0].contains("X.X.X"));
		GameDriver.press(GameDriver.SOFT_LEFT);
		assertEquals(6, GameDriver.state());
	}

	// Row 3 opens state 56, the stand-in page; a move key leaves it open, back closes it.
	@Test
	public void promoOpensAndReturns() throws Exception {
		GameDriver.menu(true);
		// Menu row labels sit in texts from index 4, so row 3 is texts[7].
		assertEquals(Game.strings[330], Game.texts[4 + 3]);
		GameDriver.open(3);
		// The promo page is reached only after some frames, so the test waits instead of asserting
		// at once.
		GameDriver.until(56);
		assertEquals(Game.strings[224], Promo.title);
		GameDriver.press(UP);
		assertEquals(56, GameDriver.state());
		GameDriver.press(GameDriver.SOFT_LEFT);
		GameDriver.until(6);
	}

	// Declining keeps the loop going; confirming clears bit 0 of the flags, which ends it.
	@Test
	public void exitAsksFirst() throws Exception {
		GameDriver.menu(true);
		GameDriver.open(7);
		assertEquals(41, GameDriver.state());
		assertEquals(309, GameScreen.confirmTextId);
		GameDriver.press(GameDriver.SOFT_LEFT);
		assertEquals(6, GameDriver.state());
		// Bit 0 of the flags must still be set after declining.
		assertEquals(1, Game.flags & 1);
		GameDriver.open(7);
		GameDriver.press(GameDriver.SOFT_RIGHT);
		assertEquals(0, Game.flags & 1);
	}
}
