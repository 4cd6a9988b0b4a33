/*
 * Runs a set of quick-question games on MIDP. Each frame, frame() takes the input that keyEvent
 * and pointerEvent gathered under a lock, applies the state changes queued the frame before, then
 * calls the running state's handler with phase 1 to update and phase 2 to paint on a cleared
 * 240x400 screen; phase 0 runs on entering a state and phase 3 on leaving it. States wait in a
 * 32-slot ring: pushState queues them after the running one, while nextState, popState and
 * pushSubState only record a request for the next frame. Twenty games, states 15 to 34, run in
 * updateLevel, which scores each answer and writes results and statistics into a 1024-byte save
 * array kept in a record store. The other states live in GameScreen and use the helpers here for
 * loading, menus, softkeys, the message box, text and date entry, and drawing.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

// The engine: the state ring and the dispatch of every state to its GameScreen handler, loading,
// input, save data, sound, the helpers the screens draw with, and the handler of the twenty games.
public final class Game {
	/**
	 * State ids that paintState dispatches. Ids 0 and 1 wrap each loaded state (see pushState),
	 * and getState and applyPending skip them when naming a destination or the previous state.
	 */
	static final int STATE_LOADING = 0;
	static final int STATE_UNLOADING = 1;
	static final int STATE_PAUSE = 4;
	// Pending ring operations; a value of 0 or more pushes that sub-state.
	static final int OP_NEXT = -1;
	static final int OP_POP = -2;
	/**
	 * Size of the save array and of the record written. The last per-game short ends at byte 876
	 * (837 + 2 * 19 + 1).
	 */
	static final int SAVE_SIZE = 1024;
	static final int NAME_LENGTH = 6;
	// Statistics counters in the save data: ints, then a short per game.
	static final int STAT_ANSWERS = 813;
	static final int STAT_RIGHT = 817;
	static final int STAT_ANSWER_TIME = 821;
	static final int STAT_PLAY_TIME = 825;
	static final int STAT_SESSIONS = 829;
	static final int STAT_FIRST_PLAY = 833;
	static final int STAT_GAME_PLAYS = 837;
	// The engine's own strings.
	static final int TEXT_BACK = 757;
	static final int TEXT_ACCEPT = 758;
	static final int TEXT_PAUSE = 759;
	static final int TEXT_LOADING = 760;
	static final int TEXT_UNLOCKED = 761;
	static final int TEXT_REMEMBER = 762;
	static final int TEXT_REMEMBERED = 763;
	static final int TEXT_RIGHT = 764;
	static final int TEXT_WRONG = 765;
	static final int TEXT_GREETING = 766;
	static final int TEXT_RANK_UP = 769;
	static final int TEXT_RANK_SAME = 770;
	static final int TEXT_RANK_DOWN = 771;
	static final int TEXT_READY = 772;
	static final int TEXT_TIME = 773;
	// Answers of the games: digits are 0..9, then the four directions.
	static final int ANSWER_UP = 10;
	static final int ANSWER_DOWN = 11;
	static final int ANSWER_LEFT = 12;
	static final int ANSWER_RIGHT = 13;
	static final String[] ARROWS = {"^", "v", "<", ">"};
	/**
	 * Each right answer adds 60 and each wrong or timed-out one takes 30; finishLevel clamps a
	 * negative total to 0.
	 */
	static final int POINTS_RIGHT = 60;
	static final int POINTS_WRONG = 30;
	/**
	 * A score of 1500 is 100 percent in finishLevel. Twenty-five right answers reach it, and
	 * anything above is capped at 100.
	 */
	static final int SCORE_SCALE = 1500;
	/**
	 * A lower grade is better: gradeOf counts how many of these thresholds the score falls below.
	 * So 1200 or more is grade 0, 900..1199 is grade 1, and under 200 is grade 5.
	 */
	static final int[] GRADE_SCORES = {1200, 900, 600, 400, 200};
	// Fill of the buttons of each style: the five categories, then plain.
	static final int[] BUTTON_COLORS = {13627391, 16769248, 16773320, 14218712, 15784191, 16053242};

	public static Graphics graphics;
	/**
	 * Milliseconds the countdown, clock, verdict and question timers advance by in this frame.
	 */
	public static long frameTime;
	public static int frameCounter;
	public static int elapsed;
	public static int flags = 1;
	public static boolean interrupted;
	public static Random random = new Random();
	// The state ring
	public static int[] stateStack = new int[32];
	/**
	 * True for a slot entered through pushSubState; getState skips such slots, and queueSlot
	 * clears the flag when a slot is reused.
	 */
	static boolean[] subStates = new boolean[32];
	/**
	 * Slot of the running state. It moves forward by one on a next or pop and back by one for a
	 * sub-state, always modulo 32.
	 */
	public static int stackIndex;
	/**
	 * One past the last queued slot; the slots from stackIndex + 1 up to here are waiting.
	 */
	public static int stackEnd;
	/**
	 * Last state left through nextState, other than loading or unloading, or -1 until one has been
	 * left.
	 */
	static int previousState = -1;
	/**
	 * Requests made since the last applyPending; 16 entries, emptied every frame.
	 */
	static int[] pendingOps = new int[16];
	static int pendingCount;
	public static int step;
	public static int nextStep;
	public static int[] vars = new int[1];
	public static String[] texts;
	public static String[] strings;
	public static int language;
	// Input
	static final Object inputLock = new Object();
	/**
	 * Key bits that went down or up since the last frame, written by the event threads and swapped
	 * out by frame() under inputLock.
	 */
	static int inputDown;
	static int inputUp;
	static int pointerX;
	static int pointerY;
	static boolean pointerTapped;
	static boolean tapped;
	/**
	 * Bits pressed this frame. Digit n is bit 1 << n, 0x1000 and 0x2000 are the softkeys,
	 * pointerEvent sends 0x40000 for the centre button, and 0x80000 is any other tap.
	 */
	public static int keysPressed;
	public static int keysHeld;
	public static int keysReleased;
	public static int keysRepeated;
	public static int lastKey;
	/**
	 * Frames a key has been held with no new press; keysRepeated fires when it reaches 12, 15, 18
	 * and so on.
	 */
	public static int keyTimer;
	/**
	 * Frames left in which updateQuestion ignores confirm keys. nextState sets it to 3, so a press
	 * that left one screen does not act on the next.
	 */
	public static int keyLock;
	/**
	 * 1 for the left softkey and 2 for the right one in this frame, otherwise 0; left wins when
	 * both arrive in one frame.
	 */
	public static int softkeyPressed;
	public static int leftSoftkey = -5;
	public static int rightSoftkey = -5;
	public static boolean overlayActive;
	// On-screen buttons: slot 0 sits at the centre key position, 1 at the left, 2 at the right.
	// Their icons are art, which is absent, so only where they are and whether they are on is kept.
	static boolean[] buttonEnabled = new boolean[3];
	static int buttonCount;
	/**
	 * x, y pairs for the centre, left and right button slots, copied into buttonX and buttonY by
	 * layoutSoftkeys.
	 */
	static int[] keyPositions = new int[6];
	static int[] buttonX = new int[3];
	static int[] buttonY = new int[3];
	// Resources
	public static int packCount;
	public static int[] packList;
	public static int fontCount;
	public static int[] fontList;
	public static int imageCount;
	public static int[] imageList;
	public static boolean imagesCached;
	public static int backgroundCount;
	public static int[] backgroundList;
	public static int soundCount;
	public static int[] soundIds;
	public static int[] soundFlags;
	static int loadIndex;
	/**
	 * Loaded resource bytes by id. Ids outside 0..127 are never cached, and unloadLevel clears the
	 * whole table.
	 */
	static byte[][] dataCache = new byte[128][];
	public static Sprite[] fonts;
	public static Sprite[] sprites;
	public static Sprite[] themeSprites;
	public static boolean soundOn = true;
	static Player player;
	// Colours
	public static int gradientTop = 12254207;
	public static int gradientBottom = 3187197;
	public static int accentColor = 16089387;
	public static int panelColor = 6858447;
	/**
	 * Indexes 0..4 are the categories; drawMessageBox also accepts types 5 and 6.
	 */
	public static int[] categoryColors = {44530, 15539236, 16750848, 3979384, 8323199, 10066329, 10066329};
	public static boolean compactBadge;
	/**
	 * Grows to the largest area dimArea has drawn and is reused after that.
	 */
	static int[] veil = new int[0];
	// Menus and the message box
	public static int menuIndex;
	public static int menuCount;
	public static int menuScroll;
	public static int availableMask;
	static String messageText = "";
	static boolean messageVisible;
	public static int messageScroll;
	/**
	 * How far the text reached below the message box at the last draw; 0 stops updateMessageBox
	 * from scrolling.
	 */
	static int messageOverflow;
	public static boolean quietMessage;
	static Sprite messageFont;
	static int messagePalette = 6;
	/**
	 * At most eight comments are kept; addComment drops any beyond that.
	 */
	static String[] comments = new String[8];
	static int commentCount;
	static int commentIndex;
	// Save data, time and profile
	public static byte[] saveData = new byte[SAVE_SIZE];
	public static int hour;
	public static int minute;
	public static int currentDay;
	public static String timeText = "";
	public static boolean showWelcome = true;
	public static int returnAction;
	public static String inputText = "";
	public static String editText = "";
	public static StringBuffer nameBuffer;
	/**
	 * Keypad index of the last letter typed, or -1 so that the next press starts a new letter.
	 */
	static int tapKey = -1;
	static long tapTime;
	static int digitValue;
	// Menu flow
	public static int selectedCategory;
	public static boolean firstSet = true;
	public static int todayScore;
	public static int helpFocus;
	public static int recordFocus;
	public static int choice;
	// Games
	public static int gameType;
	public static int gameIndex;
	/**
	 * -1 and 0 give the same timings, because flash and the answer timeout use Math.max(0,
	 * difficulty).
	 */
	public static int difficulty = -1;
	public static int playMode;
	public static int handMode;
	public static boolean dualTest;
	public static boolean firstRunActive;
	public static int firstRunPoints;
	/**
	 * Round length in seconds, set by startCountdown and read by updateLevel and the overlay.
	 */
	public static int timeLimit = 60;
	public static int score;
	public static int correct;
	public static int wrong;
	public static int grade;
	public static int[] categoryScores = new int[5];
	static int countdownMode;
	/**
	 * Milliseconds of the pre-round count still to run; while it is above 0 the clock stands
	 * still.
	 */
	static int countdown;
	static String questionText = "";
	static String flashText;
	/**
	 * Milliseconds the memory cue shows before the question; 0 for games without a cue.
	 */
	static int flashTime;
	static int answer;
	/**
	 * Value of elapsed when the current question came up; answer time is measured from here plus
	 * flashTime.
	 */
	static int questionStart;
	/**
	 * Milliseconds the right/wrong word stays up; while it is positive, answers are not read.
	 */
	static int feedback;
	static boolean lastRight;
	/**
	 * Horizontal centre of the question text; only game 18 moves it off 120.
	 */
	static int questionX = 120;
	/**
	 * Levels opened by the last checkUnlocks. Five entries are enough, because it opens at most
	 * one game per category.
	 */
	static int[] unlockedLevels = new int[5];
	static int unlockCount;
	// Question screens
	public static int questionType;
	/**
	 * 0 before a question is set up, 1 while it is shown or asked, 2 while the verdict shows.
	 */
	static int questionStage;
	static int questionNumber;
	static int questionShown;
	static int questionTimer;
	// Statistics
	public static int testCount;
	public static int successCount;
	public static int totalAnswerTime;
	public static int playSeconds;
	public static int favoriteCategory;
	public static int favoriteCategoryPlays;
	public static int favoriteGame;
	public static int favoriteGamePlays;
	public static String firstPlayText;
	public static String sessionsText;
	public static String testsText;
	public static String playTimeText;
	public static String successText;
	public static String averageTimeText;
	public static String favoriteCategoryText;
	public static String favoriteGameText;

	// Reads the text and the save data, makes the fonts and blank sprites, and queues the logo.
	static final void init() {
		// The save is read first so that the language byte at offset 21 picks the strings file;
		// for example, language 1 reads /strings1.txt.
		readSave();
		strings = readStrings(new StringBuffer().append("/strings").append(language).append(".txt").toString());
		// All 18 fonts start blank, and 3 and 4 get system bold fonts for the badge and the large
		// game text. loadNext can replace the first fontCount of them later.
		fonts = new Sprite[18];
		for (int index = 0; index < fonts.length; index++) {
			fonts[index] = new Sprite(null, 0);
		}
		fonts[3].setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		fonts[4].setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
		messageFont = fonts[0];
		sprites = new Sprite[8];
		for (int index = 0; index < sprites.length; index++) {
			sprites[index] = new Sprite(null, 0);
		}
		ensureThemeSprites();
		// An empty ring: the running slot 31 holds -1, which paintState ignores, and the queue
		// starts at slot 0.
		stackIndex = 31;
		stateStack[31] = -1;
		stackEnd = 0;
		// Queues unloading, loading and the logo (state 3) in slots 0..2. The nextState taken next
		// frame leaves the -1 slot and enters unloading.
		pushState(3, true);
		nextState();
	}

	/**
	 * Reads a UTF-8 resource into one string per line, dropping carriage returns. A last line with
	 * no newline after it is not kept. A missing or unreadable file yields only the lines read
	 * before the failure, possibly none.
	 */
	static final String[] readStrings(String name) {
		Vector lines = new Vector();
		try {
			InputStream stream = Game.class.getResourceAsStream(name);
			InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
			StringBuffer line = new StringBuffer();
			int c;
			while ((c = reader.read()) != -1) {
				if (c == '\n') {
					lines.addElement(line.toString());
					line.setLength(0);
				} else if (c != '\r') {
					line.append((char) c);
				}
			}
			reader.close();
		} catch (Exception ex) {
			System.out.println(new StringBuffer().append("Missing text ").append(name).toString());
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	// One frame: take the input, carry out the ring operations asked for last frame, then update
	// and paint the running state.
	static final void frame() {
		frameCounter++;
		int down;
		int up;
		// Swapping out the shared bits under the lock means an event that arrives mid-frame lands
		// in the next frame instead of being lost.
		synchronized (inputLock) {
			down = inputDown;
			up = inputUp;
			inputDown = 0;
			inputUp = 0;
			tapped = pointerTapped;
			pointerTapped = false;
		}
		// A key is held from the frame after the one it went down in, until it is released.
		keysHeld = (keysHeld | keysPressed & ~keysReleased) & ~up;
		// A tap sends down and up together, so its bit is pressed and released in the same frame.
		// The next update of keysHeld adds bit & ~bit = 0, so a tap never becomes held.
		keysPressed = down;
		keysReleased = up;
		if (down != 0) {
			lastKey = down;
			keyTimer = 0;
		} else if (keysHeld != 0) {
			keyTimer++;
		}
		// keyTimer reaches 1 on the first frame a key is held, so a held key repeats on frames 12,
		// 15, 18 and so on after the press.
		keysRepeated = keyTimer > 10 && keyTimer % 3 == 0 ? keysHeld : 0;
		softkeyPressed = (keysPressed & 0x1000) != 0 ? 1 : (keysPressed & 0x2000) != 0 ? 2 : 0;
		// Requests from last frame are applied before the update, so a state entered here gets its
		// phase 0 before its first phase 1.
		applyPending();
		if (keyLock > 0) {
			keyLock--;
		}
		// Phase 1 updates first; the screen is then reset to full clip and white so that phase 2
		// paints from scratch.
		paintState(1);
		graphics.setClip(0, 0, 240, 400);
		graphics.setColor(16777215);
		graphics.fillRect(0, 0, 240, 400);
		paintState(2);
	}

	/**
	 * Called from the event threads. Bits pile up until frame() takes them, so a press and a
	 * release between two frames both arrive.
	 */
	static final void keyEvent(int bit, boolean down) {
		synchronized (inputLock) {
			if (down) {
				inputDown |= bit;
			} else {
				inputUp |= bit;
			}
		}
	}

	// A tap on a laid-out button acts as its key, one on a bottom corner as that softkey, and any
	// other tap as a key of its own (bit 0x80000) that the name entry reads by position.
	static final void pointerEvent(int x, int y) {
		// The order of the tests sets priority: a laid-out button under the tap overrides the
		// corner softkeys, and a later slot overrides an earlier one.
		int bit = 0x80000;
		// In the strip below y 370, the left 70 px act as the left softkey and the right 70 px as
		// the right one.
		if (y > 370 && x < 70) {
			bit = 0x1000;
		} else if (y > 370 && x > 170) {
			bit = 0x2000;
		}
		for (int slot = 0; slot < buttonCount; slot++) {
			// A button catches taps within 19 px of its centre on each axis.
			if (buttonEnabled[slot] && Math.abs(x - buttonX[slot]) < 20 && Math.abs(y - buttonY[slot]) < 20) {
				bit = slot == 0 ? 0x40000 : slot == 1 ? 0x1000 : 0x2000;
			}
		}
		// The position is stored for updateTextInput, which reads pointerX, pointerY and tapped.
		synchronized (inputLock) {
			pointerX = x;
			pointerY = y;
			pointerTapped = true;
		}
		keyEvent(bit, true);
		keyEvent(bit, false);
	}

	// ---- The state ring ----

	public static final void pushState(int id, boolean load) {
		// With load set, unloading and loading run before id; for example, pushState(6, true)
		// queues 1, 0, 6. Nothing is entered until a nextState.
		if (load) {
			queueSlot(STATE_UNLOADING);
			queueSlot(STATE_LOADING);
		}
		queueSlot(id);
	}

	/**
	 * Writes at stackEnd and wraps at 32, marking the slot as a normal state.
	 */
	static final void queueSlot(int id) {
		stateStack[stackEnd] = id;
		subStates[stackEnd] = false;
		stackEnd = (stackEnd + 1) % 32;
	}

	/**
	 * Leaves the running state for the next slot on the next frame, running phase 3 of the old
	 * state and phase 0 of the new one.
	 */
	public static final void nextState() {
		pendingOps[pendingCount++] = OP_NEXT;
	}

	/**
	 * Steps forward like nextState, but it neither enters the slot reached nor updates
	 * previousState. This returns from a sub-state to the state it covered.
	 */
	public static final void popState() {
		pendingOps[pendingCount++] = OP_POP;
	}

	/**
	 * Runs id in front of the current state from the next frame, leaving that state where it was.
	 */
	public static final void pushSubState(int id) {
		pendingOps[pendingCount++] = id;
	}

	// Operations asked for while this runs wait for the next frame.
	static final void applyPending() {
		// The queue is copied and emptied first because the handlers called below may queue more;
		// those requests wait for the next frame.
		int count = pendingCount;
		int[] ops = new int[count];
		System.arraycopy(pendingOps, 0, ops, 0, count);
		pendingCount = 0;
		for (int index = 0; index < count; index++) {
			int op = ops[index];
			// A sub-state takes the slot before the running one. The covered state gets no phase 3
			// now and no phase 0 when a pop returns to it.
			if (op >= 0) {
				stackIndex = (stackIndex + 31) % 32;
				stateStack[stackIndex] = op;
				subStates[stackIndex] = true;
				paintState(0);
				continue;
			}
			// Phase 3 runs for the state being left before stackIndex moves.
			int leaving = stateStack[stackIndex];
			paintState(3);
			if (op == OP_NEXT && leaving != STATE_LOADING && leaving != STATE_UNLOADING) {
				previousState = leaving;
			}
			// Next and pop both step forward one slot. Only next runs phase 0 of the new state and
			// sets the three-frame key lock.
			stackIndex = (stackIndex + 1) % 32;
			if (op == OP_NEXT) {
				keyLock = 3;
				paintState(0);
			}
		}
	}

	// The state being headed to: the first slot above the running one that is not loading,
	// unloading or a sub-state; -1 when nothing is there.
	public static final int getState() {
		// Scans forward from the slot after the running one. For example, with unloading, loading
		// and 6 queued, it returns 6.
		for (int slot = (stackIndex + 1) % 32; slot != stackEnd; slot = (slot + 1) % 32) {
			int id = stateStack[slot];
			if (id != STATE_LOADING && id != STATE_UNLOADING && !subStates[slot]) {
				return id;
			}
		}
		return -1;
	}

	/**
	 * The last state left through nextState, loading and unloading excluded; -1 before any.
	 */
	public static final int getPreviousState() {
		return previousState;
	}

	// Drops what is queued after the running slot, the state under a sub-state included.
	public static final void quitToMenu() {
		// Sound stops, and the dual-test and first-run flags are cleared along with the queue.
		stopSounds();
		// Moving the end to just past the running slot empties the queue, so getState then gives
		// -1 until something is pushed.
		stackEnd = (stackIndex + 1) % 32;
		dualTest = false;
		firstRunActive = false;
	}

	/**
	 * Sends phase 0 (enter), 1 (update), 2 (paint) or 3 (leave) to the handler of the running
	 * state. Ids 15..34 go to updateLevel; an id with no handler, such as the -1 of an empty ring,
	 * does nothing.
	 */
	public static final void paintState(int phase) {
		int id = stateStack[stackIndex];
		switch (id) {
			case 0:
				GameScreen.updateLoading(phase);
				break;
			case 1:
				GameScreen.updateUnloading(phase);
				break;
			case 2:
				GameScreen.updateStartup(phase);
				break;
			case 3:
				GameScreen.updateLogo(phase);
				break;
			case 4:
				GameScreen.updatePauseMenu(phase);
				break;
			case 5:
				GameScreen.updateSplash(phase);
				break;
			case 6:
				GameScreen.updateMainMenu(phase);
				break;
			case 7:
				GameScreen.updateDailyTest(phase);
				break;
			case 8:
				GameScreen.updateGraph(phase);
				break;
			case 9:
				GameScreen.updateRecords(phase);
				break;
			case 10:
				GameScreen.updateHelp(phase);
				break;
			case 11:
				GameScreen.updateAbout(phase);
				break;
			case 12:
				GameScreen.updateOptions(phase);
				break;
			case 13:
				GameScreen.updateLevelResult(phase);
				break;
			case 14:
				GameScreen.updateDailyResult(phase);
				break;
			case 140:
				GameScreen.updateTestResult(phase);
				break;
			case 141:
				GameScreen.updateFirstRunResult(phase);
				break;
			case 41:
				GameScreen.updateConfirm(phase);
				break;
			case 44:
				GameScreen.updateProfile(phase);
				break;
			case 55:
				GameScreen.updatePrompt(phase);
				break;
			case 56:
				GameScreen.updatePromo(phase);
				break;
			case 100:
				GameScreen.updateDualTest(phase);
				break;
			case 101:
				GameScreen.updateFirstRun(phase);
				break;
			case 1000:
				GameScreen.updateStats(phase);
				break;
			default:
				if (id >= 15 && id <= 34) {
					updateLevel(phase);
				}
				break;
		}
	}

	// ---- Resources ----

	// A missing resource gives null, which makes a blank sprite or a silent sound.
	public static final byte[] loadData(int id, boolean cache) {
		// Returns the cached array itself when one is present; otherwise it reads /<id>.bin.
		if (id >= 0 && id < dataCache.length && dataCache[id] != null) {
			return dataCache[id];
		}
		byte[] data = null;
		try {
			InputStream stream = Game.class.getResourceAsStream(new StringBuffer().append("/").append(id).append(".bin").toString());
			if (stream != null) {
				// The resource size is not known in advance, so reads are gathered in 4 KB chunks
				// and then joined into one array of exact size.
				Vector chunks = new Vector();
				byte[] buffer = new byte[4096];
				int size = 0;
				int read;
				while ((read = stream.read(buffer)) > 0) {
					byte[] chunk = new byte[read];
					System.arraycopy(buffer, 0, chunk, 0, read);
					chunks.addElement(chunk);
					size += read;
				}
				stream.close();
				data = new byte[size];
				size = 0;
				for (int index = 0; index < chunks.size(); index++) {
					byte[] chunk = (byte[]) chunks.elementAt(index);
					System.arraycopy(chunk, 0, data, size, chunk.length);
					size += chunk.length;
				}
			}
		} catch (Exception ex) {
			data = null;
		}
		// Only a successful load is cached, so a missing resource is looked up again on every
		// call.
		if (cache && data != null && id >= 0 && id < dataCache.length) {
			dataCache[id] = data;
		}
		return data;
	}

	// Loads one item a frame: packs, fonts, images, backgrounds, then sounds. Packs and fonts are
	// loaded once; the other lists stay as the loading state set them.
	public static final boolean loadNext() {
		// One counter walks all the lists end to end; for example, with 2 packs, 1 font and 3
		// images, items 0 and 1 are packs, 2 is the font and 3..5 are the images. True comes on
		// the call after the last item, when the counter resets.
		int item = loadIndex++;
		if (item < packCount) {
			// packList holds pairs; only the first of each pair is used as an id, and a negative
			// id is skipped.
			if (2 * item < packList.length && packList[2 * item] >= 0) {
				loadData(packList[2 * item], true);
			}
			return false;
		}
		item -= packCount;
		if (item < fontCount) {
			fonts[item] = new Sprite(loadData(fontList[item], true), 1);
			return false;
		}
		item -= fontCount;
		if (item < imageCount) {
			// Each imageList pair holds the resource id and the second Sprite argument;
			// imagesCached decides whether the bytes stay cached.
			if (2 * item + 1 < imageList.length) {
				sprites[item] = new Sprite(loadData(imageList[2 * item], imagesCached), imageList[2 * item + 1]);
			}
			return false;
		}
		item -= imageCount;
		// A null background list counts as no backgrounds, even when backgroundCount is set.
		int backgrounds = backgroundList == null ? 0 : backgroundCount;
		if (item < backgrounds) {
			ensureThemeSprites();
			themeSprites[item] = new Sprite(loadData(backgroundList[2 * item], true), backgroundList[2 * item + 1]);
			return false;
		}
		item -= backgrounds;
		if (item < soundCount) {
			loadData(soundIds[item], true);
			return false;
		}
		loadIndex = 0;
		packCount = 0;
		fontCount = 0;
		ensureThemeSprites();
		return true;
	}

	/**
	 * Keeps themeSprites at least three long, copying over what was there. It then fills every
	 * empty slot with a blank sprite, so no slot is null after the call.
	 */
	static final void ensureThemeSprites() {
		Sprite[] old = themeSprites;
		if (old == null || old.length < 3) {
			themeSprites = new Sprite[3];
			for (int index = 0; old != null && index < old.length; index++) {
				themeSprites[index] = old[index];
			}
		}
		for (int index = 0; index < themeSprites.length; index++) {
			if (themeSprites[index] == null) {
				themeSprites[index] = new Sprite(null, 0);
			}
		}
	}

	/**
	 * Drops every cached byte array and stops any playing sound.
	 */
	public static final void unloadLevel() {
		for (int index = 0; index < dataCache.length; index++) {
			dataCache[index] = null;
		}
		stopSounds();
	}

	public static final void paintLoading(Graphics g) {
		// The extra 1 keeps the divisor above zero when the lists are empty. For example, 5 items
		// give total 6, and loadIndex 3 fills 157 * 3 / 6 = 78 px of the bar.
		int total = packCount + fontCount + imageCount + (backgroundList == null ? 0 : backgroundCount) + soundCount + 1;
		fillBackground(0, 0, 400);
		fonts[0].setPalette(6);
		fonts[0].drawString(g, strings[TEXT_LOADING], 120, 180, 17);
		g.setColor(0);
		g.drawRect(40, 210, 160, 10);
		g.setColor(accentColor);
		g.fillRect(42, 212, 157 * Math.min(loadIndex, total) / total, 7);
	}

	// ---- Sound ----

	public static final void playSound(int slot) {
		// Returns without sound when sound is off, the game is paused, the slot is out of range,
		// its id is 0, or its data is missing.
		if (!soundOn || GameScreen.pausedInGame || soundIds == null || slot < 0 || slot >= soundCount || slot >= soundIds.length
				|| soundIds[slot] == 0) {
			return;
		}
		byte[] data = loadData(soundIds[slot], true);
		if (data == null) {
			return;
		}
		// Only one player exists at a time: the previous one is closed before the new one starts.
		stopSounds();
		try {
			// The data is played as MIDI. If creating or starting the player fails, no player is
			// left.
			player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi");
			player.start();
		} catch (Exception ex) {
			player = null;
		}
	}

	public static final void stopSounds() {
		if (player != null) {
			player.close();
			player = null;
		}
	}

	// ---- Save data ----

	static final void readSave() {
		// Defaults go in first, so a missing store or a record shorter than 1024 bytes leaves the
		// rest at the reset values.
		resetSave(true);
		try {
			RecordStore store = RecordStore.openRecordStore("save", true);
			// The store holds one record, id 1, which is the id the first addRecord in writeSave
			// receives.
			if (store.getNumRecords() > 0) {
				byte[] data = store.getRecord(1);
				System.arraycopy(data, 0, saveData, 0, Math.min(data.length, SAVE_SIZE));
			}
			store.closeRecordStore();
		} catch (Exception ex) {
			System.out.println("Save data could not be read.");
		}
		language = getByte(21);
		// Each start counts as a session and is saved at once.
		setInt(STAT_SESSIONS, getInt(STAT_SESSIONS) + 1);
		writeSave(true);
	}

	/**
	 * Writes the whole 1024-byte array as record 1, adding it the first time. A failure is only
	 * printed, and the data in memory stays as it is.
	 */
	public static final void writeSave(boolean now) {
		try {
			RecordStore store = RecordStore.openRecordStore("save", true);
			if (store.getNumRecords() == 0) {
				store.addRecord(saveData, 0, SAVE_SIZE);
			} else {
				store.setRecord(1, saveData, 0, SAVE_SIZE);
			}
			store.closeRecordStore();
		} catch (Exception ex) {
			System.out.println("Save data could not be written.");
		}
	}

	// Everything back to unset: no name, byte 13 at 2, year 1900; games 0 and 1 of every
	// category open, the others locked.
	public static final void resetSave(boolean all) {
		// Zeroing first means the name at offset 7 reads back empty.
		for (int index = 0; index < SAVE_SIZE; index++) {
			saveData[index] = 0;
		}
		setByte(13, 2);
		setShort(14, 1900);
		setByte(16, 1);
		setByte(17, 1);
		// 0x33333 sets bits 0 and 1 of each of the five 4-bit groups; the masks at 696 and 697 are
		// then rebuilt from it.
		setInt(692, 0x33333);
		updateSetMasks();
	}

	public static final byte getByte(int offset) {
		return saveData[offset];
	}

	public static final void setByte(int offset, int value) {
		saveData[offset] = (byte) value;
	}

	/**
	 * Big-endian and sign-extended, so a stored short reads back within -32768..32767.
	 */
	public static final short getShort(int offset) {
		return (short) ((saveData[offset] & 0xff) << 8 | saveData[offset + 1] & 0xff);
	}

	public static final void setShort(int offset, int value) {
		saveData[offset] = (byte) (value >> 8);
		saveData[offset + 1] = (byte) value;
	}

	/**
	 * Big-endian over four bytes; for example, setInt(o, 0x12345) stores 00 01 23 45. The low half
	 * is masked so that its sign does not spread into the high half.
	 */
	public static final int getInt(int offset) {
		return getShort(offset) << 16 | getShort(offset + 2) & 0xffff;
	}

	public static final void setInt(int offset, int value) {
		setShort(offset, value >> 16);
		setShort(offset + 2, value);
	}

	// A string slot holds up to NAME_LENGTH characters, ended by a zero byte when shorter.
	public static final String getString(int offset) {
		StringBuffer text = new StringBuffer();
		// Each byte is one character; reading stops at a zero byte or after six characters.
		for (int index = 0; index < NAME_LENGTH && saveData[offset + index] != 0; index++) {
			text.append((char) saveData[offset + index]);
		}
		return text.toString();
	}

	/**
	 * Text longer than six characters is cut, and shorter text is padded with zeros.
	 */
	public static final void setString(int offset, String text) {
		for (int index = 0; index < NAME_LENGTH; index++) {
			saveData[offset + index] = (byte) (index < text.length() ? text.charAt(index) : 0);
		}
	}

	/**
	 * Replaces every occurrence from left to right, recursing on the rest after each match, so
	 * text inserted from 'to' is not searched again. For example, replace("a%1b%1", "%1", "x")
	 * gives "axbx".
	 */
	public static final String replace(String text, String from, String to) {
		int at = text.indexOf(from);
		if (at < 0) {
			return text;
		}
		return new StringBuffer().append(text.substring(0, at)).append(to).append(replace(text.substring(at + from.length()), from, to))
				.toString();
	}

	// ---- Time and profile ----

	public static final void updateTime() {
		// Reads the phone's local clock. timeText is HH:MM with leading zeros, so 9:05 becomes
		// "09:05".
		Calendar now = Calendar.getInstance();
		hour = now.get(Calendar.HOUR_OF_DAY);
		minute = now.get(Calendar.MINUTE);
		currentDay = now.get(Calendar.DAY_OF_MONTH);
		timeText = new StringBuffer().append(hour < 10 ? "0" : "").append(hour).append(minute < 10 ? ":0" : ":").append(minute).toString();
	}

	/**
	 * Whole days since the epoch of System.currentTimeMillis; computeStats turns the number back
	 * into a date.
	 */
	static final int today() {
		return (int) (System.currentTimeMillis() / 86400000L);
	}

	public static final String getGreeting() {
		updateTime();
		// Hours before 12 use text 766, 12 to 17 use 767, and 18 on use 768; %1 becomes the name
		// stored at offset 7.
		int text = hour < 12 ? TEXT_GREETING : hour < 18 ? TEXT_GREETING + 1 : TEXT_GREETING + 2;
		return replace(strings[text], "%1", getString(7));
	}

	/**
	 * Editing starts from editText, and the first key press starts a new letter.
	 */
	public static final void startTextInput() {
		inputText = editText;
		tapKey = -1;
	}

	// Multi-tap on the digit keys 2..9 (or a tap on the drawn letter keys) writes letters; a second
	// press of the same key within a second changes the last letter. '*', left or the drawn
	// delete key removes one; fire, '#' or the drawn OK key accepts (vars[12] = 1).
	public static final void updateTextInput() {
		// vars[12] is 1 only in the frame the text is accepted.
		vars[12] = 0;
		int key = -1;
		boolean delete = (keysPressed & 0x8400) != 0;
		if ((keysPressed & 0x40800) != 0) {
			vars[12] = 1;
		}
		// Digit keys 2..9 become keypad indexes 0..7; when several are pressed together, the
		// highest wins.
		for (int digit = 2; digit <= 9; digit++) {
			if ((keysPressed & 1 << digit) != 0) {
				key = digit - 2;
			}
		}
		if (tapped) {
			for (int index = 0; index < 8; index++) {
				// The drawn keys form two rows of four, centred at x 30, 90, 150 and 210 and 54 px
				// wide, matching drawKeyButton. The top row covers y 120..169 and the bottom row y
				// 180..229.
				if (Math.abs(pointerX - (30 + 60 * (index % 4))) < 27 && pointerY >= (index < 4 ? 120 : 180) && pointerY < (index < 4 ? 170 : 230)) {
					key = index;
				}
			}
			// Below the keys, the box centred at x 90 accepts and the one at x 150 deletes.
			if (pointerY >= 240 && pointerY < 290 && Math.abs(pointerX - 90) < 27) {
				vars[12] = 1;
			}
			if (pointerY >= 240 && pointerY < 290 && Math.abs(pointerX - 150) < 27) {
				delete = true;
			}
		}
		long now = System.currentTimeMillis();
		// A delete beats a letter in the same frame and also ends any multi-tap run.
		if (delete && inputText.length() > 0) {
			inputText = inputText.substring(0, inputText.length() - 1);
			tapKey = -1;
		} else if (key >= 0) {
			String letters = GameScreen.KEYPAD_LETTERS[key];
			int length = inputText.length();
			// A repeat of the same key within 1000 ms replaces the last letter with the next one
			// in that key's letters, wrapping around. For a key with letters ABC, a last letter C
			// becomes A.
			if (key == tapKey && now - tapTime < 1000 && length > 0) {
				int next = (letters.indexOf(inputText.charAt(length - 1)) + 1) % letters.length();
				inputText = new StringBuffer().append(inputText.substring(0, length - 1)).append(letters.charAt(next)).toString();
			} else if (length < NAME_LENGTH) {
				inputText = new StringBuffer().append(inputText).append(letters.charAt(0)).toString();
			}
			tapKey = key;
			tapTime = now;
		}
	}

	/**
	 * Sets the value readDigit returns when no digit key is pressed.
	 */
	public static final void beginDigitInput(int value) {
		digitValue = value;
	}

	// The digit key pressed this frame, or the value it started from when none up to max was.
	public static final int readDigit(int max) {
		// The lowest pressed digit wins; for example, max 3 ignores the keys 4..9.
		for (int digit = 0; digit <= max; digit++) {
			if ((keysPressed & 1 << digit) != 0) {
				return digit;
			}
		}
		return digitValue;
	}

	// Keeps the date in vars[3..10] (day, month, year digits) valid after a digit changed: month
	// 1..12, day within the month, year from 1901 to this year.
	public static final void validateDate(int digit) {
		int day = vars[3] * 10 + vars[4];
		// The month is clamped before the day, so month 13 becomes 12 and the day is then checked
		// against that month's length; day 0 becomes 1.
		int month = Math.max(1, Math.min(12, vars[5] * 10 + vars[6]));
		int year = vars[7] * 1000 + vars[8] * 100 + vars[9] * 10 + vars[10];
		day = Math.max(1, Math.min(GameScreen.DAYS_IN_MONTH[month - 1], day));
		// A year after the current calendar year falls back to it, and one before 1901 rises to
		// 1901. For example, 1850 is stored as the digits 1, 9, 0, 1.
		year = Math.max(1901, Math.min(Calendar.getInstance().get(Calendar.YEAR), year));
		vars[3] = day / 10;
		vars[4] = day % 10;
		vars[5] = month / 10;
		vars[6] = month % 10;
		vars[7] = year / 1000;
		vars[8] = year / 100 % 10;
		vars[9] = year / 10 % 10;
		vars[10] = year % 10;
	}

	// ---- Softkeys and on-screen buttons ----

	public static final void clearSoftkeys() {
		// Forgets the buttons; their positions in keyPositions stay.
		buttonCount = 0;
	}

	/**
	 * The three position setters fill keyPositions; layoutSoftkeys must run afterwards to move the
	 * buttons there.
	 */
	public static final void setCenterKeyPos(int x, int y) {
		keyPositions[0] = x;
		keyPositions[1] = y;
	}

	public static final void setLeftKeyPos(int x, int y) {
		keyPositions[2] = x;
		keyPositions[3] = y;
	}

	public static final void setRightKeyPos(int x, int y) {
		keyPositions[4] = x;
		keyPositions[5] = y;
	}

	/**
	 * Takes up to three buttons in slot order (centre, left, right). The icon is not kept, and any
	 * further calls are ignored.
	 */
	public static final void addSoftkey(int icon, int enabled) {
		if (buttonCount < 3) {
			buttonEnabled[buttonCount] = enabled != 0;
			buttonCount++;
		}
	}

	/**
	 * Moves each added button to its slot's position; until this runs, taps are tested against the
	 * previous layout.
	 */
	public static final void layoutSoftkeys() {
		for (int slot = 0; slot < buttonCount; slot++) {
			buttonX[slot] = keyPositions[2 * slot];
			buttonY[slot] = keyPositions[2 * slot + 1];
		}
	}

	// Labels: -5 none, -1 pause, -2 back, -3 accept.
	public static final void setSoftkeys(int left, int right) {
		// These labels are only drawn; what a softkey does is decided by the running state.
		leftSoftkey = left;
		rightSoftkey = right;
	}

	/**
	 * True in a frame where either softkey was pressed.
	 */
	public static final boolean pollSoftkeys() {
		return softkeyPressed != 0;
	}

	public static final void paintSoftkeys() {
		paintSoftkey(leftSoftkey, 2, Graphics.LEFT);
		paintSoftkey(rightSoftkey, 238, Graphics.RIGHT);
	}

	/**
	 * Draws a dark pill at the bottom edge around the label, 10 px wider than the text and
	 * anchored at x by its left or right side. Any other label value draws nothing.
	 */
	static final void paintSoftkey(int label, int x, int anchor) {
		if (label < -3 || label > -1) {
			return;
		}
		String text = strings[label == -1 ? TEXT_PAUSE : label == -2 ? TEXT_BACK : TEXT_ACCEPT];
		fonts[0].measure(text);
		// measure leaves its result in the static Sprite.measuredWidth, which is read straight
		// after.
		int width = Sprite.measuredWidth + 10;
		int left = anchor == Graphics.LEFT ? x : x - width;
		graphics.setColor(1056832);
		graphics.fillRoundRect(left, 400 - fonts[0].fontHeight - 6, width, fonts[0].fontHeight + 4, 8, 8);
		graphics.setColor(16777215);
		graphics.setFont(fonts[0].font);
		graphics.drawString(text, left + 5, 400 - fonts[0].fontHeight - 4, Graphics.TOP | Graphics.LEFT);
	}

	// ---- Menus ----

	public static final void setupMenu(int first, int count, int scroll, int mask) {
		// When bit n of mask is set, row n can be confirmed.
		menuIndex = first;
		menuCount = count;
		menuScroll = scroll;
		availableMask = mask;
	}

	// Up and down move the selection (wrapping); fire or the right softkey confirms it when its
	// row is available.
	public static final boolean menuConfirmed() {
		if (menuCount <= 0) {
			return false;
		}
		// 0x4004 joins digit 2's bit with 0x4000, and 0x20100 joins digit 8's bit with 0x20000, so
		// those digits also move the selection.
		if ((keysPressed & 0x4004) != 0) {
			// Adding menuCount - 1 steps back with wrap-around; for example, with 4 rows, row 0
			// goes to row 3.
			menuIndex = (menuIndex + menuCount - 1) % menuCount;
			playSound(1);
		} else if ((keysPressed & 0x20100) != 0) {
			menuIndex = (menuIndex + 1) % menuCount;
			playSound(1);
		} else if ((keysPressed & 0x40020) != 0 || softkeyPressed == 2) {
			// Digit 5's bit shares 0x40020 with the centre button. Confirming an unavailable row
			// returns false and keeps the selection.
			return (availableMask & 1 << menuIndex) != 0;
		}
		return false;
	}

	// ---- The message box and comments ----

	public static final void setMessageFont(Sprite font, int palette) {
		// The font and palette stay in use for later boxes until set again.
		messageFont = font;
		messagePalette = palette;
	}

	// A new text starts from the top; quietMessage keeps the scroll when the text is unchanged.
	public static final void setMessage(String title, String text) {
		// With quietMessage set, passing the same text every frame keeps it scrolling instead of
		// restarting it from the top.
		if (!quietMessage || !text.equals(messageText)) {
			messageScroll = 0;
		}
		messageText = text;
	}

	public static final String getMessage() {
		return messageText;
	}

	public static final void showMessageBox(boolean visible) {
		messageVisible = visible;
	}

	// Text taller than its box scrolls up slowly and starts again after a pause at the end.
	public static final void updateMessageBox() {
		// The scroll advances one step every second frame.
		if (messageOverflow > 0 && frameCounter % 2 == 0) {
			messageScroll++;
			// After passing the end by 30 steps the scroll restarts at -30. Because drawMessageBox
			// clamps negatives to 0, the top then holds for 30 steps, which is 60 frames.
			if (messageScroll > messageOverflow + 30) {
				messageScroll = -30;
			}
		}
	}

	// The box sits above the softkeys; it is at least height pixels tall and grows to fit its
	// text up to 240 pixels.
	public static final void drawMessageBox(Graphics g, int type, int height) {
		// A hidden or empty box reports no overflow, which also stops the scrolling.
		if (!messageVisible || messageText.length() == 0) {
			messageOverflow = 0;
			return;
		}
		Sprite font = messageFont;
		int lineHeight = font.fontHeight + Sprite.lineSpacing;
		int lines = font.wrap(messageText, 216).length;
		// Height is the wrapped lines plus 12 px, at least the height argument and at most 240.
		// For example, 3 lines of 18 px with height 50 give 66.
		int boxHeight = Math.min(240, Math.max(height, lines * lineHeight + 12));
		// The box always ends at y 376 and grows upward.
		int top = 376 - boxHeight;
		g.setClip(0, 0, 240, 400);
		g.setColor(16777215);
		g.fillRoundRect(4, top, 232, boxHeight, 12, 12);
		// The border takes the colour at index type, or the accent colour when type is outside
		// 0..6.
		g.setColor(type >= 0 && type < categoryColors.length ? categoryColors[type] : accentColor);
		g.drawRoundRect(4, top, 231, boxHeight - 1, 12, 12);
		g.drawRoundRect(5, top + 1, 229, boxHeight - 3, 12, 12);
		font.setPalette(messagePalette);
		int scroll = Math.max(0, messageScroll);
		// how far the whole text reaches below the box, 0 when it fits
		messageOverflow = font.drawWrapped(g, messageText, 120, top + boxHeight / 2, 216, boxHeight - 8, scroll, true) + scroll;
	}

	/**
	 * Index -1 makes the first nextComment show comment 0.
	 */
	public static final void clearComments() {
		commentCount = 0;
		commentIndex = -1;
	}

	/**
	 * Empty texts, and any beyond the eighth, are dropped.
	 */
	public static final void addComment(String text) {
		if (text.length() > 0 && commentCount < comments.length) {
			comments[commentCount++] = text;
		}
	}

	// Shows the next comment in the message box; true once there is none left.
	public static final boolean nextComment() {
		if (commentIndex + 1 >= commentCount) {
			return true;
		}
		setMessage("", comments[++commentIndex]);
		return false;
	}

	/**
	 * A higher new value gives the up text, an equal one the same text, and a lower one the down
	 * text.
	 */
	public static final int getRankMessage(int oldValue, int newValue) {
		if (newValue > oldValue) {
			return TEXT_RANK_UP;
		}
		return newValue == oldValue ? TEXT_RANK_SAME : TEXT_RANK_DOWN;
	}

	// ---- Drawing helpers ----

	public static final void fillBackground(int type, int top, int bottom) {
		// The gradient uses gradientTop and gradientBottom whatever the type is.
		GameScreen.fillGradient(graphics, gradientTop, gradientBottom, top, bottom, 4);
	}

	// The header bar across the top of the screen.
	public static final void drawBackground(int theme, boolean plain) {
		graphics.setColor(15791354);
		graphics.fillRect(0, 0, 240, 25);
		// A 2 px line under the bar in the category colour; a theme outside 0..4 uses category 0.
		graphics.setColor(categoryColors[theme >= 0 && theme < 5 ? theme : 0]);
		graphics.fillRect(0, 24, 240, 2);
	}

	public static final void drawHeader(Graphics g, String title) {
		// Paints the full background, the bar and the centred title in the colours of the current
		// gameType.
		fillBackground(gameType, 0, 400);
		drawBackground(gameType, false);
		fonts[0].setPalette(6);
		fonts[0].drawString(g, title, 120, 4, 17);
	}

	static final void drawBox(int x, int y, int width, int height, int style, boolean selected) {
		// Styles 0..4 take their category's fill, and any other style the plain one.
		int color = BUTTON_COLORS[style >= 0 && style < 5 ? style : 5];
		graphics.setColor(color);
		graphics.fillRoundRect(x, y, width, height, 14, 14);
		// A selected box gets a double accent border; others get a single grey one.
		graphics.setColor(selected ? accentColor : 10066329);
		graphics.drawRoundRect(x, y, width - 1, height - 1, 14, 14);
		if (selected) {
			graphics.drawRoundRect(x + 1, y + 1, width - 3, height - 3, 12, 12);
		}
	}

	public static final void drawButton(int x, int y, int style, boolean selected) {
		// A 200 x 28 box centred on x, starting 3 px above y so that text drawn at y sits inside
		// it.
		drawBox(x - 100, y - 3, 200, 28, style, selected);
	}

	public static final void drawLargeButton(int x, int y, int style, boolean selected) {
		drawBox(x - 112, y - 4, 224, 56, style, selected);
	}

	public static final void drawWideButton(int x, int y, int style, boolean selected) {
		drawBox(x - 85, y - 4, 170, 28, style, selected);
	}

	public static final void drawKeyButton(int x, int y, int style, boolean selected) {
		// A 54 x 50 box matching the hit areas updateTextInput checks, 27 px either side of x.
		drawBox(x - 27, y, 54, 50, style, selected);
	}

	public static final void drawDigitButton(int x, int y, int style, boolean selected) {
		drawBox(x - 22, y, 44, 50, style, selected);
	}

	// A filled triangle of the given size pointing along (dx, dy).
	public static final void drawArrow(Sprite font, int frame, int x, int y, int dx, int dy, int size) {
		graphics.setColor(Sprite.PALETTE_COLORS[font.palette % Sprite.PALETTE_COLORS.length]);
		int half = size / 2;
		// For example, size 10 with dx 1 puts the tip at (x + 5, y) and the base from (x - 5, y -
		// 5) to (x - 5, y + 5). A zero dx points the triangle up or down by dy instead.
		if (dx != 0) {
			graphics.fillTriangle(x + dx * half, y, x - dx * half, y - half, x - dx * half, y + half);
		} else {
			graphics.fillTriangle(x, y + dy * half, x - half, y - dy * half, x + half, y - dy * half);
		}
	}

	// A pale veil over the area, so the text drawn next stands out from what lies under it.
	public static final void dimArea(int x, int y, int width, int height) {
		// The veil is rebuilt only when a larger area is asked for. drawRGB reads just width *
		// height of it, using width as the row length.
		if (veil.length < width * height) {
			veil = new int[width * height];
			for (int index = 0; index < veil.length; index++) {
				veil[index] = 0xd0f4f8ff;
			}
		}
		// processAlpha true blends the veil's partial alpha over what is already drawn.
		graphics.drawRGB(veil, 0, width, x, y, width, height, true);
	}

	public static final void drawFrameRect(int x, int y, int width, int height, int thickness, int color) {
		graphics.setColor(color);
		// Each ring sits one pixel further out, so the inner edge stays at x, y and the frame is
		// thickness px thick.
		for (int ring = 0; ring < thickness; ring++) {
			graphics.drawRect(x - ring, y - ring, width + 2 * ring, height + 2 * ring);
		}
	}

	// Axes from the origin (x, y) up height and right width pixels, with ticks and grid lines
	// and the two unit labels.
	public static final void drawChartAxes(int x, int y, int width, int height, boolean arrowX, boolean arrowY, int ticksX, int ticksY, int tickSizeX,
			int tickSizeY, boolean grid, int firstLabel, int labelStep, String labelX, String labelY) {
		for (int tick = 1; tick <= ticksY; tick++) {
			// For example, height 100 with ticksY 4 puts ticks 25, 50, 75 and 100 px above y;
			// ticksY 0 draws none.
			int tickY = y - tick * height / ticksY;
			graphics.setColor(grid ? 13421772 : 0);
			// With grid set, the tick becomes a grey line across the chart; without it, a short
			// black mark.
			graphics.drawLine(x - 3, tickY, grid ? x + width : x + 3, tickY);
		}
		graphics.setColor(0);
		for (int tick = 1; tick <= ticksX; tick++) {
			int tickX = x + tick * width / ticksX;
			graphics.drawLine(tickX, y - 3, tickX, y + 3);
		}
		graphics.drawLine(x, y, x + width, y);
		graphics.drawLine(x, y, x, y - height);
		// The arrow heads reach 6 px past each axis end. The y label sits above the y head, and
		// the x label right of the x end.
		if (arrowY) {
			graphics.fillTriangle(x, y - height - 6, x - 4, y - height, x + 4, y - height);
		}
		if (arrowX) {
			graphics.fillTriangle(x + width + 6, y, x + width, y - 4, x + width, y + 4);
		}
		fonts[0].setPalette(6);
		fonts[0].drawString(graphics, labelY, x - 4, y - height - 6, 40);
		fonts[0].drawString(graphics, labelX, x + width + 2, y + 4, 20);
	}

	// A round badge with the value in percent; marked adds a red dot.
	public static final void drawScoreBadge(int x, int y, int value, boolean marked) {
		// compactBadge picks a 20 px radius with the bold medium font; otherwise the badge uses 30
		// px with the bold large font.
		int radius = compactBadge ? 20 : 30;
		// Three fill colours: below 34, from 34 to 66, and 67 or more.
		graphics.setColor(value < 34 ? 14693416 : value < 67 ? 15764000 : 3971130);
		graphics.fillArc(x - radius, y - radius, 2 * radius, 2 * radius, 0, 360);
		graphics.setColor(16777215);
		graphics.drawArc(x - radius + 2, y - radius + 2, 2 * radius - 4, 2 * radius - 4, 0, 360);
		Sprite font = compactBadge ? fonts[3] : fonts[4];
		graphics.setFont(font.font);
		String text = new StringBuffer().append(value).append("%").toString();
		graphics.drawString(text, x - font.font.stringWidth(text) / 2, y - font.fontHeight / 2, Graphics.TOP | Graphics.LEFT);
		// The dot sits on the upper right edge of the circle.
		if (marked) {
			graphics.setColor(14680064);
			graphics.fillArc(x + radius - 10, y - radius - 2, 12, 12, 0, 360);
		}
	}

	// Blinks: shown 14 frames out of 20, in the font's current palette.
	public static final void drawPressAnyKey(Sprite font, int x, int y, int anchor) {
		// frameCounter % 20 < 14 shows the text for 14 frames, then hides it for 6.
		if (frameCounter % 20 < 14) {
			font.drawString(graphics, strings[221], x, y, anchor);
		}
	}

	/**
	 * Stores the gradient setup in GameScreen for paintGradient to draw.
	 */
	public static final void prepareGradient(int topColor, int bottomColor, int left, int right, int top, int bottom, int step) {
		GameScreen.initGradient(topColor, bottomColor, left, right, top, bottom, step);
	}

	public static final void paintGradient() {
		int red = GameScreen.gradRed;
		int green = GameScreen.gradGreen;
		int blue = GameScreen.gradBlue;
		for (int y = GameScreen.gradTop; y < GameScreen.gradBottom; y += GameScreen.gradStep) {
			// The channels are fixed point with 8 fraction bits, so >> 8 gives the colour; each
			// band of gradStep rows then steps them down by the deltas.
			graphics.setColor(red >> 8, green >> 8, blue >> 8);
			graphics.fillRect(GameScreen.gradLeft, y, GameScreen.gradRight - GameScreen.gradLeft, GameScreen.gradStep);
			red -= GameScreen.gradDeltaRed;
			green -= GameScreen.gradDeltaGreen;
			blue -= GameScreen.gradDeltaBlue;
		}
	}

	public static final void drawUnlocks() {
		graphics.setColor(16777215);
		// The panel grows 26 px for each game opened. Each name is the same string drawn as that
		// game's title.
		graphics.fillRoundRect(10, 70, 220, 60 + 26 * unlockCount, 14, 14);
		fonts[3].setPalette(10);
		fonts[3].drawString(graphics, strings[TEXT_UNLOCKED], 120, 84, 17);
		fonts[0].setPalette(6);
		for (int index = 0; index < unlockCount; index++) {
			fonts[0].drawString(graphics, strings[unlockedLevels[index] - 15], 120, 116 + 26 * index, 17);
		}
	}

	// ---- Unlocks: 4 bits per category in the int at 692, bit level - 15 ----

	// A training result of grade 2 or better, or a daily-test category score of 800 or more,
	// opens the first locked game of that category.
	public static final boolean checkUnlocks() {
		// unlockCount starts from 0, so the list holds only this call's unlocks.
		unlockCount = 0;
		if (playMode == 1) {
			// Grade 2 or better means a score of at least 600.
			if (grade <= 2) {
				unlockNext(gameType);
			}
		} else {
			for (int type = 0; type < 5; type++) {
				if (categoryScores[type] >= 800) {
					unlockNext(type);
				}
			}
		}
		// The masks and the save are touched only when something opened.
		if (unlockCount > 0) {
			updateSetMasks();
			writeSave(true);
		}
		return unlockCount > 0;
	}

	/**
	 * Opens the lowest locked game of the category; if all four are open, nothing changes.
	 */
	static final void unlockNext(int type) {
		int unlocked = getInt(692);
		for (int game = 0; game < 4; game++) {
			// Category type owns bits type * 4 to type * 4 + 3, so level 15 + type * 4 + game
			// matches bit level - 15.
			int bit = 1 << type * 4 + game;
			if ((unlocked & bit) == 0) {
				setInt(692, unlocked | bit);
				unlockedLevels[unlockCount++] = 15 + type * 4 + game;
				return;
			}
		}
	}

	// Bit r of 696 (697) is set when the game of row r of the first (second) set is unlocked.
	static final void updateSetMasks() {
		setByte(696, setMask(GameScreen.firstSetLevels));
		setByte(697, setMask(GameScreen.secondSetLevels));
	}

	/**
	 * levels lists level numbers 15..34, one per row; bit row of the result mirrors that level's
	 * unlock bit.
	 */
	static final int setMask(int[] levels) {
		int mask = 0;
		for (int row = 0; row < levels.length; row++) {
			mask |= (getInt(692) >> levels[row] - 15 & 1) << row;
		}
		return mask;
	}

	// ---- The twenty games (states 15..34) ----

	// Mode 1 shows a three-second countdown before the clock starts.
	public static final void startCountdown(int mode, int seconds) {
		// Read when the next level starts; any mode other than 1 starts the clock at once.
		countdownMode = mode;
		timeLimit = seconds;
	}

	/**
	 * Masking the sign bit gives 0..range - 1. range must be above 0, or the modulo throws.
	 */
	static final int rnd(int range) {
		return (random.nextInt() & 0x7fffffff) % range;
	}

	/**
	 * A run of count asterisks; a count of 0 or less gives an empty string.
	 */
	static final String stars(int count) {
		StringBuffer text = new StringBuffer();
		for (int star = 0; star < count; star++) {
			text.append('*');
		}
		return text.toString();
	}

	/**
	 * Runs one of the twenty timed games. Phase 0 resets the round, phase 1 checks pause,
	 * countdown, clock, verdict and answer in that order, and phase 2 paints.
	 */
	public static final void updateLevel(int phase) {
		if (phase == 0) {
			// Level 15 + n is game n % 4 of category n / 4; for example, state 22 is game 3 of
			// category 1.
			int level = stateStack[stackIndex];
			gameType = (level - 15) / 4;
			gameIndex = (level - 15) % 4;
			correct = 0;
			wrong = 0;
			score = 0;
			elapsed = 0;
			feedback = 0;
			// countdownMode 1 gives a 3000 ms count before the clock runs.
			countdown = countdownMode == 1 ? 3000 : 0;
			interrupted = false;
			// No left label is shown; the right softkey shows pause.
			setSoftkeys(-5, -1);
			newQuestion();
		}
		if (phase == 1) {
			// The right softkey, or the phone hiding the canvas, pauses; the clock stands still
			// while the pause menu runs over the game.
			if (interrupted || softkeyPressed == 2) {
				interrupted = false;
				pushSubState(STATE_PAUSE);
				return;
			}
			// The clock does not run during the count.
			if (countdown > 0) {
				countdown -= frameTime;
				return;
			}
			elapsed += frameTime;
			// When time is up the round ends, even in the middle of a verdict.
			if (elapsed >= timeLimit * 1000) {
				finishLevel();
				return;
			}
			// During the 400 ms verdict no answers are read; when it runs out, the next question
			// is set.
			if (feedback > 0) {
				feedback -= frameTime;
				if (feedback <= 0) {
					newQuestion();
				}
				return;
			}
			// shown is the time since the question replaced the cue; it is negative during the
			// flash, so keys pressed then are ignored.
			int shown = elapsed - questionStart - flashTime;
			if (shown < 0) {
				return;
			}
			int key = answerKey();
			// A question left unanswered for 5 s (3.5 s normal, 2 s hard) counts as wrong.
			if (key >= 0 || shown > 5000 - 1500 * Math.max(0, difficulty)) {
				answerQuestion(key == answer, shown);
			}
		}
		if (phase == 2) {
			drawHeader(graphics, strings[stateStack[stackIndex] - 15]);
			drawGameScene();
			drawGameOverlay();
			paintSoftkeys();
		}
	}

	// Direction games read the arrows (or 2, 8, 4, 6); the others the digit keys.
	static final int answerKey() {
		// Answers of 10 or more are directions. The masks also hold the bits of digits 2, 8, 4 and
		// 6.
		if (answer >= ANSWER_UP) {
			if ((keysPressed & 0x4004) != 0) {
				return ANSWER_UP;
			}
			if ((keysPressed & 0x20100) != 0) {
				return ANSWER_DOWN;
			}
			if ((keysPressed & 0x8010) != 0) {
				return ANSWER_LEFT;
			}
			return (keysPressed & 0x10040) != 0 ? ANSWER_RIGHT : -1;
		}
		// The lowest pressed digit wins.
		for (int digit = 0; digit < 10; digit++) {
			if ((keysPressed & 1 << digit) != 0) {
				return digit;
			}
		}
		return -1;
	}

	/**
	 * Right answers add 60 and wrong ones take 30; for example, 20 right and 2 wrong end at 1140.
	 */
	static final void answerQuestion(boolean right, int time) {
		lastRight = right;
		if (right) {
			correct++;
			score += POINTS_RIGHT;
		} else {
			wrong++;
			score -= POINTS_WRONG;
		}
		countAnswer(right, time);
		playSound(right ? 5 : 6);
		// A 400 ms verdict shows before updateLevel sets the next question.
		feedback = 400;
	}

	/**
	 * Lifetime counters for answers, right answers and total answer milliseconds.
	 */
	static final void countAnswer(boolean right, int time) {
		setInt(STAT_ANSWERS, getInt(STAT_ANSWERS) + 1);
		if (right) {
			setInt(STAT_RIGHT, getInt(STAT_RIGHT) + 1);
		}
		setInt(STAT_ANSWER_TIME, getInt(STAT_ANSWER_TIME) + time);
	}

	/**
	 * For example, 1140 is below 1200 but not below 900, so it is grade 1; 150 falls below all
	 * five thresholds, so it is grade 5.
	 */
	static final int gradeOf(int points) {
		int band = 0;
		while (band < GRADE_SCORES.length && points < GRADE_SCORES[band]) {
			band++;
		}
		return band;
	}

	// Ends the round and records it for the mode that started it.
	static final void finishLevel() {
		if (score < 0) {
			score = 0;
		}
		grade = gradeOf(score);
		// For example, 1140 gives 76 percent; 1600 is capped at 100.
		int percent = Math.min(100, score * 100 / SCORE_SCALE);
		// A plain daily test keeps the raw score for checkUnlocks and stores the percent in byte
		// 632 + category.
		if (playMode == 0 && !dualTest) {
			categoryScores[gameType] = score;
			setByte(632 + gameType, percent);
		}
		if (firstRunActive) {
			// A first run adds 3/8 of each percent; for example, 76 adds 28.
			firstRunPoints += percent * 3 / 8;
		}
		if (dualTest) {
			// A dual test adds into one of two blocks chosen by handMode: the short at 723 or 717
			// grows by 100 - percent, and the int two bytes after it grows by the score.
			int totals = handMode == 2 ? 723 : 717;
			setShort(totals, getShort(totals) + 100 - percent);
			setInt(totals + 2, getInt(totals + 2) + score);
		}
		// Per-game play count, one short per game starting at 837.
		int plays = STAT_GAME_PLAYS + 2 * (gameType * 4 + gameIndex);
		setShort(plays, getShort(plays) + 1);
		setInt(STAT_PLAY_TIME, getInt(STAT_PLAY_TIME) + elapsed / 1000);
		// The first-play day is stored only once, as today()'s day number.
		if (getInt(STAT_FIRST_PLAY) == 0) {
			setInt(STAT_FIRST_PLAY, today());
		}
		writeSave(true);
		nextState();
	}

	// Each game's rule: the question, what it flashes first (memory games) and the answer.
	static final void newQuestion() {
		// Each case sets questionText and answer through ask, and memory games also set a cue
		// through flash. The bounds keep every digit answer within 0..9.
		questionStart = elapsed;
		flashText = null;
		flashTime = 0;
		questionX = 120;
		// a starts at 0..9; some cases draw it again.
		int a = rnd(10);
		int b;
		int c;
		switch (gameType * 4 + gameIndex) {
			case 0:
				// Drawing b below 10 - a keeps the sum to a single digit.
				b = rnd(10 - a);
				ask(new StringBuffer().append(a).append(" + ").append(b).append(" = ?").toString(), a + b);
				break;
			case 1:
				// b up to a keeps the difference at 0 or more.
				b = rnd(a + 1);
				ask(new StringBuffer().append(a).append(" - ").append(b).append(" = ?").toString(), a - b);
				break;
			case 2:
				a = 1 + rnd(3);
				// b at most 9 / a keeps the product at 9 or less; for example, a of 3 allows b of
				// 0..3.
				b = rnd(9 / a + 1);
				ask(new StringBuffer().append(a).append(" x ").append(b).append(" = ?").toString(), a * b);
				break;
			case 3:
				b = rnd(10);
				c = rnd(10);
				int d = rnd(10);
				// A tie is broken by moving d by one, so one side is always larger.
				if (a + b == c + d) {
					d = d == 9 ? 8 : d + 1;
				}
				askSides(new StringBuffer().append(a).append("+").append(b).toString(), new StringBuffer().append(c).append("+").append(d).toString(),
						a + b > c + d);
				break;
			case 4:
				// The digit flashes, then a lone ? asks for that same digit.
				flash(String.valueOf(a));
				ask("?", a);
				break;
			case 5:
				// Two digits flash, and the answer is their sum, at most 9.
				b = rnd(10 - a);
				flash(new StringBuffer().append(a).append("   ").append(b).toString());
				ask("? + ? = ?", a + b);
				break;
			case 6:
				{
					// Steps 1, 3, 7 and 9 never repeat a digit within four.
					int stride = new int[]{1, 3, 7, 9}[rnd(4)];
					int missing = rnd(4);
					StringBuffer all = new StringBuffer();
					StringBuffer rest = new StringBuffer();
					for (int digit = 0; digit < 4; digit++) {
						int value = (a + digit * stride) % 10;
						all.append(value).append(' ');
						if (digit != missing) {
							rest.append(value).append(' ');
						}
					}
					flash(all.toString().trim());
					ask(rest.toString().trim(), (a + missing * stride) % 10);
					break;
				}
			case 7:
				// Half the time the shown digit equals the flashed one; up means same and down
				// means different.
				b = rnd(2) == 0 ? a : other(a, 0, 10);
				flash(String.valueOf(a));
				ask(String.valueOf(b), a == b ? ANSWER_UP : ANSWER_DOWN);
				break;
			case 8:
				// A step of 1 or 2 with a start small enough that the fourth term, a + 3b, is at
				// most 9.
				b = 1 + rnd(2);
				a = rnd(10 - 3 * b);
				ask(new StringBuffer().append(a).append(", ").append(a + b).append(", ").append(a + 2 * b).append(", ?").toString(), a + 3 * b);
				break;
			case 9:
				// Odd two-digit numbers want left and even ones want right.
				a = 10 + rnd(90);
				ask(String.valueOf(a), a % 2 == 1 ? ANSWER_LEFT : ANSWER_RIGHT);
				break;
			case 10:
				// Two different numbers from 10 to 99; the side of the larger one is the answer.
				a = 10 + rnd(90);
				b = other(a, 10, 90);
				askSides(String.valueOf(a), String.valueOf(b), a > b);
				break;
			case 11:
				// The missing addend is the answer; the sum shown can reach 18.
				b = rnd(10);
				ask(new StringBuffer().append("? + ").append(b).append(" = ").append(a + b).toString(), a);
				break;
			case 12:
				a = rnd(4);
				// ARROWS is in the same order as ANSWER_UP to ANSWER_RIGHT, so index a maps
				// straight to its answer.
				ask(ARROWS[a], ANSWER_UP + a);
				break;
			case 13:
				// Count of 1 to 9 stars.
				a = 1 + rnd(9);
				ask(stars(a), a);
				break;
			case 14:
				// up and down, left and right are neighbours in ARROWS, so ^ 1 turns one around
				a = rnd(4);
				ask(ARROWS[a], ANSWER_UP + (a ^ 1));
				break;
			case 15:
				// Two different counts from 1 to 8; the answer is the side with more stars.
				a = 1 + rnd(8);
				b = other(a, 1, 8);
				askSides(stars(a), stars(b), a > b);
				break;
			case 16:
				{
					// Five digits with one different at a random place; the odd digit is the
					// answer.
					b = other(a, 0, 10);
					int odd = rnd(5);
					StringBuffer row = new StringBuffer();
					for (int place = 0; place < 5; place++) {
						row.append(place == odd ? b : a);
					}
					ask(row.toString(), b);
					break;
				}
			case 17:
				{
					// Seven random letters; the number of A's, from 0 to 7, is the answer.
					StringBuffer row = new StringBuffer();
					b = 0;
					for (int place = 0; place < 7; place++) {
						boolean letterA = rnd(2) == 0;
						row.append(letterA ? 'A' : 'B');
						b += letterA ? 1 : 0;
					}
					ask(row.toString(), b);
					break;
				}
			case 18:
				// The arrow points one way and stands on a side; the side is the answer.
				b = rnd(2);
				ask(ARROWS[2 + rnd(2)], b == 0 ? ANSWER_LEFT : ANSWER_RIGHT);
				questionX = b == 0 ? 50 : 190;
				break;
			default:
				// Game 19: each addend is bounded by what is left below 10, so the sum is at most
				// 9 and no rnd range reaches 0.
				b = rnd(10 - a);
				c = rnd(10 - a - b);
				ask(new StringBuffer().append(a).append(" + ").append(b).append(" + ").append(c).append(" = ?").toString(), a + b + c);
				break;
		}
	}

	// A number from low to low + count - 1 other than a.
	static final int other(int a, int low, int count) {
		// Draws from count - 1 values and skips over a. For example, with a 5, low 0 and count 10,
		// it draws 0..8, and 5..8 become 6..9.
		int b = low + rnd(count - 1);
		return b >= a ? b + 1 : b;
	}

	// Two things side by side; left or right names the larger.
	static final void askSides(String left, String right, boolean leftLarger) {
		ask(new StringBuffer().append(left).append("     ").append(right).toString(), leftLarger ? ANSWER_LEFT : ANSWER_RIGHT);
	}

	static final void ask(String text, int expected) {
		// Text and answer are replaced together for each question.
		questionText = text;
		answer = expected;
	}

	// Memory games show this first: 1.5 s, less on the harder levels.
	static final void flash(String text) {
		flashText = text;
		// For example, difficulty 1 gives 1200 ms and 2 gives 900; -1 counts as 0.
		flashTime = 1500 - 300 * Math.max(0, difficulty);
	}

	/**
	 * The panel shows the count, the verdict, the cue or the question, in that priority, above the
	 * game's instructions.
	 */
	public static final void drawGameScene() {
		Graphics g = graphics;
		g.setColor(16777215);
		g.fillRoundRect(10, 100, 220, 130, 16, 16);
		g.setColor(categoryColors[gameType >= 0 && gameType < 5 ? gameType : 0]);
		g.drawRoundRect(10, 100, 219, 129, 16, 16);
		Sprite font = fonts[4];
		if (countdown > 0) {
			fonts[0].setPalette(6);
			fonts[0].drawString(g, strings[TEXT_READY], 120, 120, 17);
			font.setPalette(10);
			// Whole seconds left, rounded up: 2500 ms shows 3 and 1 ms shows 1.
			font.drawNumber(g, countdown / 1000 + 1, 120, 175, 3);
		} else if (feedback > 0) {
			font.setPalette(lastRight ? 8 : 5);
			font.drawString(g, strings[lastRight ? TEXT_RIGHT : TEXT_WRONG], 120, 165, 3);
		} else {
			font.setPalette(6);
			// This uses the same timing as updateLevel's shown, so the cue gives way to the
			// question at the moment answers start to count.
			boolean flashing = elapsed - questionStart < flashTime;
			font.drawString(g, flashing ? flashText : questionText, questionX, 165, 3);
		}
		fonts[0].setPalette(6);
		// Strings 188 to 207 hold the instructions, one per game, in level order.
		fonts[0].drawWrapped(g, strings[188 + gameType * 4 + gameIndex], 120, 275, 220, 60, 0, true);
	}

	// The time left, and the right and wrong answers so far.
	public static final void drawGameOverlay() {
		Graphics g = graphics;
		// Seconds left, floored and never below 0.
		int left = Math.max(0, timeLimit - elapsed / 1000);
		g.setColor(16777215);
		g.fillRoundRect(6, 32, 228, 28, 10, 10);
		fonts[0].setPalette(6);
		fonts[0].drawString(g, new StringBuffer().append(strings[TEXT_TIME]).append(" ").append(left).toString(), 14, 46, 6);
		fonts[0].setPalette(8);
		fonts[0].drawString(g, new StringBuffer().append(strings[84]).append(" ").append(correct).toString(), 150, 46, 10);
		fonts[0].setPalette(5);
		fonts[0].drawString(g, new StringBuffer().append(strings[85]).append(" ").append(wrong).toString(), 228, 46, 10);
	}

	// ---- The question screens: type 0 shows a number to remember, type 2 asks it again ----

	// True when the question is done.
	public static final boolean updateQuestion() {
		// The first call only sets up and returns false; input is read from the next call on.
		if (questionStage == 0) {
			questionStage = 1;
			questionTimer = 0;
			choice = 0;
			if (questionType == 0) {
				// A new three-digit number, 100 to 999, kept in questionNumber for a later type 2
				// question.
				questionNumber = 100 + rnd(900);
				questionShown = questionNumber;
			} else {
				// Half the time this is the stored number; otherwise it is 1 to 9 above it.
				questionShown = rnd(2) == 0 ? questionNumber : questionNumber + 1 + rnd(9);
			}
			return false;
		}
		questionTimer += frameTime;
		// Confirm is 0x40000 (the centre button), digit 5 or the right softkey, and it counts only
		// after the key lock has run out.
		boolean confirm = ((keysPressed & 0x40020) != 0 || softkeyPressed == 2) && keyLock == 0;
		if (questionStage == 1) {
			if (questionType == 0) {
				if (confirm) {
					questionStage = 0;
					return true;
				}
				return false;
			}
			// Any of these keys toggles between the two rows.
			if ((keysPressed & 0x3c114) != 0) {
				choice = 1 - choice;
			}
			if (confirm) {
				// Row 0 is right exactly when the shown number is the stored one; the answer time
				// goes into the statistics.
				lastRight = choice == 0 == (questionShown == questionNumber);
				countAnswer(lastRight, questionTimer);
				questionStage = 2;
				questionTimer = 0;
			}
			return false;
		}
		// The verdict stays for 1.5 s or until confirmed. Stage 0 on return makes the next call
		// set up a new question.
		if (questionTimer > 1500 || confirm) {
			questionStage = 0;
			return true;
		}
		return false;
	}

	/**
	 * Stage 2 draws only the verdict. Stage 1 draws the number, then either the blinking prompt
	 * for type 0 or the two choice rows.
	 */
	public static final void drawQuestion(boolean afterLevel) {
		Graphics g = graphics;
		g.setColor(16777215);
		g.fillRoundRect(10, 60, 220, 250, 16, 16);
		fonts[0].setPalette(6);
		if (questionStage == 2) {
			fonts[4].setPalette(lastRight ? 8 : 5);
			fonts[4].drawString(g, strings[lastRight ? TEXT_RIGHT : TEXT_WRONG], 120, 180, 3);
			return;
		}
		fonts[0].drawWrapped(g, strings[questionType == 0 ? TEXT_REMEMBER : TEXT_REMEMBERED], 120, 100, 200, 60, 0, true);
		fonts[4].setPalette(10);
		fonts[4].drawNumber(g, questionShown, 120, 160, 3);
		if (questionType == 0) {
			drawPressAnyKey(fonts[0], 120, 280, 17);
			return;
		}
		for (int row = 0; row < 2; row++) {
			// The rows sit 40 px apart, labelled with strings 214 and 215.
			drawButton(120, 210 + 40 * row, 0, choice == row);
			fonts[0].setPalette(6);
			fonts[0].drawString(g, strings[214 + row], 120, 215 + 40 * row, 17);
		}
	}

	// ---- Statistics ----

	public static final void computeStats() {
		testCount = getInt(STAT_ANSWERS);
		successCount = getInt(STAT_RIGHT);
		totalAnswerTime = getInt(STAT_ANSWER_TIME);
		playSeconds = getInt(STAT_PLAY_TIME);
		sessionsText = String.valueOf(getInt(STAT_SESSIONS));
		favoriteGame = 0;
		favoriteGamePlays = 0;
		favoriteCategory = 0;
		favoriteCategoryPlays = 0;
		// Plays are summed per category while the busiest game is tracked. Only a larger count
		// replaces a favourite, so a tie keeps the earlier one, and with no plays both favourites
		// stay 0.
		for (int type = 0; type < 5; type++) {
			int categoryPlays = 0;
			for (int game = 0; game < 4; game++) {
				int plays = getShort(STAT_GAME_PLAYS + 2 * (type * 4 + game));
				categoryPlays += plays;
				if (plays > favoriteGamePlays) {
					favoriteGame = type * 4 + game;
					favoriteGamePlays = plays;
				}
			}
			if (categoryPlays > favoriteCategoryPlays) {
				favoriteCategory = type;
				favoriteCategoryPlays = categoryPlays;
			}
		}
		int first = getInt(STAT_FIRST_PLAY);
		// 0 means no round has been finished yet, shown with string 640.
		if (first == 0) {
			firstPlayText = strings[640];
		} else {
			Calendar date = Calendar.getInstance();
			// today()'s day number times a day's milliseconds gives back a time within that day.
			// It is formatted as day/month/year in the phone's time zone.
			date.setTime(new Date(first * 86400000L));
			firstPlayText = new StringBuffer().append(date.get(Calendar.DAY_OF_MONTH)).append("/").append(date.get(Calendar.MONTH) + 1).append("/")
					.append(date.get(Calendar.YEAR)).toString();
		}
	}
}
