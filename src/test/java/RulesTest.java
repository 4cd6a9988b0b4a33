/*
 * Checks rules kept by Game: a locked main-menu row refuses confirmation and up wraps,
 * validateDate clamps a date held as digits in vars, and a save record survives a write, reset and
 * read.
 */
import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import org.junit.Test;

// Menu mask, date validation and the save record.
public class RulesTest {
	// Before the first run Training (row 1) is locked; up from row 0 wraps to Exit.
	@Test
	public void lockedRowIsNotConfirmedAndUpWraps() throws Exception {
		GameDriver.menu(true);
		GameDriver.open(1);
		assertEquals(6, GameDriver.state());
		assertEquals(1, Game.step);
		assertEquals(1, Game.menuIndex);
		// Up from row 1 goes to row 0 and then wraps to the last row, 7.
		GameDriver.press(GameDriver.UP, 2);
		assertEquals(7, Game.menuIndex);
		assertEquals(Game.strings[308], Game.texts[4 + Game.menuIndex]);
	}

	static String valid(int day, int month, int year) {
		Game.vars = new int[13];
		// The date is split into eight digits. For 31/12/2000 this gives 3,1 in vars[3..4], 1,2 in
		// vars[5..6] and 2,0,0,0 in vars[7..10].
		int[] digits = {day / 10, day % 10, month / 10, month % 10, year / 1000, year / 100 % 10, year / 10 % 10, year % 10};
		System.arraycopy(digits, 0, Game.vars, 3, 8);
		Game.validateDate(0);
		int[] v = Game.vars;
		return (v[3] * 10 + v[4]) + "/" + (v[5] * 10 + v[6]) + "/" + (v[7] * 1000 + v[8] * 100 + v[9] * 10 + v[10]);
	}

	@Test
	public void dateIsKeptValid() throws Exception {
		GameDriver.manual(true);
		// The month is capped at 12, the day and month are raised to 1, years below 1901 rise to
		// 1901, and the day is capped by the month's length. A far-future year falls back to the
		// current year.
		assertEquals("31/12/2000", valid(31, 13, 2000));
		assertEquals("1/1/1901", valid(0, 0, 1850));
		assertEquals("30/4/1999", valid(31, 4, 1999));
		assertEquals(GameScreen.DAYS_IN_MONTH[1] + "/2/2001", valid(31, 2, 2001));
		assertEquals("15/6/" + Calendar.getInstance().get(Calendar.YEAR), valid(15, 6, 9999));
	}

	@Test
	public void saveRoundTrip() throws Exception {
		GameDriver.manual(true);
		Game.setString(7, "ZOE");
		Game.setByte(13, 1);
		Game.setShort(14, 1985);
		Game.setShort(717, 40000);
		Game.setInt(719, -70000);
		Game.setInt(725, 0x12348000);
		Game.writeSave(true);
		// Resetting between the write and the read means the values checked come back through
		// readSave.
		Game.resetSave(true);
		Game.readSave();
		assertEquals("ZOE", Game.getString(7));
		assertEquals(1, Game.getByte(13));
		assertEquals(1985, Game.getShort(14));
		// A short is read back signed, so 40000 reads as 40000 − 65536 = −25536.
		assertEquals(40000 - 65536, Game.getShort(717));
		assertEquals(-70000, Game.getInt(719));
		assertEquals(0x12348000, Game.getInt(725));
	}
}
