import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Options (menu row 4) and the profile it edits.
public class OptionsTest {
	static final int UP = GameDriver.UP, DOWN = GameDriver.DOWN, RIGHT = GameDriver.RIGHT, FIRE = GameDriver.FIRE;

	static void press(int key) {
		GameDriver.press(key);
	}

	// From a new save: Options, then its Profile row when profile is true.
	static void options(boolean profile) throws Exception {
		GameDriver.menu(true);
		GameDriver.open(4);
		assertEquals(12, GameDriver.state());
		if (profile) {
			GameDriver.open(2);
		}
	}

	// A profile row (0 name, 1 hand, 2 birth date): its screen.
	static void edit(int row) {
		GameDriver.open(row);
		GameDriver.until(44);
	}

	// Back in Options, on its profile sub-menu.
	static void profileMenu() {
		GameDriver.until(12);
		GameDriver.frames(2);
		assertEquals(3, Game.step);
		assertEquals(Game.strings[352], Game.texts[4]);
	}

	@Test
	public void soundToggles() throws Exception {
		options(false);
		assertFalse(Game.soundOn);
		press(FIRE);
		assertTrue(Game.soundOn);
		assertEquals(Game.strings[41] + Game.strings[42], Game.texts[4]);
		press(FIRE);
		assertFalse(Game.soundOn);
		assertEquals(Game.strings[41] + Game.strings[43], Game.texts[4]);
	}

	@Test
	public void welcomeMessagesToggle() throws Exception {
		options(false);
		GameDriver.open(1);
		assertEquals(1, Game.getByte(735));
		assertEquals(Game.strings[44] + Game.strings[43], Game.texts[5]);
		press(FIRE);
		assertEquals(0, Game.getByte(735));
	}

	// '2' once is A, twice quickly B; '*' deletes; the right softkey keeps it, back drops it.
	@Test
	public void nameIsTypedWithMultiTap() throws Exception {
		options(true);
		edit(0);
		press('2');
		assertEquals("A", Game.inputText);
		press('2');
		press('3');
		assertEquals("BD", Game.inputText);
		press('*');
		press(GameDriver.SOFT_RIGHT);
		profileMenu();
		assertEquals("B", Game.texts[8]);
		edit(0);
		press('4');
		press(GameDriver.SOFT_LEFT);
		profileMenu();
		assertEquals("B", Game.getString(7));
	}

	@Test
	public void emptyNameIsNotAccepted() throws Exception {
		options(true);
		edit(0);
		press(GameDriver.SOFT_RIGHT);
		press(FIRE);
		assertEquals(44, GameDriver.state());
		assertEquals(1, Game.step);
		assertEquals("", Game.getString(7));
	}

	@Test
	public void handChoice() throws Exception {
		options(true);
		edit(1);
		assertEquals(0, Game.vars[0]);
		GameDriver.open(1);
		profileMenu();
		assertEquals(1, Game.getByte(13));
		assertEquals(Game.strings[351], Game.texts[9]);
	}

	// The cursor starts on the day's tens of 01/01/1980; up and down change the digit under it.
	@Test
	public void birthDateWithTheArrows() throws Exception {
		options(true);
		edit(2);
		press(UP);
		GameDriver.press(RIGHT, 2);
		press(UP);
		GameDriver.press(RIGHT, 4);
		press(DOWN);
		press(GameDriver.SOFT_RIGHT);
		profileMenu();
		assertEquals("11/11/1970", Game.texts[10]);
	}

	// Offered once the first run is done; the notice closes by itself after 1.5 s.
	@Test
	public void resetAll() throws Exception {
		GameDriver.manual(true);
		Game.setByte(812, 1);
		Game.setString(7, "ANN");
		Game.setByte(13, 0);
		Game.setShort(14, 1980);
		Game.writeSave(true);
		GameDriver.menu(false);
		GameDriver.open(4);
		GameDriver.open(3);
		assertEquals(41, GameDriver.state());
		assertEquals(312, GameScreen.confirmTextId);
		press(GameDriver.SOFT_RIGHT);
		GameDriver.frames(1);
		assertEquals(41, GameDriver.state());
		assertEquals(313, GameScreen.confirmTextId);
		GameDriver.frames(34);
		assertEquals(41, GameDriver.state());
		GameDriver.frames(2);
		assertEquals(6, GameDriver.state());
		Game.readSave();
		assertEquals("", Game.getString(7));
		assertEquals(2, Game.getByte(13));
		assertEquals(1900, Game.getShort(14));
		assertEquals(0, Game.getByte(812));
	}

	// J13: a name ('#' accepts) and a date (digits, fire on the last one) survive a restart.
	@Test
	public void profileIsKeptAcrossARestart() throws Exception {
		options(true);
		edit(0);
		press('6');
		press('#');
		profileMenu();
		edit(2);
		for (char key : "15031990".toCharArray()) {
			press(key);
		}
		press(FIRE);
		profileMenu();
		GameDriver.menu(false);
		GameDriver.open(4);
		GameDriver.open(2);
		assertEquals("M", Game.texts[8]);
		assertEquals("15/3/1990", Game.texts[10]);
	}
}
