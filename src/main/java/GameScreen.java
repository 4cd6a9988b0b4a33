/*
 * Runs the game's screens as handlers that a state loop calls with a phase number. The screens
 * covered are loading, the startup prompt, splash, main menu, pause, help, records, options,
 * profile, statistics, graphs and the result screens. Handlers change screens only through Game's
 * 32-slot state stack: they queue states with pushState, then call nextState, popState or
 * pushSubState. Dialogs report back through static fields such as confirmResult and promptChoice,
 * which the calling screen reads on its next update. Most screens reallocate Game.vars and
 * Game.texts on entry as scratch, and step-based screens copy Game.nextStep into Game.step at the
 * start of each update, so a step change takes effect on the following tick. Player progress lives
 * in Game.saveData at fixed offsets read through getByte, getShort and getInt and persisted by
 * writeSave, while the gradient helpers keep 8.8 fixed-point colour state in static fields that
 * initGradient fills and fillGradient consumes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Screen state handlers: phase 0 enters a state, 1 updates it, 2 paints it, 3 leaves it.
public final class GameScreen {
	/**
	 * State number that Game.getState() reported when loading began; phase 3 of updateLoading
	 * tests it again with the same rule as phase 0 to decide whether to remember the game type.
	 */
	public static int currentState;
	/**
	 * Game type whose theme settings were last prepared by the loader; updateLoading rebuilds
	 * backgrounds and colours when Game.gameType differs, and the main menu sets it to 6 on entry.
	 */
	public static int lastGameType;
	/**
	 * Colour pairs indexed by game type: entry 2*type becomes Game.accentColor and entry 2*type+1
	 * becomes Game.panelColor, so type 2 reads indices 4 and 5.
	 */
	public static final int[] themeColorPairs = {18293, 6858447, 10303048, 16619433, 10653704, 13221218, 1079149, 6145210, 65535,
			7967};
	/**
	 * Update ticks counted by updateUnloading before it advances; the post-increment test passes
	 * on the sixth tick, when the old value is 5.
	 */
	public static int loadingFrames;
	/**
	 * True while the pause menu is open; help and records then draw over the dimmed game scene
	 * instead of a full screen, and help ignores navigation keys.
	 */
	public static boolean pausedInGame;
	/**
	 * The six pause-row labels, built on pause entry and dropped on exit; row 3 has the sound
	 * on/off word appended when painted.
	 */
	public static String[] pauseItems;
	/**
	 * Pixel scroll of the wrapped about text; it grows while text remains below the box and resets
	 * to 0 once all of it has scrolled past.
	 */
	public static int aboutScroll;
	/**
	 * MIDlet-Version application property with "|" appended; updateAbout splices it into the about
	 * text in place of the five-character marker X.X.X.
	 */
	public static final String versionText = new StringBuffer().append(GloftMBRC.instance.getAppProperty("MIDlet-Version"))
			.append("|").toString();
	/**
	 * Chart colours in pairs per category: entry 2*c fills the bar or line and entry 2*c+1 fills
	 * the label cap above the bar; the graph's overall-score line (step 5) uses entry 10.
	 */
	public static int[] chartColors = {44530, 11067896, 15539236, 16754572, 16750848, 16776405, 3979384, 12448438, 8323199,
			16711935, 0};
	/**
	 * Whether the newest overall score reaches a higher rank than the previous one, recomputed on
	 * each daily-result paint from vars[14] and vars[13].
	 */
	public static boolean rankUp;
	/**
	 * Highlighted row shared by the statistics menu and the two-button screens at the end of the
	 * daily and test results, where paint clamps it to 0 or 1.
	 */
	public static int selection;
	/**
	 * Ten firework particles built by the result screens on entry and launched, stepped and
	 * painted by updateFireworks.
	 */
	public static Particle[] fireworks;
	/**
	 * Ticks since the last firework launch; a finished particle is relaunched only once this
	 * exceeds 4.
	 */
	public static int fireworkDelay;
	/**
	 * Milliseconds accumulated while the prompt shows its first text; at more than 5000 the prompt
	 * switches to its yes/no buttons.
	 */
	public static int promptTimer;
	public static int promptPhase;
	/**
	 * Result of the startup prompt: 1 when the second button was confirmed, which makes
	 * updateSplash switch sound off.
	 */
	public static int promptChoice;
	/**
	 * String indices for the prompt question and its two buttons, set by updateStartup; question
	 * text 213 makes the second button the initial choice.
	 */
	public static int promptTextId;
	public static int yesTextId;
	public static int noTextId;
	/**
	 * Help position: [0] topic 0..6, [1] game within the topic, [2] scroll of the wrapped
	 * description, [4] measured width of the topic title.
	 */
	public static int[] helpState;
	/**
	 * Help strings: 0..6 topic titles, 7..32 game names and 33..58 their descriptions. A topic t
	 * below 5 with game g uses offset 4t+g, and topics 5 and 6 use 20+3(t-5)+g; topic 6 game 2
	 * gives offset 25, so name 32 and description 58.
	 */
	public static String[] helpTexts;
	/**
	 * Records position: [0] category 0..4, [1] game 0..3, [4] measured width of the focused label
	 * plus 22.
	 */
	public static int[] recordState;
	/**
	 * Records strings: 0..4 category names, then the game name for category c and game g at
	 * 5+4c+g.
	 */
	public static String[] recordTexts;
	/**
	 * Answer left by updateConfirm when it pops itself: 2 for the right softkey or the
	 * self-closing notice, 1 for the left softkey, 0 while unanswered. Callers reset it to 0 after
	 * reading.
	 */
	public static int confirmResult;
	/**
	 * String index shown by updateConfirm; 313 selects the self-closing notice and 312 the reset
	 * question in options.
	 */
	public static int confirmTextId;
	public static int confirmTimer;
	/**
	 * Name text seen on the previous profile tick; null makes the first tick of name entry refresh
	 * the softkeys.
	 */
	public static String previousName;
	/**
	 * Entry step for updateProfile. -1 is the default, 0, 2 and 4 (menuIndex*2 from options) open
	 * the name, choice or date step directly, and -2 from the main menu resumes at the first unset
	 * field. Profile exit resets it to -1.
	 */
	public static int profileStep = -1;
	/**
	 * Days per month from January, with February given 29.
	 */
	public static final byte[] DAYS_IN_MONTH;
	/**
	 * Letter groups printed on the eight keys of the profile name keypad, four per row.
	 */
	public static final String[] KEYPAD_LETTERS;
	/**
	 * Splash paints so far; input is accepted only from the seventh paint, when this first exceeds
	 * 5.
	 */
	static int splashFrames;
	static boolean splashReady;
	/**
	 * True while the exit dialog opened from the main menu is up; no list row is drawn highlighted
	 * meanwhile.
	 */
	static boolean exitConfirmOpen;
	static boolean hideSoftkeys;
	/**
	 * Game type whose gradient and theme sprites updateThemeColors last built; -1 forces the next
	 * call to rebuild.
	 */
	static int lastThemeType;
	/**
	 * Whether today's day number differs from the one stored at save byte 807, passed to the score
	 * badge on the main menu.
	 */
	static boolean notPlayedToday;
	/**
	 * Availability masks for the two hand sets, read from save bytes 696 and 697; a zero mask
	 * stops the player switching to that set.
	 */
	static int firstSetMask;
	static int secondSetMask;
	/**
	 * Gauge value shown beside the second test-type row: 100 minus the mean of the newest
	 * first-set and second-set history bytes.
	 */
	static int gaugeValue;
	/**
	 * Main-menu list rows drawn below the two large buttons: 6 with the promo entry, 5 without.
	 */
	public static int visibleRows;
	/**
	 * Level states of the two hand sets; getGameType maps each to its type and (level-15)%4 gives
	 * its game index.
	 */
	static int[] firstSetLevels;
	static int[] secondSetLevels;
	/**
	 * The set whose levels the level list shows; compared by reference with firstSetLevels to pick
	 * the matching availability mask.
	 */
	static int[] activeLevels;
	/**
	 * Main-menu step that Back returns to from difficulty selection in category mode: 2 after a
	 * random pick, 10 after picking a category.
	 */
	static int returnStep;
	/**
	 * Slide offset for the category chooser: set to ±47 on each change, then shrunk each tick
	 * toward 0.
	 */
	static int slideOffset;
	/**
	 * True when the category chooser is in use, false when the hand-set chooser is.
	 */
	static boolean categoryMode;
	/**
	 * Level state chosen on the main menu, 15 + 4*type + index, pushed when difficulty is
	 * confirmed.
	 */
	static int selectedLevel;
	/**
	 * Whether the extra hint has been shown on the greeting step; while save byte 812 is not 1,
	 * the first key shows it and the second closes the box.
	 */
	static boolean hintShown;
	/**
	 * Badge image drawn beside the promo row of the main menu, loaded on menu entry.
	 */
	public static Image newIcon;
	/**
	 * Set when a confirmed pause dialog has already moved on, so the next pause paint is skipped
	 * once.
	 */
	static boolean skipPausePaint;
	/**
	 * Button style used for the highlighted pause row, indexed by game type.
	 */
	static int[] categoryHighlight;
	/**
	 * True while the daily test shows its question before type 3, so only then does paint draw it.
	 */
	static boolean questionVisible;
	/**
	 * (level, handMode) pairs for the dual test and the index of the pair being played.
	 */
	static int[] dualTestSequence;
	static int dualTestIndex;
	/**
	 * (level, handMode) pairs for the first-run test, five levels each with hand mode 0.
	 */
	static int[] firstRunSequence;
	/**
	 * Pair index of the first-run level; -1 means the introduction message has not been passed
	 * yet.
	 */
	static int firstRunIndex;
	static int firstRunTicks;
	/**
	 * Set when the last first-run level is queued; the main menu then plays its sound even when it
	 * returns from state 44.
	 */
	static boolean firstRunDone;
	/**
	 * False until the first key on the graph screen; the chart title and arrows appear and paging
	 * keys act only once it is true.
	 */
	static boolean chartBrowsing;
	/**
	 * Nine history values per hand set, each 100 minus the save byte at 698+i or 707+i, plotted by
	 * drawHistoryGraph.
	 */
	static byte[] firstSetHistory;
	static byte[] secondSetHistory;
	/**
	 * Set when the graph screen is left from states 14 or 140; the result screens then skip their
	 * save updates, jump to their final choice step and clear it.
	 */
	static boolean resumeResult;
	/**
	 * Statistic labels and values in display order: page 0 shows entries 0..4 and page 1 shows
	 * 5..7.
	 */
	static String[] statLabels;
	static String[] statValues;
	static int statPage;
	/**
	 * Clock text for the statistics header; the colon shows when clockTicks % 18 is below 9, so it
	 * blinks every nine ticks.
	 */
	static String clockText;
	static int clockTicks;
	static String playerName;
	/**
	 * Rank from the newest overall score, (score+1)/5-1: 14 gives 2, and 0..3 give -1, shown as no
	 * rank.
	 */
	static int rankIndex;
	static int latestScore;
	/**
	 * Statistics sub-step: 0 rebuilds the menu rows, 1 runs the menu, 2 shows the stat pages, 3
	 * shows the rank.
	 */
	static int statsStep;
	/**
	 * Frame of the two rank animations, cycling 0..4.
	 */
	static int rankFrame;
	/**
	 * True when the new score matches or beats a stored record above 0; previousRecord is that
	 * stored value.
	 */
	static boolean newRecord;
	static int previousRecord;
	/**
	 * True until the daily result has run its closing question.
	 */
	static boolean questionPending;
	static int resultFrame;
	/**
	 * Set on result entry and cleared on the first rank-up paint.
	 */
	static boolean resultFirstPaint;
	/**
	 * Category indices and scores with the lowest and highest categoryScores, used for the advice
	 * comment; index 6 remains when no category qualifies.
	 */
	static int weakestIndex;
	static int strongestIndex;
	static int weakestValue;
	static int strongestValue;
	/**
	 * True from daily-result entry until its phase 3.
	 */
	static boolean resultActive;
	/**
	 * Whether the sound for the new badge reaching the centre has played on this screen.
	 */
	static boolean badgeSoundPlayed;
	static int newRank;
	static int oldRank;
	/**
	 * Key presses on the rank-up step: the first reveals the rank art, from the second the message
	 * box is shown, and the third moves on.
	 */
	static int resultPresses;
	/**
	 * Slide distance of the score badges; it starts at 0 and grows once the animated gain reaches
	 * the new score.
	 */
	static int badgeSlide;
	/**
	 * The two hand-set bars on the test result, defaulting to 800 and 500 until the saved totals
	 * replace them; the colour arrays give fill and label cap per side.
	 */
	static final int[] sideScores;
	static final int[] sideColors;
	static final int[] sideLabelColors;
	/**
	 * Gauge value the test result counts toward, and the value shown, which starts at 100 and
	 * eases to the target.
	 */
	static int targetGauge;
	static int shownGauge;
	/**
	 * First-run score, 8*firstRunPoints/15, used as each category byte and the final overall
	 * score.
	 */
	static int initialScore;
	// Gradient state, colour channels in 8.8 fixed point
	static int gradRed;
	static int gradGreen;
	static int gradBlue;
	static int gradEndRed;
	static int gradEndGreen;
	static int gradEndBlue;
	/**
	 * Rows per gradient band (never 0), band count, and per-band decrements of each 8.8 channel.
	 */
	static int gradStep;
	static int gradLeft;
	static int gradRight;
	static int gradTop;
	static int gradBottom;
	static int gradSteps;
	static int gradDeltaRed;
	static int gradDeltaGreen;
	static int gradDeltaBlue;
	/**
	 * Whether help draws its wrapped description; it is set back to true after each paint and on
	 * exit.
	 */
	static boolean helpTextVisible;

	static {
		DAYS_IN_MONTH = new byte[]{31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
		KEYPAD_LETTERS = new String[]{"ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};
		exitConfirmOpen = false;
		hideSoftkeys = false;
		lastThemeType = -1;
		visibleRows = 0;
		// Level states of the two hand sets; dualTestSequence plays the first set with hand mode 1
		// and the second with hand mode 2.
		firstSetLevels = new int[]{15, 27, 30};
		secondSetLevels = new int[]{33, 22, 18};
		skipPausePaint = false;
		categoryHighlight = new int[]{0, 1, 2, 3, 4};
		// (level, handMode) pairs played in order by updateDualTest.
		dualTestSequence = new int[]{15, 1, 27, 1, 30, 1, 33, 2, 22, 2, 18, 2};
		// Five (level, handMode) pairs read by nextFirstRunLevel at index 2*firstRunIndex.
		firstRunSequence = new int[]{27, 0, 20, 0, 26, 0, 17, 0, 31, 0};
		firstRunDone = false;
		clockText = "";
		rankFrame = 0;
		resultFrame = 0;
		// Default bar values and colours for the two hand sets on the test result.
		sideScores = new int[]{800, 500};
		sideColors = new int[]{16776960, 16711680};
		sideLabelColors = new int[]{16777114, 16751258};
		helpTextVisible = true;
	}

	/**
	 * Prepares the asset lists (images, sounds, fonts, packs) and theme colours for the state
	 * being loaded, then lets Game.loadNext load one item per update tick.
	 */
	public static final void updateLoading(int phase) {
		if (phase == 0) {
			currentState = Game.getState();
			// Theme backgrounds and colours are only redone when the target is state 6, states
			// 8..12, or a game type different from the last load.
			if (currentState == 6 || lastGameType != Game.gameType || currentState >= 8 && currentState <= 12) {
				// Level states with a type below 6 get the theme backgrounds plus the type's
				// gradient and colour pair; state 8 and states 6 and 9..12 get fixed colours
				// instead.
				if (currentState != 6 && (currentState < 8 || currentState > 12)) {
					if (Game.gameType < 6) {
						Game.backgroundCount = 3;
						Game.backgroundList = new int[]{23, 1, 23, 1, 24, 1};
						switch (Game.gameType) {
							case 0:
								Game.gradientTop = 12254207;
								Game.gradientBottom = 3187197;
								break;
							case 1:
								Game.gradientTop = 16376288;
								Game.gradientBottom = 15557710;
								break;
							case 2:
								Game.gradientTop = 16377803;
								Game.gradientBottom = 12290841;
								break;
							case 3:
								Game.gradientTop = 13434850;
								Game.gradientBottom = 445573;
								break;
							case 4:
								Game.gradientTop = 15523580;
								Game.gradientBottom = 13392636;
								break;
							default:
								break;
						}
						// Negative types, such as the -1 the result screens leave on exit, would
						// index before themeColorPairs, so the colour lookup is skipped for them.
						if (Game.gameType >= 0) {
							Game.accentColor = themeColorPairs[Game.gameType << 1];
							Game.panelColor = themeColorPairs[(Game.gameType << 1) + 1];
						}
					}
				} else if (currentState == 8) {
					Game.backgroundCount = 3;
					Game.backgroundList = new int[]{23, 1, 23, 1, 24, 1};
					Game.accentColor = 5328205;
					Game.panelColor = 6858447;
				} else {
					Game.backgroundCount = 3;
					Game.backgroundList = new int[]{23, 1, 23, 1, 24, 1};
					Game.accentColor = 16089387;
					Game.panelColor = 6858447;
				}
			}
			switch (currentState) {
				case 2:
					Game.packCount = 18;
					Game.packList = new int[]{5, 11, 15, 255, 2, 1, 9, 4, 8, 5, 7, 5, 4, 1, 3, 15, 6, 4, 10, 1, 11, 3, 14, 1, -1,
							0, 18, -1, 1, 1, 19, -1, 20, 1, 21, 1};
					Game.fontCount = 2;
					Game.fontList = new int[]{59 + Game.getByte(21), 16};
					break;
				case 3:
					System.out.println("STATE_STUDIO_LOGO");
					Game.imageCount = 1;
					Game.imageList = new int[]{0, 1};
					Game.imagesCached = false;
					break;
				case 5:
					System.out.println("STATE_SPLASH");
					Game.imageCount = 2;
					Game.imageList = new int[]{60, 1, 61, 1};
					Game.soundCount = 1;
					Game.soundIds = new int[Game.soundCount];
					Game.soundFlags = new int[Game.soundCount];
					Game.soundIds[0] = 27;
					Game.soundFlags[0] = 0;
					Game.imagesCached = false;
					break;
				case 6:
					Game.imageCount = 3;
					Game.imageList = new int[]{25, 1, 26, 1, 65, 1};
					Game.soundCount = 5;
					Game.soundIds = new int[Game.soundCount];
					Game.soundFlags = new int[Game.soundCount];
					Game.soundIds[0] = 27;
					Game.soundFlags[0] = 3;
					Game.soundIds[1] = 86;
					Game.soundFlags[1] = 0;
					Game.soundFlags[2] = 1;
					Game.soundIds[3] = 90;
					Game.soundFlags[3] = 2;
					break;
				case 8:
					Game.imageCount = 1;
					Game.imageList = new int[]{25, 1};
					Game.soundCount = 2;
					Game.soundIds = new int[Game.soundCount];
					Game.soundFlags = new int[Game.soundCount];
					Game.soundIds[0] = 86;
					Game.soundFlags[0] = 0;
					break;
				case 9:
					Game.imageCount = 1;
					Game.imageList = new int[]{25, 1};
					Game.soundCount = 2;
					Game.soundIds = new int[Game.soundCount];
					Game.soundFlags = new int[Game.soundCount];
					Game.soundIds[0] = 86;
					Game.soundFlags[0] = 0;
					break;
				case 10:
					Game.imageCount = 2;
					Game.imageList = new int[]{25, 1};
					Game.soundCount = 2;
					Game.soundIds = new int[Game.soundCount];
					Game.soundFlags = new int[Game.soundCount];
					Game.soundIds[0] = 86;
					Game.soundFlags[0] = 0;
					break;
				case 13:
					Game.imageCount = 2;
					Game.imageList = new int[]{62, 1, 63, 3};
					Game.soundCount = 5;
					Game.soundIds = new int[Game.soundCount];
					Game.soundFlags = new int[Game.soundCount];
					Game.soundIds[1] = 79;
					Game.soundFlags[1] = 2;
					Game.soundIds[2] = 80;
					Game.soundFlags[2] = 3;
					Game.soundIds[3] = 81;
					Game.soundFlags[3] = 4;
					Game.soundIds[4] = 82;
					Game.soundFlags[4] = 5;
					break;
				case 14:
				case 140:
				case 141:
					Game.imageCount = 4;
					// The list holds five image pairs: state 140 loads all five, states 14 and 141
					// load the first four.
					if (currentState == 140) {
						Game.imageCount++;
					}
					Game.imageList = new int[]{25, 1, 12, 1, 13, 1, 64, 1, 65, 1};
					Game.soundCount = 10;
					Game.soundIds = new int[Game.soundCount];
					Game.soundFlags = new int[Game.soundCount];
					Game.soundIds[1] = 86;
					Game.soundFlags[1] = 0;
					Game.soundIds[3] = 90;
					Game.soundFlags[3] = 2;
					Game.soundIds[6] = 88;
					Game.soundFlags[6] = 4;
					Game.soundIds[7] = 89;
					Game.soundFlags[7] = 4;
					Game.soundIds[8] = 91;
					Game.soundFlags[8] = 4;
					break;
				case 15:
					Game.imageCount = 2;
					Game.imageList = new int[]{39, 255, 40, 1};
					break;
				case 16:
					Game.imageCount = 1;
					Game.imageList = new int[]{33, 1};
					break;
				case 17:
					Game.imageCount = 1;
					Game.imageList = new int[]{32, 255};
					break;
				case 18:
					Game.imageCount = 1;
					Game.imageList = new int[]{67, 1};
					break;
				case 19:
					Game.imageCount = 3;
					Game.imageList = new int[]{53, 255, 54, 255, 55, 255};
					break;
				case 20:
					Game.imageCount = 5;
					Game.imageList = new int[]{47, 255, 48, 255, 49, 1, 50, 1, 51, 1};
					break;
				case 21:
					Game.imageCount = 1;
					Game.imageList = new int[]{57, 1};
					break;
				case 22:
					Game.imageCount = 2;
					Game.imageList = new int[]{28, 255, 29, 15};
					break;
				case 23:
					Game.imageCount = 2;
					Game.imageList = new int[]{44, 255, 45, 1};
					break;
				case 24:
					Game.imageCount = 2;
					Game.imageList = new int[]{41, 1, 42, 1};
					break;
				case 25:
					Game.imageCount = 2;
					Game.imageList = new int[]{30, 255, 31, 1};
					break;
				case 26:
				case 33:
				case 34:
					Game.imageCount = 0;
					Game.imageList = new int[0];
					break;
				case 27:
					Game.imageCount = 3;
					Game.imageList = new int[]{35, 255, 36, 255, 37, 1};
					break;
				case 28:
					Game.imageCount = 1;
					Game.imageList = new int[]{56, 255};
					break;
				case 29:
					Game.imageCount = 1;
					Game.imageList = new int[]{43, 255};
					break;
				case 30:
					Game.imageCount = 1;
					Game.imageList = new int[]{58, 1};
					break;
				case 31:
					Game.imageCount = 1;
					Game.imageList = new int[]{66, 1};
					break;
				case 32:
					Game.imageCount = 0;
					Game.imageList = new int[0];
					break;
				case 55:
					Game.imagesCached = false;
					break;
				default:
					Game.imagesCached = false;
					break;
			}
			// States 15..34, the range getGameType maps to game types, all get the same 15-entry
			// sound set on top of the image list chosen above.
			if (currentState >= 15 && currentState <= 34) {
				Game.soundCount = 15;
				Game.soundIds = new int[Game.soundCount];
				Game.soundFlags = new int[Game.soundCount];
				Game.soundIds[0] = 70;
				Game.soundFlags[0] = 7;
				Game.soundIds[1] = 71;
				Game.soundFlags[1] = 6;
				Game.soundIds[2] = 72;
				Game.soundFlags[2] = 8;
				Game.soundIds[3] = 73;
				Game.soundFlags[3] = 4;
				Game.soundIds[4] = 74;
				Game.soundFlags[4] = 5;
				Game.soundIds[5] = 75;
				Game.soundFlags[5] = 2;
				Game.soundIds[6] = 76;
				Game.soundFlags[6] = 2;
				Game.soundIds[7] = 77;
				Game.soundFlags[7] = 1;
				Game.soundIds[8] = 83;
				Game.soundFlags[8] = 1;
				Game.soundIds[9] = 84;
				Game.soundFlags[9] = 1;
				Game.soundIds[10] = 85;
				Game.soundFlags[10] = 1;
				Game.soundIds[11] = 86;
				Game.soundFlags[11] = 0;
				Game.soundIds[13] = 90;
				Game.soundFlags[13] = 1;
				Game.stopSounds();
			}
		}
		// Game.loadNext returns true once the lists are exhausted, and only then does the loader
		// advance.
		if (phase == 1 && Game.loadNext()) {
			Game.nextState();
		}
		if (phase == 2) {
			Game.setSoftkeys(-5, -5);
			Game.paintLoading(Game.graphics);
		}
		// Records the game type under the same condition phase 0 used, so the next load can tell
		// whether the type changed.
		if (phase == 3) {
			if (currentState == 6 || lastGameType != Game.gameType || currentState >= 8 && currentState <= 12) {
				lastGameType = Game.gameType;
			}
			Sprite.releaseCache();
		}
	}

	/**
	 * Frees the finished level and waits a few ticks before advancing; theme sprite pixels are
	 * dropped only when returning to state 6 or when the game type changed.
	 */
	public static final void updateUnloading(int phase) {
		if (phase == 0) {
			Game.unloadLevel();
			if (currentState == 6 || lastGameType != Game.gameType) {
				for (int index = 0; Game.themeSprites != null && index < Game.themeSprites.length; index++) {
					if (Game.themeSprites[index] != null) {
						Game.themeSprites[index].pixels = null;
					}
				}
				Game.themeSprites = null;
				Game.backgroundList = null;
			}
			Sprite.releaseCache();
			loadingFrames = 0;
		}
		// Advances on the sixth update tick after entry, since the post-increment compares the old
		// count with 5.
		if (phase == 1 && loadingFrames++ >= 5) {
			Game.nextState();
		}
	}

	/**
	 * Sets the strings of the startup yes/no prompt, queues states 55 and 5 and advances;
	 * promptTextId 213 later makes updatePrompt preselect the second button.
	 */
	public static final void updateStartup(int phase) {
		if (phase == 0) {
			promptTextId = 213;
			yesTextId = 214;
			noTextId = 215;
			Game.pushState(55, true);
			Game.pushState(5, true);
			Game.nextState();
		}
	}

	/**
	 * Shows the logo sprite on white for about four seconds and starts the Promo helper with the
	 * 240 by 400 screen size.
	 */
	public static final void updateLogo(int phase) {
		if (phase == 0) {
			Game.vars = new int[1];
			Game.vars[0] = 0;
			Game.graphics.setClip(0, 0, 240, 400);
			Promo.init(GloftMBRC.instance, GloftMBRC.gameCanvas, 240, 400);
		}
		if (phase == 1) {
			// The first tick only adds 1; later ticks add 1 plus frameTime. With 100 ms frames the
			// total passes 4000 after about 40 ticks, and the screen moves to state 2.
			Game.vars[0]++;
			if (Game.vars[0] > 1) {
				Game.vars[0] = (int) (Game.vars[0] + Game.frameTime);
				if (Game.vars[0] > 4000) {
					Game.pushState(2, true);
					Game.nextState();
				}
			}
		}
		if (phase == 2) {
			Game.graphics.setColor(16777215);
			Game.graphics.fillRect(0, 0, 240, 400);
			Game.graphics.setClip(0, 0, 240, 400);
			Game.sprites[0].paintFrame(Game.graphics, 0, 120, 200, 0, 0, 0);
		}
	}

	/**
	 * Plays the title music and waits for any key once splashReady is set; a second-button answer
	 * on the startup prompt turns sound off first.
	 */
	public static final void updateSplash(int phase) {
		if (phase == 0) {
			if (promptChoice == 1) {
				Game.soundOn = false;
			}
			Game.graphics.setClip(0, 0, 240, 400);
			Game.playSound(0);
		}
		if (phase == 1 && splashReady && (Game.keysPressed | Game.keysHeld) != 0) {
			Game.stopSounds();
			Game.pushState(6, true);
			Game.nextState();
		}
		if (phase == 2) {
			Game.graphics.setClip(0, 0, 240, 400);
			Game.sprites[0].paintFrame(Game.graphics, 0, 120, 200, 0, 0, 0);
			// splashReady is first set on the seventh paint, when splashFrames is 6, so an early
			// key press is ignored.
			if (splashFrames > 5) {
				splashReady = true;
			}
			Game.fonts[0].setPalette(6);
			Game.drawPressAnyKey(Game.fonts[0], 120, 366, 17);
			splashFrames++;
		}
	}

	/**
	 * Rebuilds the gradient colours and theme sprites 1 and 2 only when the game type differs from
	 * the last build. Types outside 0..4 keep the type-0 gradient, and Game.themeSprites must have
	 * at least three slots.
	 */
	static final void updateThemeColors() {
		if (Game.gameType != lastThemeType) {
			Game.gradientTop = 12254207;
			Game.gradientBottom = 3187197;
			switch (Game.gameType) {
				case 0:
					Game.gradientTop = 12254207;
					Game.gradientBottom = 3187197;
					break;
				case 1:
					Game.gradientTop = 16376288;
					Game.gradientBottom = 15557710;
					break;
				case 2:
					Game.gradientTop = 16377803;
					Game.gradientBottom = 12290841;
					break;
				case 3:
					Game.gradientTop = 13434850;
					Game.gradientBottom = 445573;
					break;
				case 4:
					Game.gradientTop = 15523580;
					Game.gradientBottom = 13392636;
					break;
				default:
					break;
			}
			Game.themeSprites[1] = new Sprite(Game.loadData(23, true), 0);
			Game.themeSprites[2] = new Sprite(Game.loadData(24, true), 0);
			Game.themeSprites[1].buildCache(1, true);
			Game.themeSprites[2].buildCache(1, true);
			lastThemeType = Game.gameType;
		}
	}

	/**
	 * Maps level states 15..34 to game types in blocks of four, (level-15)/4: 27 gives 3 and 34
	 * gives 4; any other number gives 6.
	 */
	static final int getGameType(int level) {
		switch (level) {
			case 15:
			case 16:
			case 17:
			case 18:
				return 0;
			case 19:
			case 20:
			case 21:
			case 22:
				return 1;
			case 23:
			case 24:
			case 25:
			case 26:
				return 2;
			case 27:
			case 28:
			case 29:
			case 30:
				return 3;
			case 31:
			case 32:
			case 33:
			case 34:
				return 4;
			default:
				return 6;
		}
	}

	static final int getSelectedCategory() {
		return Game.selectedCategory;
	}

	/**
	 * Applies the category chooser: category 5 picks a random unlocked game and goes straight to
	 * difficulty, the others go to the game list of that type.
	 */
	static final void applyCategoryChoice() {
		int category = getSelectedCategory();
		if (category == 5) {
			returnStep = 2;
			// Masking to 16 bits makes the value non-negative, so %5 yields a type 0..4.
			Game.gameType = (Game.random.nextInt() & 0xffff) % 5;
			// The int at save offset 692 holds four unlock bits per type. For type 2 and a stored
			// 0x0B00 the nibble is 0xB, so indices 0, 1 and 3 may be drawn; the loop repeats until
			// the drawn index has its bit set.
			int unlocked = Game.getInt(692) >> Game.gameType * 4 & 0xf;
			do {
				Game.gameIndex = (Game.random.nextInt() & 0xffff) % 4;
			} while ((unlocked & 1 << Game.gameIndex) == 0);
			Game.texts[1] = Game.strings[79];
			Game.vars[2] = 1;
			// Example: type 2, index 1 gives level state 15 + 8 + 1 = 24.
			selectedLevel = 15 + Game.gameType * 4 + Game.gameIndex;
			Game.nextStep = 12;
		} else {
			returnStep = 10;
			Game.gameType = category;
			Game.vars[2] = 0;
			Game.nextStep = 10;
		}
		updateThemeColors();
	}

	/**
	 * Starts the first-run test: index -1 makes updateFirstRun show its introduction before
	 * queuing the first level in state 101.
	 */
	public static final void startFirstRun() {
		Game.firstRunActive = true;
		firstRunIndex = -1;
		Game.playMode = 0;
		Game.pushState(101, false);
		Game.nextState();
	}

	/**
	 * Draws count rows 46 pixels apart from y, highlighting Game.menuIndex, and marks a row whose
	 * bit in Game.availableMask is clear with frame 30 at the right edge.
	 */
	static final void drawLevelList(int y, int highlight, int count) {
		Game.fonts[0].setPalette(6);
		for (int row = 0; row < count; row++) {
			if (row == Game.menuIndex) {
				Game.drawButton(120, y + 2 + 1, highlight, true);
			} else {
				Game.drawButton(120, y + 2 + 1, 5, false);
			}
			Game.fonts[0].drawString(Game.graphics, Game.texts[4 + row], 125, y + 8 + 1, 17);
			if ((Game.availableMask & 1 << row) != 1 << row) {
				Game.sprites[0].paintFrame(Game.graphics, 30, 215, y + 2 - 3, 0, 0, 0);
			}
			y += 46;
		}
	}

	/**
	 * Main menu and every chooser leading to a game, run as numbered steps: 0 builds the list and
	 * 1 handles it. Steps 4 and 5 pick the daily or dual test, 6 and 7 pick category or hand-set
	 * mode, and 2 and 3 choose the category or set. Steps 8 to 11 list levels or games, 12 and 13
	 * set the difficulty, 14 shows the greeting and 15 starts first-run setup.
	 */
	public static final void updateMainMenu(int phase) {
		if (phase == 0) {
			try {
				// A failed load is only printed, so newIcon keeps whatever it held before.
				newIcon = Image.createImage("/img_new.png");
			} catch (Exception ex) {
				System.out.println("Error while creating Image.");
			}
			Game.themeSprites[0].setPalette(0);
			Game.vars = new int[3];
			Game.texts = new String[14];
			Game.nextStep = 0;
			Game.gameType = 6;
			lastGameType = 6;
			Game.updateTime();
			// The menu sound is skipped only when arriving from state 44 without firstRunDone;
			// either way firstRunDone is cleared here.
			if (Game.getPreviousState() != 44 || firstRunDone) {
				firstRunDone = false;
				Game.playSound(0);
			}
			Game.interrupted = false;
			Game.clearSoftkeys();
			Game.setCenterKeyPos(320, 390);
			Game.setLeftKeyPos(30, 518);
			Game.setRightKeyPos(30, 360);
			Game.addSoftkey(0, 1);
			Game.addSoftkey(3, 1);
			Game.addSoftkey(0, 0);
			Game.layoutSoftkeys();
			Game.setMessageFont(Game.fonts[0], 10);
			Game.firstRunActive = false;
			Game.handMode = 0;
			Game.dualTest = false;
			hintShown = false;
		}
		if (phase == 1) {
			// The step chosen in the previous tick takes effect now; paint reads Game.step, so it
			// lags changes by one tick.
			Game.step = Game.nextStep;
			Game.updateMessageBox();
			Game.pollSoftkeys();
			switch (Game.step) {
				case 0:
					{
						Game.setSoftkeys(-5, -5);
						// Reads the overall-score byte (offset 5) of the newest history record;
						// records are six bytes from 632, and save byte 686 holds the newest
						// record's index.
						Game.todayScore = Game.saveData[632 + Game.saveData[686] * 6 + 5];
						// 2041 has bits 1 and 2 clear, so those rows are marked unavailable until
						// save byte 812 is 1 and the mask becomes 2047, all eleven bits.
						int mask = 2041;
						if (Game.getByte(812) == 1) {
							mask = 2047;
						}
						// Eight rows with the promo entry, seven without it.
						Game.setupMenu(0, 8 - (Promo.isEnabled() ? 0 : 1), 0, mask);
						int count = 0;
						Game.texts[4 + count++] = Game.strings[20];
						Game.texts[4 + count++] = Game.strings[25];
						Game.texts[4 + count++] = Game.strings[26];
						if (Promo.isEnabled()) {
							if (Promo.getType() == 2) {
								System.out.println("MENU_MORE_GAMES_AND_FREE_CHAT");
								Game.texts[4 + count++] = Game.strings[328];
							}
							if (Promo.getType() == 0) {
								System.out.println("MENU_MORE_GAMES");
								Game.texts[4 + count++] = Game.strings[330];
							}
							if (Promo.getType() == 1) {
								System.out.println("MENU_FREE_CHAT");
								Game.texts[4 + count++] = Game.strings[331];
							}
						}
						Game.texts[4 + count++] = Game.strings[29];
						Game.texts[4 + count++] = Game.strings[30];
						Game.texts[4 + count++] = Game.strings[34];
						Game.texts[4 + count] = Game.strings[308];
						Game.texts[2] = Game.strings[343];
						Game.vars[0] = 2;
						Game.showMessageBox(false);
						// returnAction 2 is set by the profile screen when it was opened from
						// options, so the menu reopens options, which then jumps to its profile
						// step.
						if (Game.returnAction == 2) {
							Game.pushSubState(12);
						} else if (Game.showWelcome && Game.saveData[735] == 0) {
							Game.nextStep = 14;
							Game.texts[3] = Game.getGreeting();
							Game.vars[1] = 0;
							Game.showWelcome = false;
						} else {
							Game.nextStep = 1;
						}
						Game.messageScroll = 0;
						break;
					}
				case 1:
					{
						int item = Game.menuIndex;
						// without the promo entry the items after it move up by one
						if (!Promo.isEnabled() && item >= 3) {
							item++;
						}
						// A non-zero confirmResult means the exit dialog has just closed; 2 is the
						// confirmed answer, which also clears bit 0 of Game.flags.
						if (confirmResult > 0) {
							if (item == 7) {
								exitConfirmOpen = false;
							}
							hideSoftkeys = true;
							if (confirmResult == 2 && item == 7) {
								Game.flags &= ~1;
								Game.stopSounds();
							}
							Game.menuIndex = 0;
							confirmResult = 0;
							break;
						}
						if (Game.menuConfirmed()) {
							if (item != 3) {
								Game.playSound(3);
							}
							if (item == 0) {
								if (Game.getByte(812) == 1) {
									Game.nextStep = 4;
									break;
								}
								// Skips setup when the profile is complete: a name, byte 13 not 2
								// and a year not 1900, the values updateProfile treats as unset.
								if (Game.getString(7).length() != 0 && Game.getByte(13) != 2 && Game.getShort(14) != 1900) {
									startFirstRun();
									break;
								}
								Game.nextStep = 15;
								Game.messageScroll = 0;
								Game.setSoftkeys(-5, -5);
								break;
							}
							if (item == 1) {
								Game.playSound(3);
								Game.playMode = 1;
								Game.nextStep = 6;
								break;
							}
							if (item == 2) {
								Game.pushSubState(1000);
								break;
							}
							if (item == 3) {
								Game.pushState(56, false);
								Game.pushState(6, true);
								Game.nextState();
								break;
							}
							if (item == 4) {
								Game.pushSubState(12);
								Game.messageScroll = 0;
								break;
							}
							if (item == 5) {
								Game.pushSubState(11);
								break;
							}
							if (item == 6) {
								Game.pushSubState(10);
								break;
							}
							if (item == 7) {
								System.out.println("This is Exit conformation ");
								Game.stopSounds();
								exitConfirmOpen = true;
								hideSoftkeys = true;
								confirmTextId = 309;
								Game.pushSubState(41);
							}
						}
						break;
					}
				case 2:
					Game.gameType = 0;
					updateThemeColors();
					Game.firstSet = true;
					Game.messageScroll = 0;
					Game.showMessageBox(true);
					if (categoryMode) {
						Game.setMessage("", Game.strings[624]);
					} else if (Game.firstSet) {
						Game.setMessage("", Game.strings[625]);
					} else {
						Game.setMessage("", Game.strings[626]);
					}
					Game.nextStep = 3;
					Game.setSoftkeys(-2, -5);
					firstSetMask = Game.getByte(696);
					secondSetMask = Game.getByte(697);
					Game.messageScroll = 0;
					break;
				case 3:
					if (categoryMode) {
						Game.handMode = 0;
					} else {
						Game.handMode = Game.firstSet ? 1 : 2;
					}
					if (Game.softkeyPressed == 1) {
						System.out.println("6666666666666666666666666666666666666666");
						Game.nextStep = 6;
						break;
					}
					if (categoryMode) {
						// Key bits 0x20100 step forward and 0x4004 step back through the six
						// categories 0..5, wrapping; category 5 is the random pick.
						if ((Game.keysPressed & 0x20100) != 0) {
							if (++Game.selectedCategory > 5) {
								Game.selectedCategory = 0;
							}
							slideOffset = 47;
							Game.playSound(1);
						} else if ((Game.keysPressed & 0x4004) != 0) {
							slideOffset = -47;
							if (--Game.selectedCategory < 0) {
								Game.selectedCategory = 5;
							}
							Game.playSound(1);
						} else {
							// Arithmetic shift rounds toward minus infinity, so negative offsets
							// get +1 to avoid sticking at -1. 47 decays as 23, 11, 5, 2, 1, 0, and
							// -47 as -23, -11, -5, -2, 0.
							slideOffset >>= 1;
							if (slideOffset < 0) {
								slideOffset++;
							}
						}
						// Confirmation comes from key bits 0x40020 or the right softkey
						// (softkeyPressed 2); anything else leaves the chooser open.
						if ((Game.keysPressed & 0x40020) == 0 && Game.softkeyPressed != 2) {
							break;
						}
						System.out.println("777777777777777777777777777777");
						Game.playSound(3);
						applyCategoryChoice();
						Game.selectedCategory = 0;
						break;
					}
					// A set can be chosen only if its availability mask is non-zero.
					if ((Game.keysPressed & 0x4004) != 0 && firstSetMask != 0) {
						Game.firstSet = true;
						Game.setMessage("", Game.strings[625]);
						break;
					}
					if ((Game.keysPressed & 0x20100) != 0 && secondSetMask != 0) {
						Game.firstSet = false;
						Game.setMessage("", Game.strings[626]);
						break;
					}
					if ((Game.keysPressed & 0x40020) == 0 && Game.softkeyPressed != 2) {
						break;
					}
					System.out.println("888888888888888888888888888");
					if (Game.firstSet) {
						activeLevels = firstSetLevels;
					} else {
						activeLevels = secondSetLevels;
					}
					Game.nextStep = 8;
					Game.playSound(3);
					break;
				case 4:
					{
						Game.setupMenu(0, 2, 0, 255);
						Game.texts[4] = Game.strings[652];
						Game.texts[5] = Game.strings[653];
						Game.messageScroll = 0;
						Game.showMessageBox(true);
						Game.setLeftKeyPos(30, 360);
						Game.setMessage("", Game.strings[651]);
						Game.setSoftkeys(-2, -5);
						Game.nextStep = 5;
						Game.handMode = 0;
						byte historyCount = Game.getByte(716);
						// Addition binds tighter than the shift, so the mean is (a+b)>>1: history
						// bytes 40 and 60 give a gauge of 100 - 50 = 50.
						gaugeValue = 100 - (Game.getByte(698 + historyCount) + Game.getByte(707 + historyCount) >> 1);
						Game.messageScroll = 0;
						break;
					}
				case 5:
					if (Game.menuConfirmed()) {
						Game.playSound(3);
						if (Game.soundOn) {
							try {
								Thread.sleep(500L);
							} catch (Exception ex) {}
						}
						if (Game.menuIndex == 0) {
							Game.playMode = 0;
							Game.gameType = -1;
							// gameType -1 makes updateDailyTest's first increment start at
							// type 0.
							Game.startCountdown(1, 60);
							Game.pushState(7, false);
							Game.nextState();
							break;
						}
						Game.playMode = 0;
						// dualTestIndex -1 makes updateDualTest's first increment pick pair 0. The
						// dual-test totals at 717..728 are zeroed before it begins.
						dualTestIndex = -1;
						Game.startCountdown(1, 60);
						Game.dualTest = true;
						Game.setInt(719, 0);
						Game.setShort(717, 0);
						Game.setInt(725, 0);
						Game.setShort(723, 0);
						Game.pushState(100, true);
						Game.nextState();
						break;
					}
					if (Game.softkeyPressed == 1) {
						System.out.println("111111111111111111111111111111111111111");
						Game.nextStep = 0;
					}
					break;
				case 6:
					Game.setupMenu(0, 2, 0, 255);
					Game.texts[4] = Game.strings[620];
					Game.texts[5] = Game.strings[621];
					Game.showMessageBox(true);
					Game.setLeftKeyPos(30, 360);
					Game.setMessage("", Game.strings[651]);
					Game.setSoftkeys(-2, -5);
					Game.nextStep = 7;
					Game.handMode = 0;
					Game.messageScroll = 0;
					break;
				case 7:
					if (Game.menuConfirmed()) {
						// Row 0 turns category mode on; row 1 uses the hand-set chooser.
						categoryMode = Game.menuIndex == 0;
						Game.nextStep = 2;
						Game.playSound(3);
						break;
					}
					if (Game.softkeyPressed == 1) {
						System.out.println("222222222222222222222222222222222222222222222");
						Game.nextStep = 0;
					}
					break;
				case 8:
					{
						Game.nextStep = 8;
						int mask = activeLevels == firstSetLevels ? firstSetMask : secondSetMask;
						// The availability mask of whichever set activeLevels refers to greys out
						// the level rows.
						Game.setupMenu(0, activeLevels.length, 0, mask);
						for (int row = 0; row < activeLevels.length; row++) {
							// Level names are stored at string index level - 15.
							Game.texts[4 + row] = Game.strings[0 + (activeLevels[row] - 15)];
						}
						Game.showMessageBox(true);
						Game.setLeftKeyPos(30, 360);
						Game.setMessage("", Game.strings[76]);
						Game.setSoftkeys(-2, -5);
						Game.gameType = 0;
						updateThemeColors();
						Game.nextStep = 9;
						Game.messageScroll = 0;
						break;
					}
				case 9:
					if (Game.menuConfirmed()) {
						Game.playSound(3);
						int item = Game.menuIndex;
						Game.nextStep = 12;
						Game.gameType = getGameType(activeLevels[item]);
						selectedLevel = activeLevels[item];
						// Example: level 33 gives index (33-15)%4 = 2 and type 4.
						Game.gameIndex = (selectedLevel - 15) % 4;
						updateThemeColors();
						break;
					}
					if (Game.softkeyPressed == 1) {
						System.out.println("333333333333333333333333333333333333333");
						Game.nextStep = 2;
					}
					break;
				case 10:
					{
						// Locked rows keep the placeholder in texts[2], set in step 0; only rows
						// whose unlock bit is set get the game name.
						int unlocked = Game.getInt(692) >> Game.gameType * 4 & 0xf;
						Game.setupMenu(0, 4, 0, unlocked);
						Game.texts[4] = Game.texts[2];
						Game.texts[5] = Game.texts[2];
						Game.texts[6] = Game.texts[2];
						Game.texts[7] = Game.texts[2];
						if ((unlocked & 1) != 0) {
							Game.texts[4] = Game.strings[Game.gameType * 4 + 0];
						}
						if ((unlocked & 2) != 0) {
							Game.texts[5] = Game.strings[Game.gameType * 4 + 0 + 1];
						}
						if ((unlocked & 4) != 0) {
							Game.texts[6] = Game.strings[Game.gameType * 4 + 0 + 2];
						}
						if ((unlocked & 8) != 0) {
							Game.texts[7] = Game.strings[Game.gameType * 4 + 0 + 3];
						}
						Game.showMessageBox(true);
						Game.setLeftKeyPos(30, 360);
						// String 76 when the first three games of the type are all unlocked,
						// otherwise 184.
						Game.setMessage("", Game.strings[(unlocked & 7) == 7 ? 76 : 184]);
						Game.setSoftkeys(-2, -5);
						Game.nextStep = 11;
						Game.messageScroll = 0;
						break;
					}
				case 11:
					if (Game.menuConfirmed()) {
						Game.playSound(3);
						Game.gameIndex = Game.menuIndex;
						Game.texts[1] = Game.texts[4 + Game.gameIndex];
						selectedLevel = 15 + Game.gameType * 4 + Game.gameIndex;
						Game.nextStep = 12;
						break;
					}
					if (Game.softkeyPressed == 1) {
						System.out.println("444444444444444444444444444444444444444444");
						Game.nextStep = 2;
					}
					break;
				case 12:
					Game.setupMenu(0, 3, 0, 255);
					Game.texts[4] = Game.strings[80];
					Game.texts[5] = Game.strings[81];
					Game.texts[6] = Game.strings[82];
					Game.showMessageBox(true);
					Game.setRightKeyPos(30, 360);
					Game.setMessage("", Game.strings[78]);
					Game.setSoftkeys(-2, -5);
					Game.nextStep = 13;
					Game.messageScroll = 0;
					break;
				case 13:
					if (Game.menuConfirmed()) {
						Game.startCountdown(1, 90);
						Game.difficulty = Game.menuIndex;
						// The level, state 13 and state 6 are queued in that order before
						// nextState starts the sequence.
						Game.pushState(selectedLevel, true);
						Game.pushState(13, true);
						Game.pushState(6, true);
						Game.nextState();
						Game.playSound(3);
						if (Game.soundOn) {
							try {
								Thread.sleep(500L);
							} catch (Exception ex) {}
						}
						break;
					}
					if (Game.softkeyPressed == 1) {
						System.out.println("55555555555555555555555555555555555");
						if (categoryMode) {
							// In category mode Back returns to returnStep; in hand-set mode to the
							// level list.
							Game.nextStep = returnStep;
							break;
						}
						Game.nextStep = 8;
					}
					break;
				case 14:
					if (Game.vars[1] == 0) {
						Game.showMessageBox(true);
						if (Game.getByte(812) == 1) {
							Game.setMessage("", Game.texts[3]);
						} else {
							Game.setMessage("", Game.strings[649]);
						}
						Game.setLeftKeyPos(30, 518);
						Game.setRightKeyPos(30, 360);
						Game.vars[1]++;
					}
					if ((Game.keysPressed | Game.keysHeld) != 0) {
						// Until save byte 812 is 1 the first key swaps in hint 650 and keeps the
						// box open; the next key closes it.
						if (Game.getByte(812) != 1 && !hintShown) {
							Game.setMessage("", Game.strings[650]);
							hintShown = true;
							break;
						}
						Game.showMessageBox(false);
						Game.nextStep = 1;
					}
					break;
				case 15:
					// Starts the first run and sets profileStep -2, so updateProfile opens at the
					// first unset field.
					startFirstRun();
					if (Game.getString(7).length() == 0) {
						Game.nextStep = 0;
					} else if (Game.getByte(13) == 2) {
						Game.nextStep = 2;
					} else if (Game.getShort(14) == 1900) {
						Game.nextStep = 4;
					}
					profileStep = -2;
					break;
				default:
					break;
			}
		}
		// Paint is skipped while a return action is pending and during step 15, which leaves
		// immediately.
		if (phase == 2 && Game.returnAction <= 0) {
			if (Game.step == 15) {
				return;
			}
			int count = Game.menuCount;
			int selected = Game.menuIndex;
			int theme;
			// Types 5 and 6 and negative types have no theme of their own, so theme 0 is used.
			if (Game.gameType >= 0 && Game.gameType != 5 && Game.gameType != 6) {
				theme = Game.gameType;
			} else {
				theme = 0;
			}
			Game.graphics.setClip(0, 0, 240, 400);
			Game.drawBackground(theme, false);
			Game.graphics.setClip(0, 25, 240, 375);
			updateThemeColors();
			fillGradient(Game.graphics, Game.gradientTop, Game.gradientBottom, 0, 400, 0);
			Game.graphics.setClip(0, 0, 240, 400);
			Game.fonts[0].setPalette(6);
			Game.fonts[0].drawString(Game.graphics, Game.timeText, 238, 8, 24);
			switch (Game.step) {
				case 0:
				case 1:
				case 14:
					{
						Game.fonts[0].setPalette(6);
						Game.fonts[10].setPalette(0);
						int y = 46;
						if (selected == 0) {
							Game.drawLargeButton(120, 46, 0, true);
						} else {
							Game.drawLargeButton(120, 46, 5, false);
						}
						Game.fonts[0].drawString(Game.graphics, Game.texts[4], 163, 67, 3);
						notPlayedToday = Game.currentDay != Game.getByte(807);
						Game.compactBadge = true;
						Game.drawScoreBadge(55, 54, Game.todayScore, notPlayedToday);
						Game.compactBadge = false;
						y += 67;
						if (selected == 1) {
							Game.drawLargeButton(120, 113, 0, true);
						} else {
							Game.drawLargeButton(120, 113, 5, false);
						}
						Game.fonts[0].drawString(Game.graphics, Game.texts[5], 91, 133, 3);
						Game.sprites[0].paintFrame(Game.graphics, 17, 160, 106, 0, 0, 0);
						if (Game.getByte(812) == 0) {
							Game.sprites[0].paintFrame(Game.graphics, 30, 0, 120, 0, 0, 0);
						}
						// vars[0] is the first list row drawn, at least 2; it scrolls so the
						// selection stays inside a six-row window. Selecting row 8 with vars[0] 2
						// moves it to 3.
						if (selected >= 2) {
							if (selected >= Game.vars[0] + 6) {
								Game.vars[0] = selected - 6 + 1;
							} else if (selected < Game.vars[0]) {
								Game.vars[0] = selected < 2 ? 2 : selected;
							}
						} else {
							Game.vars[0] = 2;
						}
						y += 73;
						y += 3;
						if (!Promo.isEnabled()) {
							visibleRows = 5;
						} else {
							visibleRows = 6;
						}
						for (int row = Game.vars[0]; row < Game.vars[0] + visibleRows; row++) {
							if (Game.step == 1) {
								Game.menuScroll = Game.vars[0] - 2;
							}
							if (selected >= 2 && row == selected && !exitConfirmOpen) {
								Game.drawButton(120, y, 0, true);
							} else {
								Game.drawButton(120, y, 5, false);
							}
							// With the promo present, row 3 is the promo row and gets palette 10
							// and the badge image.
							if (Promo.isEnabled() && row == 3) {
								Game.fonts[0].setPalette(10);
							} else {
								Game.fonts[0].setPalette(6);
							}
							Game.fonts[0].drawString(Game.graphics, Game.texts[4 + row], 120, y + 5 + 0, 17);
							if (Promo.isEnabled() && row == 3) {
								Promo.drawImage(Game.graphics, newIcon, 4, y + 4 - 25, 0);
							}
							if (Game.getByte(812) == 0 && row == 2) {
								Game.sprites[0].paintFrame(Game.graphics, 30, 210, y + 2 - 5, 0, 0, 0);
							}
							y += 36;
						}
						Game.graphics.setClip(0, 0, 240, 400);
						break;
					}
				case 2:
				case 3:
					{
						if (categoryMode) {
							drawBand(9283295, 28, 46, false);
						}
						if (categoryMode) {
							Game.fonts[0].drawString(Game.graphics, Game.strings[620], 120, 32, 17);
							for (int category = 0; category < 6; category++) {
								int rowY = 102 + category * 35 - 30;
								Game.drawWideButton(150, rowY + 5, Game.selectedCategory == category ? 0 : 5, Game.selectedCategory == category);
								Game.sprites[0].paintFrame(Game.graphics, 9 + category, 20, rowY + 14 - 12, 0, 0, 0);
								if (Game.selectedCategory == category) {
									Game.drawFrameRect(20, rowY + 14 - 12, 40, 26, 2, 15658734);
								}
								Game.fonts[0].drawString(Game.graphics, Game.strings[63 + category], 150, rowY + 14, 3);
							}
						} else {
							drawBandRange(9283295, 0, 240, 67, 85, false);
							Game.fonts[0].drawString(Game.graphics, Game.strings[621], 120, 71, 17);
							for (int set = 1; set >= 0; set--) {
								int rowY = 104 + set * 35;
								int active = Game.firstSet ? 0 : 1;
								Game.drawWideButton(150, rowY + 5, active == set ? 0 : 5, active == set);
								Game.sprites[0].paintFrame(Game.graphics, 15 + set, 20, rowY + 14 - 12, 0, 0, 0);
								if (active == set) {
									Game.drawFrameRect(20, rowY + 14 - 12, 40, 26, 2, 15658734);
								}
								Game.fonts[0].drawString(Game.graphics, Game.strings[622 + set], 150, rowY + 14, 3);
							}
						}
						Game.setSoftkeys(-2, -5);
						break;
					}
				case 4:
				case 5:
				case 6:
				case 7:
					{
						hideSoftkeys = false;
						int y = 36;
						Game.quietMessage = true;
						// quietMessage is raised around setMessage while the row's description is
						// set from paint.
						switch (selected) {
							case 0:
								Game.setMessage("", Game.strings[654]);
								break;
							case 1:
								Game.setMessage("", Game.strings[655]);
								break;
							default:
								break;
						}
						Game.quietMessage = false;
						for (int row = 0; row < count; row++) {
							if (row == selected) {
								Game.drawLargeButton(120, y + 2 + 1, 0, true);
							} else {
								Game.drawLargeButton(120, y + 2 + 1, 5, false);
							}
							int textX = 120;
							int textY = y + 16 + 3;
							int align = 1;
							if (Game.step == 5) {
								if (row == 0) {
									Game.compactBadge = true;
									Game.drawScoreBadge(55, 54, Game.todayScore, true);
									Game.compactBadge = false;
									textX = 210;
									align = 8;
								} else if (row == 1) {
									drawThermometer(Game.sprites[2], 185, 130, gaugeValue, false);
									textX = 30;
									align = 4;
								}
							}
							int anchor = align | 0x10;
							int indent = 0;
							// For these language codes the first row's text moves 15 pixels right
							// on the test-type step.
							if (row == 0 && (Game.language == 4 || Game.language == 1 || Game.language == 6 || Game.language == 3 || Game.language == 5) && Game.step == 5) {
								indent = 15;
							}
							Game.fonts[0].setPalette(6);
							Game.fonts[0].drawString(Game.graphics, Game.texts[4 + row], textX + indent + 0, textY, anchor);
							y += 59;
						}
						break;
					}
				case 8:
				case 9:
					drawLevelList(36, 0, count);
					break;
				case 10:
				case 11:
					Game.graphics.setClip(0, 0, 240, 400);
					Game.sprites[0].paintFrame(Game.graphics, 9 + Game.gameType, 100, 30, 0, 0, 0);
					drawLevelList(66, Game.gameType, count);
					break;
				case 12:
				case 13:
					{
						Game.sprites[0].paintFrame(Game.graphics, 9 + Game.gameType, 100, 33, 0, 0, 0);
						int levelOffset = selectedLevel - 15;
						Game.fonts[0].drawString(Game.graphics, Game.strings[0 + levelOffset], 120, 68, 17);
						int y = 94;
						Game.fonts[0].setPalette(6);
						for (int row = 0; row < count; row++) {
							if (row == selected) {
								Game.drawWideButton(120, y + 2 + 1, Game.gameType, true);
							} else {
								Game.drawWideButton(120, y + 2 + 1, 5, false);
							}
							int textY = y + 8 + 3 - 3 - 0;
							Game.fonts[0].drawString(Game.graphics, Game.texts[4 + row], 55, textY, 20);
							// Record ints are four bytes from 392, one per (type, game,
							// difficulty), slot type*12 + game*3 + difficulty. Type 1, game 2,
							// difficulty 0 reads offset 392 + 4*18 = 464.
							int record = Game.getInt(392 + (Game.gameType * 4 * 3 + Game.gameIndex * 3 + row) * 4);
							Game.fonts[0].drawNumber(Game.graphics, record, 185, textY, 24);
							y += 46;
						}
						break;
					}
				default:
					break;
			}
			Game.drawMessageBox(Game.graphics, Game.gameType, 63);
			if (!hideSoftkeys) {
				Game.paintSoftkeys();
				hideSoftkeys = false;
			}
		}
	}

	/**
	 * Six-row pause menu over the dimmed level. Rows 1, 2 and 5 ask for confirmation through state
	 * 41, row 3 toggles sound, row 4 opens help, and row 0 or the left softkey resumes by popping
	 * the pause state.
	 */
	public static final void updatePauseMenu(int phase) {
		if (phase == 0) {
			Game.stopSounds();
			Game.setupMenu(0, 6, 0, 255);
			pauseItems = new String[6];
			pauseItems[0] = Game.strings[31];
			pauseItems[1] = Game.strings[33];
			pauseItems[2] = Game.strings[32];
			pauseItems[3] = Game.strings[41];
			pauseItems[4] = Game.strings[34];
			pauseItems[5] = Game.strings[308];
			pausedInGame = true;
		}
		if (phase == 1) {
			Game.setSoftkeys(-2, -5);
			Game.pollSoftkeys();
			int resume = 0;
			if (Game.softkeyPressed == 1) {
				resume = 1;
			}
			int item = Game.menuIndex;
			skipPausePaint = false;
			// A non-zero confirmResult means the dialog has closed. On 2 the confirmed row acts (1
			// advances the state, 2 quits to state 6, 5 clears flag bit 0), and the next paint is
			// skipped.
			if (confirmResult > 0) {
				if (confirmResult == 2) {
					if (item == 1) {
						Game.nextState();
						Game.setSoftkeys(-5, -5);
					} else if (item == 5) {
						Game.flags &= ~1;
						Game.setSoftkeys(-5, -5);
					} else if (item == 2) {
						Game.quitToMenu();
						Game.pushState(6, true);
						Game.nextState();
						Game.setSoftkeys(-5, -5);
					}
					skipPausePaint = true;
				}
				confirmResult = 0;
			} else if (Game.menuConfirmed()) {
				if (item == 0) {
					// The resume sound plays only when more than 15 seconds of the time limit
					// remain; elapsed is in milliseconds.
					if (Game.timeLimit - Game.elapsed / 1000 > 15) {
						pausedInGame = false;
						Game.playSound(13);
					}
					resume = 1;
				} else if (item == 2) {
					pausedInGame = false;
					Game.playSound(13);
					pausedInGame = true;
					lastThemeType = -1;
					confirmTextId = 310;
					Game.pushSubState(41);
				} else if (item == 1) {
					pausedInGame = false;
					Game.playSound(13);
					pausedInGame = true;
					confirmTextId = 311;
					Game.pushSubState(41);
				} else if (item == 3) {
					Game.soundOn = !Game.soundOn;
					if (!Game.soundOn) {
						Game.stopSounds();
					} else {
						pausedInGame = false;
						Game.stopSounds();
						Game.playSound(13);
						pausedInGame = true;
					}
				} else if (item == 4) {
					pausedInGame = false;
					Game.playSound(13);
					pausedInGame = true;
					Game.pushSubState(10);
				} else if (item == 5) {
					pausedInGame = false;
					Game.playSound(13);
					pausedInGame = true;
					confirmTextId = 309;
					Game.pushSubState(41);
				}
			}
			if (resume != 0) {
				Game.setSoftkeys(-5, -1);
				Game.popState();
			}
		}
		if (phase == 2) {
			if (skipPausePaint) {
				skipPausePaint = false;
				return;
			}
			// Nothing is painted once the current state is already 6.
			if (Game.getState() == 6) {
				return;
			}
			// The paused level's state sits one slot above the current index in the 32-slot ring;
			// its name is string state - 15.
			Game.drawHeader(Game.graphics, Game.strings[0 + Game.stateStack[(Game.stackIndex + 1) % 32] - 15]);
			Game.drawGameScene();
			Game.drawGameOverlay();
			Game.dimArea(0, 75, 240, 280);
			if (!Game.overlayActive) {
				Game.paintSoftkeys();
			}
			int item = Game.menuIndex;
			if (item > 0 && item < 5) {
				Game.fonts[0].setPalette(6);
			}
			for (int row = 0; row < 6; row++) {
				Game.drawButton(120, 35 * row + 117 + 2 - 4, row == item ? categoryHighlight[Game.gameType] : 5, row == item);
				if (row == 3) {
					Game.fonts[0].drawString(Game.graphics, new StringBuffer().append(pauseItems[0 + row]).append(Game.strings[Game.soundOn ? 42 : 43]).toString(), 120,
							35 * row + 121 - 1, 17);
				} else {
					Game.fonts[0].drawString(Game.graphics, pauseItems[0 + row], 120, 35 * row + 121 - 1, 17);
				}
			}
		}
		if (phase == 3) {
			pauseItems = null;
			pausedInGame = false;
		}
	}

	/**
	 * Each entry advances Game.gameType, queues that type's next game and then this state again,
	 * so types 0..4 play in turn; type 4 queues state 14 instead of 7. Before type 3 a question is
	 * shown and must be answered first.
	 */
	public static final void updateDailyTest(int phase) {
		if (phase == 0) {
			Game.gameType++;
			if (Game.gameType == 3) {
				System.out.println("--- in question 4 ---");
				if (Game.themeSprites == null) {
					Game.themeSprites = new Sprite[1];
				}
				Game.gradientTop = 12254207;
				Game.gradientBottom = 3187197;
				questionVisible = true;
			}
			Game.messageScroll = 0;
			Game.nextStep = 5;
			Game.questionType = 0;
			Game.clearSoftkeys();
			Game.setCenterKeyPos(6, 181);
			Game.setLeftKeyPos(0, 270);
			Game.setRightKeyPos(70, 270);
			Game.addSoftkey(7, 1);
			Game.addSoftkey(8, 1);
			Game.addSoftkey(0, 0);
			Game.layoutSoftkeys();
			// The byte at 687 + type counts plays of that type, read unsigned, so its games are
			// taken in turn: 0, 1, 2, 3, 0, ...
			Game.gameIndex = (Game.saveData[687 + Game.gameType]++ & 0xff) % 4;
			// Pushes the level state, 15 + 4*type + index, ahead of the state that follows it.
			Game.pushState(15 + Game.gameType * 4 + Game.gameIndex, true);
			if (Game.gameType == 4) {
				Game.pushState(14, true);
			} else {
				Game.pushState(7, true);
			}
		}
		if (phase == 1) {
			// For type 3 the state advances only once Game.updateQuestion reports the question
			// done; otherwise it advances at once.
			if (Game.gameType == 3) {
				if (Game.updateQuestion()) {
					Game.nextState();
					questionVisible = false;
				}
			} else {
				Game.nextState();
			}
		}
		if (phase == 2 && questionVisible) {
			Game.drawHeader(Game.graphics, Game.strings[39]);
			Game.drawQuestion(false);
		}
	}

	/**
	 * Plays dualTestSequence one pair per entry: sets type, index and hand mode from the pair,
	 * then queues the level and this state again, or state 140 after the sixth pair.
	 */
	public static final void updateDualTest(int phase) {
		if (phase == 0) {
			dualTestIndex++;
			// dualTestSequence holds (level, handMode) pairs. Pair index 5, the last, queues 140
			// instead of 100.
			Game.gameIndex = (dualTestSequence[2 * dualTestIndex] - 15) % 4;
			Game.gameType = getGameType(dualTestSequence[2 * dualTestIndex]);
			Game.handMode = dualTestSequence[2 * dualTestIndex + 1];
			Game.pushState(dualTestSequence[2 * dualTestIndex], true);
			if (dualTestIndex == 5) {
				Game.pushState(140, true);
			} else {
				Game.pushState(100, true);
			}
		}
		if (phase == 1) {
			Game.nextState();
		}
	}

	/**
	 * Queues the next first-run level with a 60-second countdown. After the fifth pair it queues
	 * states 141 and 44 and sets firstRunDone; otherwise it queues this state again.
	 */
	static final void nextFirstRunLevel() {
		Game.startCountdown(0, 60);
		Game.nextStep = 1;
		firstRunIndex++;
		Game.gameIndex = (firstRunSequence[2 * firstRunIndex] - 15) % 4;
		Game.gameType = getGameType(firstRunSequence[2 * firstRunIndex]);
		Game.playMode = 0;
		Game.handMode = firstRunSequence[2 * firstRunIndex + 1];
		Game.pushState(firstRunSequence[2 * firstRunIndex], true);
		if (firstRunIndex == 4) {
			Game.pushState(141, true);
			Game.pushState(44, true);
			firstRunDone = true;
		} else {
			Game.pushState(101, true);
		}
		Game.nextState();
	}

	/**
	 * Shows the first-run introduction on the first entry and waits for a key; later entries go
	 * straight to the next level.
	 */
	public static final void updateFirstRun(int phase) {
		if (phase == 0) {
			if (firstRunIndex == -1) {
				Game.gameType = 0;
				updateThemeColors();
				Game.clearSoftkeys();
				Game.setLeftKeyPos(30, 518);
				Game.setRightKeyPos(30, 360);
				Game.setCenterKeyPos(320, 390);
				Game.addSoftkey(0, 1);
				Game.addSoftkey(3, 1);
				Game.addSoftkey(0, 0);
				Game.layoutSoftkeys();
				Game.setMessageFont(Game.fonts[0], 10);
				Game.setMessage("", Game.strings[706]);
				Game.showMessageBox(true);
				Game.nextStep = 0;
				Game.firstRunPoints = 0;
			} else {
				nextFirstRunLevel();
			}
		}
		if (phase == 1) {
			firstRunTicks++;
			// The counter is reset to 0 if it wraps negative after overflow.
			if (firstRunTicks < 0) {
				firstRunTicks = 0;
			}
			if (Game.nextStep == 0) {
				Game.updateMessageBox();
				if ((Game.keysPressed | Game.keysHeld) != 0) {
					nextFirstRunLevel();
				}
			}
		}
		if (phase == 2 && Game.nextStep == 0) {
			Game.drawHeader(Game.graphics, "");
			Game.drawMessageBox(Game.graphics, Game.gameType, 63);
			// The prompt text shows for 10 of every 20 frames, so it blinks.
			if (Game.frameCounter % 20 < 10) {
				Game.fonts[0].setPalette(6);
				Game.fonts[0].drawString(Game.graphics, Game.strings[221], 120, 160, 1);
			}
		}
	}

	/**
	 * Plots a history line on the chart grid: y = 210 - (v+2)*122*400/320/100, so v 50 gives 131
	 * and v 0 gives 207. The first dot uses values[start]; each later point p from 2 to count uses
	 * values[start + p] at x = 39 + 24(p-1).
	 */
	static final void drawHistoryGraph(int count, byte[] values, int start) {
		Game.fonts[0].setPalette(6);
		Game.drawChartAxes(41, 213, 168, 152, true, true, 7, 5, 10, 10, true, 0, 2, Game.language == 2 ? "Z" : "T", "%");
		Game.graphics.setColor(16711680);
		Game.vars[1] = 210 - (0 + values[start] + 2) * 122 * 400 / 320 / 100;
		Game.graphics.fillArc(39, Game.vars[1], 6, 6, 0, 360);
		Game.vars[2] = 39;
		Game.vars[3] = Game.vars[1];
		for (int point = 2; point <= count; point++) {
			Game.vars[1] = 210 - (0 + values[start + point] + 2) * 122 * 400 / 320 / 100;
			Game.vars[0] = 39 + (point - 1) * 24 * 240 / 240;
			// Once elapsed reaches 3000 ms a ring pulsing from 6 to 13 pixels is drawn round the
			// last point.
			if (point == count && Game.elapsed >= 3000) {
				int pulse = Game.frameCounter % 8;
				Game.graphics.drawArc(Game.vars[0] - (pulse >> 1), Game.vars[1] - (pulse >> 1), 6 + pulse, 6 + pulse, 0, 360);
			}
			// Three parallel lines one pixel apart give the segment a thickness of three.
			for (int thickness = -1; thickness < 2; thickness++) {
				Game.graphics.drawLine(Game.vars[0], Game.vars[1] + 3 + thickness, Game.vars[2], Game.vars[3] + 3 + thickness);
			}
			Game.graphics.fillArc(Game.vars[0], Game.vars[1], 6, 6, 0, 360);
			Game.vars[2] = Game.vars[0];
			Game.vars[3] = Game.vars[1];
		}
	}

	/**
	 * Bar chart of the five category bytes at 632..636: height score*128/100, so 75 gives 96
	 * pixels and a top at 74. Bars are 43 pixels apart from x 15.
	 */
	static final void drawScoreBars() {
		Game.drawChartAxes(12, 170, 211, 128, false, true, 0, 4, 12, 5, false, -1, 0, "", "%");
		for (int category = 0; category < 5; category++) {
			byte score = Game.saveData[632 + category];
			int height = score * 128 / 100;
			int x = 12 + 43 * category + 3;
			int top = 170 - height;
			Game.graphics.setColor(chartColors[category << 1]);
			Game.graphics.fillRect(x, top, 41, height);
			Game.graphics.setColor(0);
			Game.graphics.drawRect(x, top, 41, height);
			Game.graphics.setColor(chartColors[(category << 1) + 1]);
			Game.graphics.fillRect(x, top - 9 - 2 - 1, 41, 11);
			Game.graphics.setColor(0);
			Game.graphics.drawRect(x, top - 9 - 2 - 1, 41, 11);
			Game.fonts[0].setPalette(6);
			Game.fonts[0].drawString(Game.graphics, new StringBuffer().append("").append(score).append("%").toString(), x + 20, top - 1, 33);
			Game.sprites[0].paintFrame(Game.graphics, 9 + category, x + 20 - 19, 174, 0, 0, 0);
		}
	}

	/**
	 * Browsable progress charts: steps 0..4 plot a category, 5 the overall score, 6 the current
	 * category bars, 7 and 8 the two hand-set histories. Left and right page through all nine with
	 * wrap-around after the first key.
	 */
	public static final void updateGraph(int phase) {
		if (phase == 0) {
			firstSetHistory = new byte[9];
			secondSetHistory = new byte[9];
			// History bytes are stored as 100 minus the value plotted.
			for (int index = 0; index < 9; index++) {
				firstSetHistory[index] = (byte) (100 - Game.getByte(698 + index));
				secondSetHistory[index] = (byte) (100 - Game.getByte(707 + index));
			}
			if (Game.getState() == 6) {
				Game.accentColor = 5328205;
				Game.setSoftkeys(-2, -5);
			} else {
				Game.accentColor = 1079149;
				Game.setSoftkeys(-2, -5);
			}
			Game.panelColor = 6858447;
			Game.vars = new int[8];
			Game.texts = new String[14];
			// Opens on the hand-set history after a dual test, otherwise on the overall score
			// line.
			if (Game.dualTest) {
				Game.step = 7;
				Game.nextStep = 7;
			} else {
				Game.step = 5;
				Game.nextStep = 5;
			}
			Game.texts[0] = Game.strings[63];
			Game.texts[1] = Game.strings[64];
			Game.texts[2] = Game.strings[65];
			Game.texts[3] = Game.strings[66];
			Game.texts[4] = Game.strings[67];
			Game.texts[5] = Game.strings[377];
			Game.texts[6] = Game.strings[314];
			Game.texts[8] = Game.strings[622];
			Game.texts[7] = Game.strings[623];
			Game.fonts[0].setPalette(6);
			// The title text for a step is texts[step]; its width is kept in vars[4].
			Game.fonts[0].measure(Game.texts[0 + Game.step]);
			Game.vars[4] = Sprite.measuredWidth;
			Game.vars[7] = 1;
			Game.clearSoftkeys();
			Game.setMessage("", Game.strings[183]);
			Game.setCenterKeyPos(320, 390);
			Game.setLeftKeyPos(30, 518);
			Game.setRightKeyPos(30, 365);
			Game.addSoftkey(0, 1);
			Game.addSoftkey(3, 1);
			Game.addSoftkey(0, 0);
			Game.layoutSoftkeys();
			Game.showMessageBox(true);
			chartBrowsing = false;
		}
		if (phase == 1) {
			Game.step = Game.nextStep;
			Game.updateMessageBox();
			if ((Game.keysPressed | Game.keysHeld) != 0) {
				int sound = -1;
				// Paging happens only on a fresh press while neither paging key is held; the first
				// press only turns browsing on. Step 0 back wraps to 8.
				if ((Game.keysHeld & 0x8010) == 0 && (Game.keysHeld & 0x10040) == 0) {
					if ((Game.keysPressed & 0x8010) != 0) {
						sound = 1;
						if (chartBrowsing) {
							Game.nextStep = (Game.step - 1 + 9) % 9;
						}
					} else if ((Game.keysPressed & 0x10040) != 0) {
						sound = 1;
						if (chartBrowsing) {
							Game.nextStep = (Game.step + 1) % 9;
						}
					} else if (Game.pollSoftkeys()) {
						sound = -1;
						// Over the statistics either softkey goes back, the labelled left one too.
						if (Game.softkeyPressed == 2 || Game.getState() == 6) {
							if (Game.getState() == 6) {
								System.out.println("STATE_MAINMENU1111111111");
								Game.vars[7] = 0;
								Game.nextStep = 0;
								Game.popState();
							}
						} else if (Game.softkeyPressed == 1) {
							// From states 14 and 140 the left softkey sets resumeResult and
							// advances, so the result screen reopens at its final choice.
							// Elsewhere state 6 is queued first unless the slot two before
							// stackEnd holds 1000.
							if (Game.getState() != 14 && Game.getState() != 140) {
								if (Game.getState() != 6) {
									System.out.println("22222222222222");
									if (Game.stateStack[(Game.stackEnd - 2 + 32) % 32] != 1000) {
										Game.pushState(6, true);
									}
									Game.nextState();
								}
							} else {
								Game.setSoftkeys(-5, -5);
								resumeResult = true;
								Game.nextState();
							}
						}
					}
				} else {
					sound = -1;
				}
				chartBrowsing = true;
				if (sound != -1) {
					Game.playSound(sound);
				}
				if (Game.nextStep == 7 || Game.nextStep == 8) {
					Game.setMessage("", Game.strings[755]);
				}
				if (Game.nextStep >= 0 && Game.nextStep <= 5) {
					Game.setMessage("", Game.strings[756]);
				}
				byte latest = Game.saveData[632 + Game.saveData[686] * 6 + 5];
				// Example: an overall score of 19 gives rank (19+1)/5-1 = 3.
				rankIndex = (latest + 1) / 5 - 1;
				Game.setMessage("", "");
				Game.fonts[0].setPalette(6);
				Game.fonts[0].measure(Game.texts[0 + Game.nextStep]);
				Game.vars[4] = Sprite.measuredWidth;
			}
		}
		if (phase == 2 && Game.vars[7] == 1) {
			Game.drawHeader(Game.graphics, Game.strings[28]);
			Game.drawBackground(0, false);
			Game.fonts[0].setPalette(6);
			Game.fonts[0].drawString(Game.graphics, Game.timeText, 238, 8, 24);
			Game.fonts[0].setPalette(6);
			if (chartBrowsing) {
				Game.fonts[0].setPalette(6);
				Game.fonts[0].drawString(Game.graphics, Game.texts[0 + Game.nextStep], 131, 265, 17);
				Game.fonts[10].setPalette(0);
				Game.drawArrow(Game.fonts[10], 3, 66, 268, -1, 0, 8);
				Game.drawArrow(Game.fonts[10], 2, 196, 268, 1, 0, 8);
			}
			if (Game.step == 6) {
				drawScoreBars();
			} else {
				Game.drawChartAxes(41, 213, 168, 152, true, true, 7, 5, 10, 10, true, 0, 2, Game.language == 2 ? "Z" : "T", "%");
			}
			// vars[5] and vars[6] both take the step, so the loop below plots a single line; step
			// 5 reads byte 5 of each record, the overall score, in colour entry 10.
			Game.vars[5] = Game.vars[6] = Game.step;
			if (Game.step == 7) {
				drawHistoryGraph(Game.getByte(716), secondSetHistory, 0);
			}
			if (Game.step == 8) {
				drawHistoryGraph(Game.getByte(716), firstSetHistory, 0);
			}
			if (Game.step <= 5) {
				for (int category = Game.vars[5]; category <= Game.vars[6]; category++) {
					Game.graphics.setColor(chartColors[category << 1]);
					int skip = 0;
					// With a full history of eight records the line starts at record 1 and later
					// days shift left one slot. Otherwise it starts from a zero point at y 207 and
					// day d sits at x 39+24d.
					if (Game.saveData[686] >= 8) {
						Game.vars[1] = 210 - (0 + Game.saveData[638 + category] + 2) * 122 * 400 / 320 / 100;
						skip = 1;
					} else {
						Game.vars[1] = 207;
					}
					Game.graphics.fillArc(39, Game.vars[1], 6, 6, 0, 360);
					Game.vars[2] = 39;
					Game.vars[3] = Game.vars[1];
					for (int day = 1 + skip; day <= Game.saveData[686]; day++) {
						Game.vars[1] = 210 - (0 + Game.saveData[632 + 6 * day + category] + 2) * 122 * 400 / 320 / 100;
						Game.vars[0] = 39 + 24 * (day - skip);
						Game.graphics.drawLine(Game.vars[0], Game.vars[1] + 3, Game.vars[2], Game.vars[3] + 3);
						Game.graphics.fillArc(Game.vars[0], Game.vars[1], 6, 6, 0, 360);
						Game.vars[2] = Game.vars[0];
						Game.vars[3] = Game.vars[1];
					}
				}
			}
			Game.drawMessageBox(Game.graphics, Game.gameType, 63);
			if (chartBrowsing && Game.step < 5) {
				Game.sprites[0].paintFrame(Game.graphics, 9 + Game.step, 199, 336, 0, 0, 0);
			}
			Game.paintSoftkeys();
		}
		// Restores the default accent and panel colours set elsewhere in the file.
		if (phase == 3) {
			Game.accentColor = 16089387;
			Game.panelColor = 6858447;
		}
	}

	/**
	 * Shows the about text with the version spliced in and scrolls it automatically, faster while
	 * key bits 0x40020 are held.
	 */
	public static final void updateAbout(int phase) {
		if (phase == 0) {
			Game.setSoftkeys(-2, -5);
			Game.texts[0] = Game.strings[212];
			int marker = Game.texts[0].indexOf("X.X.X");
			aboutScroll = 0;
			// marker + 5 skips the five characters of X.X.X, so the version replaces exactly that
			// marker.
			Game.texts[0] = new StringBuffer().append(Game.texts[0].substring(0, marker)).append(versionText)
					.append(Game.texts[0].substring(marker + 5, Game.texts[0].length())).toString();
		}
		if (phase == 1) {
			Game.pollSoftkeys();
			if (Game.softkeyPressed == 1) {
				Game.nextStep = 0;
				Game.popState();
			}
		}
		if (phase == 2) {
			Game.fillBackground(Game.gameType, 0, 400);
			Game.drawBackground(0, false);
			Game.fonts[0].setPalette(6);
			Game.fonts[0].drawString(Game.graphics, Game.strings[35], 120, 8, 17);
			// drawWrapped returns a positive value while text remains, so scrolling continues; at
			// the end it restarts from the top.
			if (Game.fonts[0].drawWrapped(Game.graphics, Game.texts[0], 120, 212, 240, 340, aboutScroll, true) > 0) {
				aboutScroll += 2;
				if (((Game.keysPressed | Game.keysHeld) & 0x40020) != 0) {
					aboutScroll += 6;
				}
			} else {
				aboutScroll = 0;
			}
			Game.paintSoftkeys();
		}
	}

	/**
	 * Options list: sound, the welcome setting at save byte 735, profile editing and, once byte
	 * 812 is 1, a save reset confirmed through state 41. Each row shows its own description string
	 * while highlighted.
	 */
	public static final void updateOptions(int phase) {
		if (phase == 0) {
			Game.vars = new int[3];
			Game.texts = new String[14];
			Game.clearSoftkeys();
			Game.setLeftKeyPos(26, 518);
			Game.setRightKeyPos(26, 360);
			Game.addSoftkey(0, 1);
			Game.addSoftkey(3, 1);
			Game.addSoftkey(0, 0);
			Game.layoutSoftkeys();
			Game.showMessageBox(true);
			Game.nextStep = 0;
			Game.messageScroll = 0;
		}
		if (phase == 1) {
			Game.step = Game.nextStep;
			Game.updateMessageBox();
			Game.pollSoftkeys();
			switch (Game.step) {
				case 0:
					Game.setCenterKeyPos(320, 390);
					if (Game.getByte(812) != 1) {
						Game.setupMenu(0, 3, 0, 255);
					}
					if (Game.getByte(812) == 1) {
						Game.setupMenu(0, 4, 0, 255);
					}
					Game.texts[4] = new StringBuffer().append(Game.strings[41]).append(Game.strings[Game.soundOn ? 42 : 43]).toString();
					Game.texts[5] = new StringBuffer().append(Game.strings[44]).append(Game.strings[Game.saveData[735] == 0 ? 42 : 43]).toString();
					Game.texts[6] = Game.strings[45];
					if (Game.getByte(812) == 1) {
						Game.texts[7] = Game.strings[56];
					}
					Game.texts[0] = Game.strings[29];
					Game.setMessage("", Game.strings[213]);
					Game.messageScroll = 0;
					Game.setSoftkeys(-2, -5);
					// returnAction 2 means the profile screen has just returned, so options
					// reopens its profile submenu.
					if (Game.returnAction == 2) {
						Game.nextStep = 2;
						Game.returnAction = 0;
						break;
					}
					Game.nextStep = 1;
					break;
				case 1:
					{
						if (Game.softkeyPressed == 1) {
							Game.nextStep = 0;
							Game.popState();
						}
						int item = Game.menuIndex;
						if (Game.getByte(812) == 1) {
							// After the reset question (312) is answered yes with row 3
							// highlighted, the save is reset and written, and the self-closing
							// notice 313 is opened.
							if (confirmResult > 0 && confirmTextId == 312) {
								Game.setSoftkeys(-2, -5);
								if (confirmResult == 2 && item == 3) {
									Game.resetSave(true);
									Game.writeSave(true);
									confirmTextId = 313;
									Game.nextStep = 0;
									Game.popState();
									Game.pushSubState(41);
								}
								confirmResult = 0;
							}
							if (confirmResult != 0 && confirmTextId == 313) {
								Game.setSoftkeys(-2, -5);
								confirmResult = 0;
							}
						}
						if (Game.menuConfirmed()) {
							if (item == 0) {
								Game.soundOn = !Game.soundOn;
								if (Game.soundOn) {
									Game.playSound(3);
								} else {
									Game.stopSounds();
								}
								Game.texts[4] = new StringBuffer().append(Game.strings[41]).append(Game.strings[Game.soundOn ? 42 : 43]).toString();
							} else if (item == 1) {
								// The byte toggles between 0 and 1; 0 shows string 42 beside the
								// label.
								Game.saveData[735] = (byte) (1 - Game.saveData[735]);
								Game.texts[5] = new StringBuffer().append(Game.strings[44]).append(Game.strings[Game.saveData[735] == 0 ? 42 : 43])
										.toString();
							} else if (item == 2) {
								Game.playSound(3);
								Game.nextStep = 2;
							} else if (item == 3) {
								Game.playSound(3);
								confirmTextId = 312;
								Game.pushSubState(41);
							}
						}
						if (item == 0) {
							// The description is set only when it differs from the current one.
							if (!Game.getMessage().equals(Game.strings[213])) {
								Game.setMessage("", Game.strings[213]);
							}
							break;
						}
						if (item == 1) {
							if (!Game.getMessage().equals(Game.strings[58])) {
								Game.setMessage("", Game.strings[58]);
							}
							break;
						}
						if (item == 2) {
							if (!Game.getMessage().equals(Game.strings[59])) {
								Game.setMessage("", Game.strings[59]);
							}
							break;
						}
						if (item == 3 && !Game.getMessage().equals(Game.strings[61])) {
							Game.setMessage("", Game.strings[61]);
						}
						break;
					}
				case 2:
					{
						Game.setupMenu(0, 3, 0, 255);
						Game.texts[4] = Game.strings[352];
						Game.texts[5] = Game.strings[357];
						Game.texts[6] = Game.strings[358];
						Game.texts[7] = Game.strings[354];
						Game.texts[8] = Game.getString(7);
						// Byte 13 holds the two-way choice edited in the profile: 0 shows string
						// 350, any other value 351.
						Game.texts[9] = Game.getByte(13) == 0 ? Game.strings[350] : Game.strings[351];
						short year = Game.getShort(14);
						byte day = Game.getByte(16);
						byte month = Game.getByte(17);
						Game.texts[10] = new StringBuffer().append(day).append("/").append(month).append("/").append(year).toString();
						Game.texts[0] = Game.strings[45];
						Game.setMessage("", Game.strings[59]);
						Game.setSoftkeys(-2, -5);
						Game.nextStep = 3;
						break;
					}
				case 3:
					if (Game.softkeyPressed == 1) {
						Game.nextStep = 0;
					}
					if (Game.menuConfirmed()) {
						Game.playSound(3);
						// Rows 0, 1 and 2 become profileStep 0, 2 and 4, the name, choice and date
						// steps of updateProfile.
						profileStep = Game.menuIndex * 2;
						Game.nextStep = 4;
					}
					break;
				case 4:
					{
						Game.quitToMenu();
						Game.pushState(44, false);
						Game.pushState(6, false);
						Game.nextState();
						break;
					}
				case 10:
					Game.setupMenu(0, 0, 0, 255);
					Game.setMessage("", Game.strings[219]);
					Game.setSoftkeys(-2, -5);
					Game.nextStep = 11;
					break;
				default:
					break;
			}
		}
		// Paint only when no step change is pending, and not on step 4, which leaves the screen.
		if (phase == 2 && Game.step == Game.nextStep) {
			if (Game.step == 4) {
				return;
			}
			Game.graphics.setClip(0, 0, 240, 400);
			Game.drawBackground(0, false);
			Game.fonts[0].setPalette(6);
			Game.fonts[0].drawString(Game.graphics, Game.timeText, 238, 8, 24);
			Game.fonts[0].drawString(Game.graphics, Game.strings[29], 20, 8, 20);
			Game.graphics.setClip(0, 25, 240, 375);
			fillGradient(Game.graphics, 12254207, 3187197, 0, 400, 6);
			Game.fonts[0].setPalette(6);
			int y = 45;
			Game.fonts[0].setPalette(6);
			for (int row = 0; row < Game.menuCount; row++) {
				if (row == Game.menuIndex) {
					Game.drawButton(120, y + 2 + 1, 0, true);
				} else {
					Game.drawButton(120, y + 2 + 1, 5, false);
				}
				Game.fonts[0].drawString(Game.graphics, Game.texts[4 + row], 113, y + 8 + 1, 17);
				y += 46;
			}
			Game.drawMessageBox(Game.graphics, Game.gameType, 63);
			Game.paintSoftkeys();
		}
	}

	/**
	 * Statistics hub: a four-row menu leading to the rank view, the graph screen, two pages of
	 * figures and the records screen, with a blinking clock in the header.
	 */
	public static final void updateStats(int phase) {
		if (phase == 0) {
			rankFrame = 0;
			statPage = 0;
			playerName = Game.getString(7);
			latestScore = Game.saveData[632 + Game.saveData[686] * 6 + 5];
			rankIndex = (latestScore + 1) / 5 - 1;
			Game.updateTime();
			Game.computeStats();
			Game.testsText = new StringBuffer().append("").append(Game.testCount).toString();
			// Example: 3725 seconds become 01:02:05.
			int hours = Game.playSeconds / 3600;
			int minutes = Game.playSeconds % 3600 / 60;
			int seconds = Game.playSeconds % 3600 % 60;
			Game.playTimeText = new StringBuffer().append(hours < 10 ? "0" : "").append(hours).append(":").append(minutes < 10 ? "0" : "")
					.append(minutes).append(":").append(seconds < 10 ? "0" : "").append(seconds).toString();
			Game.successText = Game.testCount == 0 ? "0%" : new StringBuffer().append(Game.successCount * 100 / Game.testCount).append("%").toString();
			// The mean answer time is split into seconds and milliseconds: 12345 ms over 5 tests
			// gives 2469 ms, shown as 2,469; with no tests it is 0.
			int averageSeconds = Game.testCount == 0 ? 0 : Game.totalAnswerTime / Game.testCount / 1000;
			int averageMillis = Game.testCount == 0 ? 0 : Game.totalAnswerTime / Game.testCount % 1000;
			Game.averageTimeText = new StringBuffer()
					.append(Game.testCount == 0 ? "0" : new StringBuffer().append(averageSeconds).append(",").append(averageMillis).toString())
					.append(" ").append(Game.strings[639]).toString();
			Game.favoriteCategoryText = Game.favoriteCategoryPlays == 0 ? Game.strings[640] : Game.strings[63 + Game.favoriteCategory];
			Game.favoriteGameText = Game.favoriteGamePlays == 0 ? Game.strings[640] : Game.strings[0 + Game.favoriteGame];
			// Labels and values are filled out of order to set their display position: page 0
			// shows entries 0..4, page 1 entries 5..7.
			statLabels = new String[8];
			statLabels[0] = Game.strings[630];
			statLabels[2] = Game.strings[631];
			statLabels[1] = Game.strings[632];
			statLabels[5] = Game.strings[633];
			statLabels[6] = Game.strings[634];
			statLabels[7] = Game.strings[635];
			statLabels[3] = Game.strings[636];
			statLabels[4] = Game.strings[637];
			statValues = new String[8];
			statValues[0] = Game.firstPlayText;
			statValues[2] = Game.sessionsText;
			statValues[1] = Game.playTimeText;
			statValues[5] = Game.testsText;
			statValues[6] = Game.successText;
			statValues[7] = Game.averageTimeText;
			statValues[3] = Game.favoriteCategoryText;
			statValues[4] = Game.favoriteGameText;
			Game.vars = new int[3];
			Game.texts = new String[14];
			Game.setSoftkeys(-2, -5);
			Game.setupMenu(0, 4, 0, 255);
			statsStep = 0;
		}
		if (phase == 1) {
			clockTicks++;
			Game.updateTime();
			Game.step = Game.nextStep;
			Game.pollSoftkeys();
			switch (statsStep) {
				case 0:
					Game.texts[4] = Game.strings[642];
					Game.texts[5] = Game.strings[28];
					Game.texts[6] = Game.strings[643];
					Game.texts[7] = Game.strings[36];
					Game.setSoftkeys(-2, -5);
					statsStep = 1;
					break;
				case 1:
					selection = Game.menuIndex;
					if (Game.menuConfirmed()) {
						Game.playSound(3);
						if (selection == 1) {
							// The graph replaces Game.texts, so the menu rows are set again on return.
							statsStep = 0;
							Game.pushSubState(8);
							break;
						}
						if (selection == 3) {
							Game.pushSubState(9);
							break;
						}
						if (selection == 2) {
							statsStep = 2;
							statPage = 0;
							Game.setSoftkeys(-2, -5);
							break;
						}
						if (selection == 0) {
							statsStep = 3;
							Game.setSoftkeys(-2, -5);
						}
						break;
					}
					if (Game.softkeyPressed == 1) {
						Game.nextStep = 0;
						Game.popState();
					}
					break;
				case 2:
					if ((Game.keysPressed & 0x8010) != 0) {
						System.out.println("qqqqqqqqqqqqqqqq");
						Game.playSound(1);
						statPage--;
					} else if ((Game.keysPressed & 0x10040) != 0) {
						System.out.println("ccccccccccccccccccc");
						Game.playSound(1);
						statPage++;
					}
					// Pages wrap between 0 and 1.
					if (statPage > 1) {
						statPage = 0;
					} else if (statPage < 0) {
						statPage = 1;
					}
					if (Game.softkeyPressed == 1) {
						statsStep = 0;
						statPage = 0;
					}
					break;
				case 3:
					if (Game.softkeyPressed == 1) {
						statsStep = 0;
					}
					break;
				default:
					break;
			}
		}
		if (phase == 2) {
			Game.drawBackground(0, false);
			Game.graphics.setClip(0, 0, 240, 400);
			Game.fonts[0].setPalette(6);
			Game.fonts[0].drawString(Game.graphics, Game.timeText, 238, 8, 24);
			Game.graphics.setClip(0, 25, 240, 375);
			fillGradient(Game.graphics, 12254207, 3187197, 0, 400, 6);
			drawBand(9151709, 27, 64, false);
			// Frame 0 is drawn from 7:00 to 19:59, frame 1 otherwise.
			Game.fonts[16].paintFrame(Game.graphics, 7 <= Game.hour && Game.hour < 20 ? 0 : 1, 7, 28, 0, 0, 0);
			clockText = new StringBuffer().append(Game.hour).append(clockTicks % 18 < 9 ? ":" : " ")
					.append(Game.minute < 10 ? new StringBuffer().append("0").append(Game.minute).toString()
					: new StringBuffer().append("").append(Game.minute).toString()).toString();
			Game.fonts[0].drawString(Game.graphics, clockText, 48, 45, 6);
			switch (statsStep) {
				case 1:
					{
						Game.fonts[0].drawString(Game.graphics, Game.strings[26], 235, 45, 10);
						int y = 130;
						for (int row = 0; row < 4; row++) {
							if (row == selection) {
								Game.drawButton(120, y, 0, true);
							} else {
								Game.drawButton(120, y, 5, false);
							}
							Game.fonts[0].drawString(Game.graphics, Game.texts[4 + row], 120, y + 5 + 0, 17);
							y += 42;
						}
						break;
					}
				case 2:
					{
						Game.fonts[0].drawString(Game.graphics, Game.strings[643], 235, 45, 10);
						Game.fonts[0].setPalette(6);
						Game.fonts[10].setPalette(0);
						Game.fonts[0].drawString(Game.graphics, new StringBuffer().append(statPage + 1).append(" / ").append(2).toString(), 120, 372,
								3);
						Game.drawArrow(Game.fonts[10], 3, 95, 372, -1, 0, 8);
						Game.drawArrow(Game.fonts[10], 2, 145, 372, 1, 0, 8);
						int y = 84;
						if (statPage == 0) {
							for (int stat = 0; stat < 5; stat++) {
								// A 20-pixel gap is added before the fourth entry of page 0.
								if (stat == 3) {
									y += 20;
								}
								Game.fonts[0].setPalette(6);
								Game.fonts[0].drawString(Game.graphics, statLabels[stat], 4, y, 20);
								y += 20;
								Game.fonts[0].setPalette(8);
								Game.fonts[0].drawString(Game.graphics, statValues[stat], 4, y, 20);
								y += Sprite.lineSpacing + Game.fonts[0].fontHeight + 5;
							}
							break;
						}
						if (statPage == 1) {
							for (int stat = 5; stat < 8; stat++) {
								Game.fonts[0].setPalette(6);
								Game.fonts[0].drawString(Game.graphics, statLabels[stat], 4, y, 20);
								y += 20;
								Game.fonts[0].setPalette(8);
								Game.fonts[0].drawString(Game.graphics, statValues[stat], 4, y, 20);
								y += Sprite.lineSpacing + Game.fonts[0].fontHeight + 5;
							}
						}
						break;
					}
				case 3:
					{
						Game.fonts[0].drawString(Game.graphics, Game.strings[642], 235, 45, 10);
						Game.fonts[0].drawString(Game.graphics, playerName, 120, 89, 17);
						if (rankIndex < 0) {
							Game.fonts[0].drawWrapped(Game.graphics, new StringBuffer().append(Game.strings[641]).append("|").append(Game.strings[640]).toString(),
									120, 216, 234, 400, 0, true);
							break;
						}
						Game.fonts[17].paintFrame(Game.graphics, rankIndex, 120, 142, 0, 0, 0);
						Game.fonts[14].paintAnimation(Game.graphics, 3, rankFrame, 50, 152, 0, 0, 0);
						Game.fonts[14].paintAnimation(Game.graphics, 3, rankFrame, 190, 152, 0, 0, 0);
						rankFrame++;
						if (rankFrame > 4) {
							rankFrame = 0;
						}
						Game.fonts[0].drawWrapped(Game.graphics, new StringBuffer().append(Game.strings[641]).append("|").append(Game.strings[rankIndex + 489]).toString(),
								120, 216, 234, 400, 0, true);
						break;
					}
				default:
					break;
			}
			Game.paintSoftkeys();
		}
	}

	/**
	 * Level result: after two seconds the score counts up, then the grade icon and a sound appear.
	 * A grade or record message with grade-dependent softkeys follows, and a key leads to the
	 * unlock screen if checkUnlocks reports one, or onward.
	 */
	public static final void updateLevelResult(int phase) {
		if (phase == 0) {
			Game.vars = new int[7];
			Game.vars[0] = 0;
			Game.vars[2] = 0;
			Game.vars[3] = 1;
			if (Game.score < 0) {
				Game.score = 0;
			}
			Game.vars[1] = 0;
			if (Game.correct + Game.wrong > 0) {
				// Example: 7 correct and 3 wrong give 70 percent; with no answers the figure stays
				// 0.
				Game.vars[1] = 100 * Game.correct / (Game.correct + Game.wrong);
			}
			Game.fonts[7].measure(Game.strings[87]);
			Game.vars[4] = Sprite.measuredWidth;
			Game.nextStep = 0;
			Game.vars[5] = 0;
			Game.vars[6] = 0;
			previousRecord = Game.getInt(392 + 4 * (Game.gameType * 4 * 3 + Game.gameIndex * 3 + Game.difficulty));
			// A new record is flagged only when an earlier record above 0 existed; an equal score
			// also counts. The same slot indexes the record int at 392 and the grade byte at 747.
			newRecord = Game.score >= previousRecord && previousRecord > 0;
			if (Game.score >= previousRecord) {
				Game.setInt(392 + 4 * (Game.gameType * 4 * 3 + Game.gameIndex * 3 + Game.difficulty), Game.score);
				Game.setByte(747 + (Game.gameType * 4 * 3 + Game.gameIndex * 3 + Game.difficulty), Game.grade);
				Game.writeSave(true);
			}
			Game.clearSoftkeys();
			Game.setMessage("", "");
			Game.setCenterKeyPos(320, 390);
			Game.setLeftKeyPos(30, 518);
			Game.setRightKeyPos(30, 360);
			Game.addSoftkey(0, 0);
			Game.layoutSoftkeys();
			Game.showMessageBox(true);
		}
		if (phase == 1) {
			Game.step = Game.nextStep;
			Game.updateMessageBox();
			switch (Game.step) {
				case 0:
					{
						Game.vars[0] = (int) (Game.vars[0] + Game.frameTime);
						if (Game.vars[0] > 2000) {
							Game.vars[0] = 0;
							Game.nextStep = 1;
						}
						break;
					}
				case 1:
					// The increment grows by one each tick (1, 3, 6, 10, ...), so a score of 100
					// is reached on the 14th tick; a key press ends the count at once.
					Game.vars[2] += Game.vars[3];
					Game.vars[3]++;
					if (Game.vars[2] < Game.score && ((Game.keysPressed | Game.keysHeld) == 0 || Game.keyLock != 0)) {
						break;
					}
					Game.vars[2] = Game.score;
					Game.nextStep = 2;
					Game.playSound(6);
					break;
				case 2:
					{
						if (Game.vars[5] == 0) {
							Game.playSound(1);
							Game.vars[5] = 1;
						} else if (Game.vars[5] == 1) {
							Game.vars[6] = (int) (Game.vars[6] + Game.frameTime);
							// One second into step 2 a sound for the grade plays: grades 0 and 1,
							// 2 and 3, and 4 and 5 share a sound.
							if (Game.vars[6] >= 1000 && Game.vars[5] == 1) {
								Game.vars[5] = 2;
								switch (Game.grade) {
									case 0:
									case 1:
										Game.playSound(4);
										break;
									case 2:
									case 3:
										Game.playSound(3);
										break;
									case 4:
									case 5:
										Game.playSound(2);
										break;
									default:
										break;
								}
							}
						}
						Game.vars[0] = (int) (Game.vars[0] + Game.frameTime);
						if (Game.vars[0] > 2000) {
							Game.vars[0] = 0;
							Game.nextStep = 3;
						}
						break;
					}
				case 3:
					// vars[0] is 0 on the first pass after step 2 reset it, so the message and
					// softkeys are set once.
					if (Game.vars[0] == 0) {
						Game.clearSoftkeys();
						// A new record with grade 0..2 gets message 645; otherwise one of three
						// messages per grade is picked at random, e.g. grade 2 with draw 1 gives
						// string 149.
						if (newRecord && (Game.grade == 0 || Game.grade == 1 || Game.grade == 2)) {
							Game.setMessage("", Game.strings[645]);
						} else {
							Game.setMessage("", Game.strings[142 + 3 * Game.grade + (Game.random.nextInt() & 0xff) % 3]);
						}
						Game.setLeftKeyPos(30, 360);
						if (Game.grade == 0) {
							Game.addSoftkey(3, 1);
							Game.addSoftkey(6, 1);
							Game.addSoftkey(0, 0);
						} else if (Game.grade != 1 && Game.grade != 2) {
							if (Game.grade != 3 && Game.grade != 4) {
								Game.addSoftkey(4, 1);
								Game.addSoftkey(1, 0);
							} else {
								Game.addSoftkey(5, 1);
								Game.addSoftkey(2, 0);
							}
						} else {
							Game.addSoftkey(3, 1);
							Game.addSoftkey(0, 0);
						}
						Game.layoutSoftkeys();
						Game.showMessageBox(true);
						Game.vars[0]++;
					}
					Game.nextStep = 4;
					break;
				case 4:
					if ((Game.keysPressed | Game.keysHeld) != 0 && Game.keyLock == 0) {
						if (Game.checkUnlocks()) {
							Game.nextStep = 6;
							break;
						}
						if (Game.saveData[735] == 1) {
							Game.nextState();
							break;
						}
						if ((Game.keysPressed | Game.keysHeld) != 0 && Game.keyLock == 0) {
							Game.nextState();
						}
					}
					break;
				case 5:
					if (Game.updateQuestion()) {
						Game.nextState();
					}
					break;
				case 6:
					if ((Game.keysPressed | Game.keysHeld) != 0 && Game.keyLock == 0) {
						Game.nextState();
					}
					break;
				case 7:
					Game.messageScroll = 0;
					Game.nextStep = 5;
					Game.questionType = 2;
					Game.clearSoftkeys();
					Game.setCenterKeyPos(6, 181);
					Game.setLeftKeyPos(0, 270);
					Game.setRightKeyPos(70, 270);
					Game.addSoftkey(7, 1);
					Game.addSoftkey(8, 1);
					Game.addSoftkey(0, 0);
					Game.layoutSoftkeys();
					break;
				default:
					break;
			}
		}
		if (phase == 2) {
			if (Game.step <= 4) {
				Game.drawHeader(Game.graphics, Game.strings[38]);
				Game.graphics.setColor(Game.panelColor);
				Game.graphics.fillRect(0, 49, 240, 63);
				Game.graphics.setColor(16777215);
				Game.graphics.fillRect(0, 50, 240, 1);
				Game.graphics.fillRect(0, 110, 240, 1);
				Game.fonts[0].setPalette(6);
				Game.fonts[0].drawString(Game.graphics, Game.strings[84], 40, 58, 0);
				Game.fonts[0].drawString(Game.graphics, Game.strings[85], 40, 76, 0);
				Game.fonts[0].drawString(Game.graphics, Game.strings[86], 40, 94, 0);
				Game.fonts[0].drawNumber(Game.graphics, Game.correct, 180, 58, 24);
				Game.fonts[0].drawNumber(Game.graphics, Game.wrong, 180, 76, 24);
				Game.fonts[0].drawNumber(Game.graphics, Game.vars[1], 180, 94, 24);
				Game.fonts[0].drawString(Game.graphics, "%", 181, 94, 0);
				if (Game.step >= 1) {
					Game.fonts[0].drawString(Game.graphics, Game.strings[87], 60, 146, 17);
					Game.fonts[0].drawNumber(Game.graphics, Game.vars[2], 60, 159, 17);
					Game.graphics.setColor(Game.accentColor);
					// Underline as wide as the measured score label, centred at x 60.
					Game.graphics.fillRect(60 - (Game.vars[4] >> 1) + 0, 157, Game.vars[4], 1);
				}
				if (Game.step >= 2) {
					if (Game.grade == 0) {
						Game.sprites[1].setPalette(1);
						Game.sprites[1].paintFrame(Game.graphics, 1, 180, 157, 0, 0, 0);
					} else {
						Game.sprites[1].setPalette(0);
						Game.sprites[1].paintFrame(Game.graphics, 0, 180, 157, 0, 0, 0);
						Game.sprites[0].paintFrame(Game.graphics, Game.grade - 1, 180, 157, 0, 0, 0);
					}
				}
			} else if (Game.step != 5 && Game.step != 7) {
				if (Game.step == 6) {
					Game.drawHeader(Game.graphics, "");
					Game.drawUnlocks();
				}
			} else {
				Game.drawHeader(Game.graphics, Game.strings[39]);
				Game.drawQuestion(true);
			}
			if (Game.step != 5) {
				Game.drawMessageBox(Game.graphics, Game.gameType, 63);
			}
			if (Game.step != 5 && Game.step >= 3) {
				Game.fonts[0].setPalette(6);
				Game.drawPressAnyKey(Game.fonts[0], 120, 390, 17);
			}
		}
		// Clears the mode, type, game and difficulty, so later screens see -1 until a new game is
		// chosen.
		if (phase == 3) {
			Game.playMode = -1;
			Game.gameType = -1;
			Game.gameIndex = -1;
			Game.difficulty = -1;
			Game.showMessageBox(false);
		}
	}

	/**
	 * Draws the old and new overall-score badges; once the animated gain (vars[15]) brings the old
	 * score (vars[14]) to the new one (vars[13]), both slide left. The new badge stops at the
	 * centre with a sound.
	 */
	static final void drawBadges(boolean showOld, boolean showNew) {
		int slide = badgeSlide - 18;
		if (slide < 0) {
			slide = 0;
		}
		if (Game.vars[14] + Game.vars[15] == Game.vars[13] && badgeSlide < 240) {
			// The growth speeds up with distance: 0 through 4 step by 1, then 5 goes to 7, 7 to 9,
			// 9 to 11, 11 to 14, until 240 is passed.
			badgeSlide += badgeSlide * 20 / 100 * 20 / 18 + 1;
		}
		if (showOld) {
			Game.drawScoreBadge(60 - slide, 73, Game.vars[14], false);
		}
		if (showNew) {
			int newX = 180 - slide;
			if (newX < 120) {
				newX = 120;
				if (!badgeSoundPlayed) {
					badgeSoundPlayed = true;
					Game.playSound(7);
				}
			}
			// If the score did not rise, the plain badge shows the total; otherwise a gauge frame
			// 3 + value/10 with the value capped at 100 is used, e.g. 47 gives frame 7.
			if (Game.vars[14] >= Game.vars[13]) {
				Game.drawScoreBadge(newX, 73, Game.vars[14] + Game.vars[15], false);
			} else {
				int value = Game.vars[14] + Game.vars[15];
				if (value > 100) {
					value = 100;
				}
				Game.fonts[2].paintFrame(Game.graphics, 0, newX, 73, 0, 0, 0);
				Game.fonts[2].paintFrame(Game.graphics, 3 + value / 10, newX, 73, 0, 0, 0);
				Game.fonts[0].setPalette(6);
				Game.sprites[2].drawString(Game.graphics, new StringBuffer().append("").append(value > 0 ? value : 0).append("%").toString(), newX, 68, 17);
			}
		}
		if (Game.step == 4 && Game.vars[10] % 3 == 0 && badgeSlide == 0) {
			Game.fonts[10].setPalette(0);
			Game.fonts[10].paintFrame(Game.graphics, 2, 120, 73, 0, 0, 0);
		}
	}

	/**
	 * Compares ranks (score+1)/5-1 of the old and new scores: 13 gives 1 and 14 gives 2, so moving
	 * from 13 to 14 counts as a rank-up; scores 0..3 are rank -1.
	 */
	static final boolean hasRankedUp() {
		int before = (Game.vars[14] + 1) / 5 - 1;
		int after = (Game.vars[13] + 1) / 5 - 1;
		if (before < after && after > -1) {
			return true;
		}
		return false;
	}

	/**
	 * Daily result: badges animate from the previous overall score to the new one (step 4), then
	 * come the rank-up screen (5) or straight to the category bars (0, 1). Next the unlocks (2),
	 * feedback comments (7, 9), a closing question (8), and a choice to replay or return (10).
	 */
	public static final void updateDailyResult(int phase) {
		if (phase == 0) {
			resultFrame = 0;
			resultFirstPaint = true;
			badgeSoundPlayed = false;
			resultActive = true;
			if (Game.themeSprites == null) {
				Game.themeSprites = new Sprite[1];
			}
			Game.gradientTop = 12254207;
			Game.gradientBottom = 3187197;
			questionPending = true;
			Game.messageScroll = 0;
			Game.nextStep = 5;
			Game.questionType = 2;
			Game.clearSoftkeys();
			Game.setCenterKeyPos(6, 181);
			Game.setLeftKeyPos(0, 270);
			Game.setRightKeyPos(70, 270);
			Game.addSoftkey(7, 1);
			Game.addSoftkey(8, 1);
			Game.addSoftkey(0, 0);
			Game.layoutSoftkeys();
			// Stores today's day at save byte 807 and the whole days since the epoch at 940,
			// unless this is a resumed view.
			if (!resumeResult) {
				Game.setByte(807, Game.currentDay);
				Game.setInt(940, (int) (System.currentTimeMillis() / 1000L / 60L / 60L) / 24);
				Game.writeSave(true);
			}
			Game.vars = new int[41];
			Game.texts = new String[5];
			Game.vars[0] = 0;
			Game.vars[1] = 1;
			Game.nextStep = 4;
			Game.elapsed = 0;
			Game.vars[10] = 0;
			Game.vars[2] = 0;
			Game.vars[3] = 0;
			Game.vars[4] = 0;
			for (int category = 0; category < 5; category++) {
				if (Game.vars[4] < Game.categoryScores[category]) {
					Game.vars[4] = Game.categoryScores[category];
				}
			}
			// vars[4] is the bar scale's full value, at least SCORE_SCALE. vars[9] divides scores
			// into pixels: max/120 above the scale, else 12, so a bar of value v is v/vars[9]
			// pixels tall.
			if (Game.vars[4] > Game.SCORE_SCALE) {
				Game.vars[9] = Game.vars[4] / 120;
			} else {
				Game.vars[4] = Game.SCORE_SCALE;
				Game.vars[9] = 12;
			}
			Game.texts[0] = Game.strings[69];
			Game.texts[1] = Game.strings[70];
			Game.texts[2] = Game.strings[71];
			Game.texts[3] = Game.strings[72];
			Game.texts[4] = Game.strings[73];
			if (!resumeResult) {
				// History holds up to eight records after record 0; when full, records 2..8 (bytes
				// 644..685) shift down one slot, freeing record 8 for today.
				if (Game.saveData[686] < 8) {
					Game.saveData[686]++;
				} else {
					System.arraycopy(Game.saveData, 644, Game.saveData, 638, 42);
				}
				// The new record copies the current category bytes 632..636, and its overall byte
				// is filled in below.
				Game.saveData[632 + Game.saveData[686] * 6 + 0] = Game.saveData[632];
				Game.saveData[632 + Game.saveData[686] * 6 + 1] = Game.saveData[633];
				Game.saveData[632 + Game.saveData[686] * 6 + 2] = Game.saveData[634];
				Game.saveData[632 + Game.saveData[686] * 6 + 3] = Game.saveData[635];
				Game.saveData[632 + Game.saveData[686] * 6 + 4] = Game.saveData[636];
				Game.saveData[632 + Game.saveData[686] * 6 + 5] = 0;
				Game.writeSave(true);
			}
			Game.vars[17] = 0;
			Game.vars[18] = 0;
			for (int category = 0; category < 5; category++) {
				Game.vars[18] += Game.saveData[632 + category];
				Game.vars[17] += Game.categoryScores[category];
			}
			int lastTotal = Game.getInt(808);
			int total = Game.vars[17];
			byte previous1 = 0;
			byte previous2 = 0;
			byte previous3 = 0;
			int average = Game.vars[18] / 5;
			if (Game.saveData[686] > 1) {
				previous1 = Game.saveData[632 + (Game.saveData[686] - 1) * 6 + 5];
			}
			if (Game.saveData[686] > 2) {
				previous2 = Game.saveData[632 + (Game.saveData[686] - 2) * 6 + 5];
			}
			if (Game.saveData[686] > 3) {
				previous3 = Game.saveData[632 + (Game.saveData[686] - 3) * 6 + 5];
			}
			Game.clearComments();
			// The first comment compares the total of categoryScores with the total saved at 808
			// on the last run; only a fall in total checks whether the mean beat the previous
			// day's overall score.
			if (total == lastTotal) {
				Game.addComment(Game.strings[687]);
			} else if (total > lastTotal) {
				Game.addComment(Game.strings[688]);
			} else if (average > previous1) {
				Game.addComment(Game.strings[689]);
			}
			// The trend comment counts consecutive falls: mean 40 after 45, 50 and 60 gives string
			// 690, two falls give 691, one gives 692.
			if (average < previous1 && previous1 < previous2 && previous2 < previous3) {
				Game.addComment(Game.strings[690]);
			} else if (average < previous1 && previous1 < previous2) {
				Game.addComment(Game.strings[691]);
			} else if (average < previous1) {
				Game.addComment(Game.strings[692]);
			}
			weakestIndex = 6;
			strongestIndex = 6;
			weakestValue = Integer.MAX_VALUE;
			strongestValue = 0;
			for (int category = 0; category < 5; category++) {
				if (Game.categoryScores[category] < weakestValue) {
					weakestIndex = category;
					weakestValue = Game.categoryScores[category];
				}
				if (Game.categoryScores[category] > strongestValue) {
					strongestIndex = category;
					strongestValue = Game.categoryScores[category];
				}
			}
			String advice = "";
			// Advice names the strongest category above 800 and, after a "|" separator, the
			// weakest below 600.
			if (strongestValue > 800) {
				advice = Game.strings[693 + strongestIndex];
			}
			if (weakestValue < 600) {
				advice = new StringBuffer().append(advice).append("|").append(Game.strings[698 + weakestIndex]).toString();
			}
			Game.addComment(advice);
			if (!resumeResult) {
				Game.setInt(808, Game.vars[17]);
				Game.vars[16] = 0;
				Game.saveData[632 + Game.saveData[686] * 6 + 5] = (byte) (Game.vars[18] / 5);
				Game.vars[10] = 0;
				Game.writeSave(true);
			}
			// vars[13] becomes the new overall score, vars[14] the previous record's overall
			// score, or 0 on the first record.
			Game.vars[14] = Game.vars[13] = Game.saveData[632 + Game.saveData[686] * 6 + 5];
			if (Game.saveData[686] > 1) {
				Game.vars[14] = Game.saveData[632 + (Game.saveData[686] - 1) * 6 + 5];
			} else {
				Game.vars[14] = 0;
			}
			fireworks = new Particle[10];
			Game.vars[39] = 0;
			for (int index = 0; index < 10; index++) {
				// Each particle gets kind index%4 and its own sprite frame, recoloured here.
				Game.sprites[1].recolorFrame(index, 0, true);
				fireworks[index] = new Particle(index % 4, index);
			}
			Game.clearSoftkeys();
			Game.setMessage("", "");
			Game.setCenterKeyPos(320, 390);
			Game.setLeftKeyPos(30, 518);
			Game.setRightKeyPos(30, 360);
			Game.addSoftkey(0, 0);
			Game.layoutSoftkeys();
			Game.showMessageBox(true);
			resultPresses = 0;
			badgeSlide = 0;
			if (resumeResult) {
				Game.nextStep = 10;
				resumeResult = false;
			}
		}
		if (phase == 1) {
			Game.step = Game.nextStep;
			switch (Game.step) {
				case 0:
					// The count-up grows by 1, 2, 3, ...; vars[16] counts the total toward
					// vars[17] in proportion. A key press or reaching both targets ends it.
					Game.vars[0] += Game.vars[1];
					Game.vars[1]++;
					Game.vars[16] += Game.vars[17] * Game.vars[1] / Game.vars[4];
					if (Game.vars[16] < Game.vars[17] && Game.vars[0] < Game.vars[4] && ((Game.keysPressed | Game.keysHeld) == 0 || Game.keyLock != 0)) {
						break;
					}
					Game.vars[16] = Game.vars[17];
					Game.vars[0] = Game.vars[4];
					Game.nextStep = 1;
					Game.playSound(6);
					Game.keysHeld = 0;
					Game.keysPressed = 0;
					Game.keysReleased = 0;
					Game.keysRepeated = 0;
					Game.lastKey = 0;
					Game.keyTimer = 0;
					break;
				case 1:
					if ((Game.keysPressed | Game.keysHeld) != 0 && Game.keyLock == 0) {
						Game.messageScroll = 0;
						if (Game.checkUnlocks()) {
							Game.nextStep = 2;
						} else {
							Game.nextStep = 7;
						}
						Game.keysHeld = 0;
						Game.keysPressed = 0;
						Game.keysReleased = 0;
						Game.keysRepeated = 0;
						Game.lastKey = 0;
						Game.keyTimer = 0;
					}
					break;
				case 2:
					if ((Game.keysPressed | Game.keysHeld) != 0 && Game.keyLock == 0) {
						Game.nextStep = 7;
						Game.keysHeld = 0;
						Game.keysPressed = 0;
						Game.keysReleased = 0;
						Game.keysRepeated = 0;
						Game.lastKey = 0;
						Game.keyTimer = 0;
					}
					break;
				case 3:
					if ((Game.keysPressed | Game.keysHeld) != 0 && Game.keyLock == 0) {
						Game.nextStep = 7;
						Game.elapsed = 0;
						Game.vars[10] = 0;
						Game.keysHeld = 0;
						Game.keysPressed = 0;
						Game.keysReleased = 0;
						Game.keysRepeated = 0;
						Game.lastKey = 0;
						Game.keyTimer = 0;
						break;
					}
					Game.vars[10]++;
					break;
				case 4:
					// A key is accepted only once the animated gain has reached the new score; a
					// rank-up goes to step 5, otherwise to the bars.
					if ((Game.keysPressed | Game.keysHeld) != 0 && Game.keyLock == 0 && Game.vars[14] + Game.vars[15] == Game.vars[13]) {
						if (hasRankedUp()) {
							Game.nextStep = 5;
						} else {
							Game.nextStep = 0;
						}
						Game.setMessage("", Game.strings[Game.getRankMessage(Game.vars[14], Game.vars[13])]);
						Game.keysHeld = 0;
						Game.keysPressed = 0;
						Game.keysReleased = 0;
						Game.keysRepeated = 0;
						Game.lastKey = 0;
						Game.keyTimer = 0;
					} else if (Game.vars[14] + Game.vars[15] == Game.vars[13] && Game.vars[10] == 50) {
						Game.vars[15] = Game.vars[13] - Game.vars[14];
						Game.vars[10] = -1;
					} else if (Game.vars[14] + Game.vars[15] != Game.vars[13]) {
						// The gain is linear over three seconds: from 40 to 55 with 1500 ms
						// elapsed, vars[15] is 15*1500/3000 = 7.
						Game.vars[15] = (Game.vars[13] - Game.vars[14]) * Game.elapsed / 3000;
						Game.elapsed = (int) (Game.elapsed + Game.frameTime);
						if (Game.elapsed > 3000) {
							Game.elapsed = 3000;
						}
						if (Game.vars[14] + Game.vars[15] == Game.vars[13]) {
							Game.vars[10] = 0;
						}
					}
					Game.vars[10]++;
					break;
				case 5:
					if (resultPresses >= 2) {
						Game.updateMessageBox();
					}
					if ((Game.keysPressed | Game.keysHeld) != 0 && Game.keyLock == 0) {
						resultPresses++;
						if (resultPresses == 3) {
							Game.nextStep = 0;
						}
						Game.keysHeld = 0;
						Game.keysPressed = 0;
						Game.keysReleased = 0;
						Game.keysRepeated = 0;
						Game.lastKey = 0;
						Game.keyTimer = 0;
					}
					break;
				case 7:
					{
						Game.setCenterKeyPos(6, 181);
						Game.nextComment();
						Game.nextStep = 9;
						break;
					}
				case 8:
					if (questionPending && Game.updateQuestion()) {
						Game.messageScroll = 0;
						Game.clearSoftkeys();
						Game.setCenterKeyPos(320, 390);
						Game.setLeftKeyPos(30, 518);
						Game.setRightKeyPos(30, 360);
						Game.addSoftkey(0, 1);
						Game.addSoftkey(3, 1);
						Game.addSoftkey(0, 0);
						Game.layoutSoftkeys();
						Game.showMessageBox(true);
						Game.nextStep = 10;
						questionPending = false;
						Game.clearSoftkeys();
						Game.setMessage("", "");
						Game.setCenterKeyPos(320, 390);
						Game.setLeftKeyPos(30, 518);
						Game.setRightKeyPos(30, 360);
						Game.addSoftkey(0, 0);
						Game.layoutSoftkeys();
						Game.showMessageBox(true);
					}
					break;
				case 9:
					Game.updateMessageBox();
					if ((Game.keysPressed | Game.keysHeld) != 0 && Game.keyLock == 0) {
						// When nextComment returns true and the question is still pending, the
						// question step follows.
						if (Game.nextComment() && questionPending) {
							Game.nextStep = 8;
						}
						Game.keysHeld = 0;
						Game.keysPressed = 0;
						Game.keysReleased = 0;
						Game.keysRepeated = 0;
						Game.lastKey = 0;
						Game.keyTimer = 0;
					}
					break;
				case 10:
					Game.updateMessageBox();
					Game.setSoftkeys(-5, -3);
					// Key bits 0x4004 select row 0 and 0x20100 row 1; 0x40020 confirms. Row 0
					// queues states 8 and 14, row 1 returns to state 6.
					if ((Game.keysPressed & 0x4004) != 0 && selection == 1) {
						selection = 0;
						Game.playSound(1);
					}
					if ((Game.keysPressed & 0x20100) != 0 && selection == 0) {
						selection = 1;
						Game.playSound(1);
					}
					if ((Game.keysPressed & 0x40020) != 0) {
						if (selection == 0) {
							Game.pushState(8, false);
							Game.pushState(14, false);
						} else {
							Game.pushState(6, true);
						}
						Game.nextState();
						Game.playSound(3);
					}
					break;
				default:
					break;
			}
		}
		if (phase == 2) {
			String title = Game.step < 4 ? Game.strings[89] : Game.strings[91];
			if (Game.step == 5) {
				title = Game.strings[510];
				// Before the first press on the rank-up step the title blinks, hidden for 10 of
				// every 20 frames.
				if (resultPresses == 0 && Game.frameCounter % 20 < 10) {
					title = "";
				}
			}
			Game.drawHeader(Game.graphics, title);
			if (Game.step == 5 && resultFirstPaint) {
				resultFirstPaint = false;
			}
			oldRank = (Game.vars[14] + 1) / 5 - 1;
			newRank = (Game.vars[13] + 1) / 5 - 1;
			rankUp = oldRank < newRank && newRank > -1;
			if (Game.step == 5 && rankUp) {
				drawBadges(true, true);
				if (resultPresses > 0) {
					Game.fonts[17].paintFrame(Game.graphics, newRank, 120, 160, 0, 0, 0);
					Game.fonts[14].paintAnimation(Game.graphics, 3, resultFrame, 50, 152, 0, 0, 0);
					Game.fonts[14].paintAnimation(Game.graphics, 3, resultFrame, 190, 152, 0, 0, 0);
					resultFrame++;
					if (resultFrame > 4) {
						resultFrame = 0;
					}
					Game.fonts[0].setPalette(6);
					Game.fonts[0].drawWrappedAligned(Game.graphics, Game.strings[489 + newRank], 120, 204, 139, 5 * (9 + Game.fonts[0].fontHeight), 0, true, 1);
					updateFireworks();
				}
				if (resultPresses >= 2) {
					Game.showMessageBox(true);
					Game.drawMessageBox(Game.graphics, Game.gameType, 63);
				}
				Game.fonts[0].setPalette(6);
				Game.drawPressAnyKey(Game.fonts[0], 120, 399, 33);
			}
			if (Game.step <= 1) {
				Game.drawChartAxes(21, 332, 209, Game.SCORE_SCALE / Game.vars[9], false, true, 0, 5, 10, 41, false, -1, 1, "", "");
				for (int category = 0; category < 5; category++) {
					// Each bar shows the smaller of its category score and the running count
					// vars[0], so all bars rise together and stop at their own values.
					Game.vars[5] = Game.vars[0] > Game.categoryScores[category] ? Game.categoryScores[category] : Game.vars[0];
					Game.graphics.setColor(chartColors[category << 1]);
					Game.vars[8] = Game.vars[5] / Game.vars[9];
					Game.vars[6] = 23 + 43 * category;
					Game.vars[7] = 333 - Game.vars[8];
					Game.graphics.fillRect(Game.vars[6], Game.vars[7], 41, Game.vars[8]);
					Game.graphics.setColor(0);
					Game.graphics.drawRect(Game.vars[6], Game.vars[7], 41, Game.vars[8]);
					Game.graphics.setColor(chartColors[(category << 1) + 1]);
					Game.graphics.fillRect(Game.vars[6], Game.vars[7] - 9 - 2 - 1, 41, 11);
					Game.graphics.setColor(0);
					Game.graphics.drawRect(Game.vars[6], Game.vars[7] - 9 - 2 - 1, 41, 11);
					Game.fonts[0].setPalette(6);
					Game.fonts[0].drawNumber(Game.graphics, Game.vars[5], Game.vars[6] + 20, Game.vars[7] - 1, 33);
					Game.sprites[0].paintFrame(Game.graphics, 9 + category, Game.vars[6] + 20 - 19, 336, 0, 0, 0);
				}
				Game.drawPressAnyKey(Game.fonts[0], 120, 399, 33);
				Game.fonts[3].setPalette(4);
				Game.fonts[3].drawString(Game.graphics, Game.strings[37], 120, 35, 17);
				Game.fonts[3].setPalette(5);
				Game.fonts[3].drawNumber(Game.graphics, Game.vars[16], 120, 51, 17);
			} else if (Game.step >= 3 && Game.step <= 4 || Game.step == 5 && newRank < 0) {
				Game.fonts[0].setPalette(6);
				Game.graphics.setClip(0, 0, 240, 400);
				drawBadges(Game.step >= 3 && Game.step < 5, Game.step == 4);
				if (Game.step != 10 && Game.vars[14] + Game.vars[15] == Game.vars[13]) {
					Game.fonts[0].setPalette(6);
					Game.drawPressAnyKey(Game.fonts[0], 120, 393, 33);
				}
			} else if (Game.step == 2) {
				Game.drawHeader(Game.graphics, "");
				Game.drawUnlocks();
				Game.updateMessageBox();
				Game.drawMessageBox(Game.graphics, Game.gameType, 63);
				Game.fonts[0].setPalette(9);
				Game.drawPressAnyKey(Game.fonts[0], 120, 386, 17);
			}
			if (Game.step == 9) {
				Game.showMessageBox(true);
				Game.drawMessageBox(Game.graphics, Game.gameType, 10);
				Game.fonts[0].setPalette(6);
				Game.drawPressAnyKey(Game.fonts[0], 120, 393, 33);
			} else if (Game.step == 8) {
				Game.drawHeader(Game.graphics, Game.strings[39]);
				Game.drawQuestion(false);
			} else if (Game.step == 10) {
				if (selection > 1 || selection < 0) {
					selection = 0;
				}
				Game.quietMessage = true;
				if (selection == 0) {
					Game.setMessage("", Game.strings[753]);
				} else {
					Game.setMessage("", Game.strings[754]);
				}
				Game.quietMessage = false;
				Game.drawMessageBox(Game.graphics, Game.gameType, 68);
				int y = 100;
				Game.fonts[0].setPalette(6);
				for (int row = 0; row < 2; row++) {
					if (selection == row) {
						Game.drawButton(120, y, 0, true);
					} else {
						Game.drawButton(120, y, 5, false);
					}
					Game.fonts[0].drawString(Game.graphics, Game.strings[511 + row], 120, y + 5, 17);
					y += 36;
				}
			}
		}
		if (phase == 3) {
			resultActive = false;
			Game.playMode = -1;
			Game.gameType = -1;
			Game.gameIndex = -1;
			Game.difficulty = -1;
			Game.showMessageBox(false);
		}
	}

	/**
	 * Hand-set test result: eases a gauge from 100 to the new value with a matching message, shows
	 * the two hand-set bars, then offers replay (states 8 and 140) or a return to state 6.
	 */
	public static final void updateTestResult(int phase) {
		if (phase == 0) {
			Game.vars = new int[41];
			Game.vars[0] = 0;
			Game.vars[1] = 1;
			// The saved totals are divided by three, the number of levels each hand set plays in
			// dualTestSequence.
			sideScores[0] = Game.getInt(719) / 3;
			sideScores[1] = Game.getInt(725) / 3;
			int historyCount = Game.getByte(716);
			if (!resumeResult) {
				// With eight history entries, bytes shift down one place before the new pair is
				// stored in slot 8; otherwise the count at 716 grows first.
				if (historyCount == 8) {
					for (int index = 0; index < 8; index++) {
						Game.setByte(698 + index, Game.getByte(698 + index + 1));
						Game.setByte(707 + index, Game.getByte(707 + index + 1));
					}
				} else {
					historyCount++;
					Game.setByte(716, historyCount);
				}
				Game.setByte(698 + historyCount, Game.getShort(717) / 3);
				Game.setByte(707 + historyCount, Game.getShort(723) / 3);
			}
			Game.vars[4] = 0;
			for (int side = 0; side < 2; side++) {
				if (Game.vars[4] < sideScores[side]) {
					Game.vars[4] = sideScores[side];
				}
			}
			if (Game.vars[4] > Game.SCORE_SCALE) {
				Game.vars[9] = Game.vars[4] / 120;
			} else {
				Game.vars[4] = Game.SCORE_SCALE;
				Game.vars[9] = 12;
			}
			Game.elapsed = 0;
			Game.nextStep = 0;
			byte latestIndex = Game.getByte(716);
			// Example: stored history bytes 30 and 50 give a target of 100 - 40 = 60, clamped to
			// 0..100.
			targetGauge = 100 - (Game.getByte(698 + latestIndex) + Game.getByte(707 + latestIndex) >> 1);
			shownGauge = 100;
			if (targetGauge < 0) {
				targetGauge = 0;
			}
			if (targetGauge > 100) {
				targetGauge = 100;
			}
			int messageId;
			// Gauge 0 uses message 111, 1..5 use 112, 6..10 use 113, and higher values 114 + g/10
			// - 1, so 47 gives 117 and 100 gives 123.
			if (targetGauge == 0) {
				messageId = 111;
			} else if (targetGauge <= 5) {
				messageId = 112;
			} else if (targetGauge <= 10) {
				messageId = 113;
			} else {
				messageId = 114 + (targetGauge / 10 - 1);
			}
			Game.clearSoftkeys();
			Game.setCenterKeyPos(320, 390);
			Game.setLeftKeyPos(30, 518);
			Game.setRightKeyPos(30, 360);
			Game.setMessage("", Game.strings[messageId]);
			Game.addSoftkey(0, 1);
			Game.addSoftkey(3, 1);
			Game.addSoftkey(0, 0);
			Game.layoutSoftkeys();
			Game.showMessageBox(true);
			if (resumeResult) {
				Game.nextStep = 3;
				resumeResult = false;
			}
		}
		if (phase == 1) {
			Game.step = Game.nextStep;
			switch (Game.step) {
				case 0:
					Game.updateMessageBox();
					if (shownGauge != targetGauge) {
						// Moves by a thirty-second of the gap plus one: from 100 toward 36 the
						// first step is -2 - 1, to 97; near the target the shift gives -1 for
						// negatives, so it lands exactly.
						shownGauge += targetGauge - shownGauge >> 5;
						if (shownGauge < targetGauge) {
							shownGauge++;
							break;
						}
						if (shownGauge > targetGauge) {
							shownGauge--;
						}
						break;
					}
					if ((Game.keysPressed | Game.keysHeld) != 0 && Game.keyLock == 0) {
						Game.nextStep = 1;
						Game.playSound(8);
						Game.keysHeld = 0;
						Game.keysPressed = 0;
						Game.keysReleased = 0;
						Game.keysRepeated = 0;
						Game.lastKey = 0;
						Game.keyTimer = 0;
					}
					break;
				case 1:
					if (Game.elapsed < 3000) {
						Game.elapsed = (int) (Game.elapsed + Game.frameTime);
					}
					Game.vars[0] += Game.vars[1];
					Game.vars[1]++;
					Game.vars[16] += Game.vars[17] * Game.vars[1] / Game.vars[4];
					if (Game.vars[0] < Game.vars[4] && ((Game.keysPressed | Game.keysHeld) == 0 || Game.keyLock != 0)) {
						break;
					}
					Game.vars[16] = Game.vars[17];
					Game.vars[0] = Game.vars[4];
					Game.nextStep = 2;
					Game.playSound(6);
					Game.elapsed = 0;
					Game.keysHeld = 0;
					Game.keysPressed = 0;
					Game.keysReleased = 0;
					Game.keysRepeated = 0;
					Game.lastKey = 0;
					Game.keyTimer = 0;
					break;
				case 2:
					if ((Game.keysPressed | Game.keysHeld) != 0 && Game.keyLock == 0) {
						Game.clearSoftkeys();
						Game.setCenterKeyPos(320, 390);
						Game.setLeftKeyPos(30, 518);
						Game.setRightKeyPos(30, 360);
						Game.addSoftkey(0, 1);
						Game.addSoftkey(3, 1);
						Game.addSoftkey(0, 0);
						Game.layoutSoftkeys();
						Game.showMessageBox(true);
						Game.messageScroll = 0;
						Game.nextStep = 3;
						Game.keysHeld = 0;
						Game.keysPressed = 0;
						Game.keysReleased = 0;
						Game.keysRepeated = 0;
						Game.lastKey = 0;
						Game.keyTimer = 0;
					}
					break;
				case 3:
					Game.updateMessageBox();
					if ((Game.keysPressed & 0x4004) != 0 && selection == 1) {
						selection = 0;
						Game.playSound(1);
					}
					if ((Game.keysPressed & 0x20100) != 0 && selection == 0) {
						selection = 1;
						Game.playSound(1);
					}
					if ((Game.keysPressed & 0x40020) != 0) {
						if (selection == 0) {
							Game.pushState(8, false);
							Game.pushState(140, false);
						} else {
							Game.pushState(6, true);
						}
						Game.nextState();
					}
					break;
				default:
					break;
			}
		}
		if (phase == 2) {
			// Paint resets the type to 0 every frame, so the theme colours and the gauge's
			// categoryColors lookup use type 0.
			Game.gameType = 0;
			updateThemeColors();
			Game.drawHeader(Game.graphics, Game.strings[89]);
			if (Game.step == 0) {
				drawGauge();
			} else if (Game.step != 1 && Game.step != 2) {
				if (Game.step == 3) {
					if (selection > 1 || selection < 0) {
						selection = 0;
					}
					Game.quietMessage = true;
					if (selection == 0) {
						Game.setMessage("", Game.strings[753]);
					} else {
						Game.setMessage("", Game.strings[754]);
					}
					Game.quietMessage = false;
					int y = 100;
					Game.drawMessageBox(Game.graphics, Game.gameType, 63);
					Game.fonts[0].setPalette(6);
					for (int row = 0; row < 2; row++) {
						if (selection == row) {
							Game.drawButton(120, y, 0, true);
						} else {
							Game.drawButton(120, y, 5, false);
						}
						Game.fonts[0].drawString(Game.graphics, Game.strings[511 + row], 120, y + 5, 17);
						y += 36;
					}
				}
			} else {
				Game.drawChartAxes(51, 332, 209, Game.SCORE_SCALE / Game.vars[9], false, true, 0, 5, 10, 41, false, -1, 1, "", "");
				for (int side = 0; side < 2; side++) {
					Game.vars[5] = Game.vars[0] > sideScores[side] ? sideScores[side] : Game.vars[0];
					Game.graphics.setColor(sideColors[side]);
					Game.vars[8] = Game.vars[5] / Game.vars[9];
					Game.vars[6] = 53 + 43 * side;
					Game.vars[7] = 333 - Game.vars[8];
					Game.graphics.fillRect(Game.vars[6], Game.vars[7], 41, Game.vars[8]);
					Game.graphics.setColor(0);
					Game.graphics.drawRect(Game.vars[6], Game.vars[7], 41, Game.vars[8]);
					Game.graphics.setColor(sideLabelColors[side]);
					Game.graphics.fillRect(Game.vars[6], Game.vars[7] - 9 - 2 - 1, 41, 11);
					Game.graphics.setColor(0);
					Game.graphics.drawRect(Game.vars[6], Game.vars[7] - 9 - 2 - 1, 41, 11);
					Game.fonts[0].setPalette(6);
					Game.fonts[0].drawNumber(Game.graphics, Game.vars[5], Game.vars[6] + 20, Game.vars[7] - 1, 33);
					Game.sprites[0].paintFrame(Game.graphics, 15 + side, Game.vars[6] + 20 - 19, 336, 0, 0, 0);
				}
				Game.drawPressAnyKey(Game.fonts[0], 120, 399, 33);
			}
		}
		if (phase == 3) {
			Game.playMode = -1;
			Game.gameType = -1;
			Game.gameIndex = -1;
			Game.difficulty = -1;
			Game.showMessageBox(false);
		}
	}

	/**
	 * Draws the large gauge with the displayed value; once it reaches the target a face appears,
	 * frame target/34, so 0..33, 34..67 and 68..100 select frames 0, 1 and 2.
	 */
	static final void drawGauge() {
		Game.sprites[3].paintFrame(Game.graphics, 3, 120, 160, 0, 0, 0);
		drawThermometer(Game.sprites[4], 55, 224, shownGauge, true);
		Game.fonts[0].setPalette(6);
		Game.fonts[0].drawString(Game.graphics, Game.strings[92], 75, 83, 20);
		if (shownGauge == targetGauge) {
			int face = 0 + targetGauge / 34;
			Game.sprites[3].paintFrame(Game.graphics, face, 190, 159, 0, 0, 0);
		}
		Game.fonts[4].setPalette(1);
		Game.fonts[4].drawString(Game.graphics, new StringBuffer().append("").append(shownGauge).toString(), 130, 117, 3);
		Game.drawMessageBox(Game.graphics, Game.gameType, 63);
		if (shownGauge == targetGauge) {
			Game.drawPressAnyKey(Game.fonts[0], 120, 399, 33);
		}
	}

	/**
	 * Draws the thermometer empty, then repaints the full frame clipped to the filled part from
	 * the bottom, restoring the caller's clip afterwards.
	 */
	static final void drawThermometer(Sprite sprite, int x, int y, int value, boolean large) {
		if (value > 100) {
			value = 100;
		}
		int emptyFrame;
		int fullFrame;
		int height;
		int top;
		if (large) {
			emptyFrame = 0;
			fullFrame = 1;
			height = 122;
			top = -115;
		} else {
			emptyFrame = 2;
			fullFrame = 3;
			height = 38;
			top = -31;
		}
		Game.graphics.setColor(16711680);
		sprite.paintFrame(Game.graphics, emptyFrame, x, y, 0, 0, 0);
		if (value > 0) {
			int clipX = Game.graphics.getClipX();
			int clipY = Game.graphics.getClipY();
			int clipWidth = Game.graphics.getClipWidth();
			int clipHeight = Game.graphics.getClipHeight();
			// Example: large gauge (height 122) at 75 leaves 122*25/100 = 30 pixels empty, so the
			// clip starts 30 pixels below the top and is 92 tall.
			int empty = height * (100 - value) / 100;
			Game.graphics.setClip(x - 6, y + top + empty, 14, height - empty);
			sprite.paintFrame(Game.graphics, fullFrame, x, y, 0, 0, 0);
			Game.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		}
		if (large) {
			int color = Game.categoryColors[Game.gameType];
			for (int mark = 20; mark <= 100; mark += 20) {
				Game.fonts[0].setPalette(mark == 100 ? 0 : 6);
				// Scale marks at 20..100: y = 224 - mark*115/100, so 60 sits at 155; 100 uses
				// palette 0.
				int markY = 224 - mark * (height - 7) / 100 + 0;
				BoxPainter.fillBox(Game.graphics, color, 17, markY - 8, 32, 16, true);
				Game.fonts[0].drawString(Game.graphics, new StringBuffer().append("").append(mark).toString(), 33, markY, 3);
			}
		} else {
			Game.fonts[0].setPalette(value == 100 ? 0 : 8);
			Game.fonts[0].drawString(Game.graphics, new StringBuffer().append("").append(value).toString(), x, y - height / 2, 3);
		}
	}

	/**
	 * Steps and paints the ten fireworks: at most one finished particle is relaunched per call,
	 * and only after more than four calls since the last launch.
	 */
	static final void updateFireworks() {
		// Launch x is (0..1800)>>2 + 151, giving 151..601; launch y is (0..64)>>1 + 33, giving
		// 33..65. One launch in four passes true to launch.
		int launchX = ((Game.random.nextInt() & 0x7fffffff) % 1801 + 0 >> 2) + 150 + 1;
		int launchY = ((Game.random.nextInt() & 0x7fffffff) % 65 + 0 >> 1) + 32 + 1;
		fireworkDelay++;
		for (int index = 0; index < 10; index++) {
			if (fireworks[index].done && fireworkDelay > 4) {
				fireworks[index].launch(launchX, launchY, (Game.random.nextInt() & 0x7fffffff) % 4 + 0 == 0);
				fireworkDelay = 0;
			}
			fireworks[index].step();
		}
		Game.graphics.setClip(0, 0, 240, 400);
		// Every seventh call the particle frames are recoloured and one random number is drawn.
		if (++Game.vars[39] > 6) {
			Game.vars[39] = 0;
			Game.random.nextInt();
			for (int index = 0; index < 10; index++) {
				Game.sprites[1].recolorFrame(index, 0, true);
			}
		}
		for (int index = 0; index < 10; index++) {
			fireworks[index].paint(Game.graphics);
		}
	}

	/**
	 * First-run result: sets every category to the first-run score and adds a history record, then
	 * animates the badge from 0 to that score. A rank-up screen follows if the score earns a rank,
	 * then the bars; phase 3 fixes the overall score and sets save byte 812.
	 */
	public static final void updateFirstRunResult(int phase) {
		if (phase == 0) {
			resultFirstPaint = true;
			Game.gameType = 0;
			if (Game.themeSprites == null) {
				Game.themeSprites = new Sprite[1];
			}
			Game.gradientTop = 12254207;
			Game.gradientBottom = 3187197;
			Game.vars = new int[41];
			Game.texts = new String[5];
			Game.vars[0] = 0;
			Game.vars[1] = 1;
			Game.nextStep = 4;
			Game.vars[2] = 0;
			Game.vars[3] = 0;
			Game.vars[4] = 0;
			for (int category = 0; category < 5; category++) {
				if (Game.vars[4] < Game.categoryScores[category]) {
					Game.vars[4] = Game.categoryScores[category];
				}
			}
			if (Game.vars[4] > Game.SCORE_SCALE) {
				Game.vars[9] = Game.vars[4] / 120;
			} else {
				Game.vars[4] = Game.SCORE_SCALE;
				Game.vars[9] = 12;
			}
			Game.texts[0] = Game.strings[69];
			Game.texts[1] = Game.strings[70];
			Game.texts[2] = Game.strings[71];
			Game.texts[3] = Game.strings[72];
			Game.texts[4] = Game.strings[73];
			// Example: 60 first-run points give 8*60/15 = 32 for each category.
			initialScore = 8 * Game.firstRunPoints / 15;
			for (int category = 0; category < 5; category++) {
				Game.saveData[632 + category] = (byte) initialScore;
			}
			if (Game.saveData[686] < 8) {
				Game.saveData[686]++;
			} else {
				System.arraycopy(Game.saveData, 644, Game.saveData, 638, 42);
			}
			Game.saveData[632 + Game.saveData[686] * 6 + 0] = Game.saveData[632];
			Game.saveData[632 + Game.saveData[686] * 6 + 1] = Game.saveData[633];
			Game.saveData[632 + Game.saveData[686] * 6 + 2] = Game.saveData[634];
			Game.saveData[632 + Game.saveData[686] * 6 + 3] = Game.saveData[635];
			Game.saveData[632 + Game.saveData[686] * 6 + 4] = Game.saveData[636];
			Game.saveData[632 + Game.saveData[686] * 6 + 5] = 0;
			Game.vars[17] = 0;
			Game.vars[18] = 0;
			for (int category = 0; category < 5; category++) {
				Game.vars[18] += Game.saveData[632 + category];
				Game.vars[17] += Game.categoryScores[category];
			}
			Game.vars[16] = 0;
			Game.vars[10] = 0;
			Game.vars[14] = 0;
			Game.vars[13] = initialScore;
			fireworks = new Particle[10];
			Game.vars[39] = 0;
			for (int index = 0; index < 10; index++) {
				Game.sprites[1].recolorFrame(index, 0, true);
				fireworks[index] = new Particle(index % 4, index);
			}
			resultPresses = 0;
		}
		if (phase == 1) {
			Game.step = Game.nextStep;
			switch (Game.step) {
				case 0:
					Game.vars[0] += Game.vars[1];
					Game.vars[1]++;
					Game.vars[16] += Game.vars[17] * Game.vars[1] / Game.vars[4];
					if (Game.vars[16] < Game.vars[17] && Game.vars[0] < Game.vars[4] && ((Game.keysPressed | Game.keysHeld) == 0 || Game.keyLock != 0)) {
						break;
					}
					Game.vars[16] = Game.vars[17];
					Game.vars[0] = Game.vars[4];
					Game.nextStep = 1;
					Game.playSound(6);
					Game.keysHeld = 0;
					Game.keysPressed = 0;
					Game.keysReleased = 0;
					Game.keysRepeated = 0;
					Game.lastKey = 0;
					Game.keyTimer = 0;
					break;
				case 1:
					if ((Game.keysPressed | Game.keysHeld) != 0 && Game.keyLock == 0) {
						Game.messageScroll = 0;
						Game.nextState();
						Game.keysHeld = 0;
						Game.keysPressed = 0;
						Game.keysReleased = 0;
						Game.keysRepeated = 0;
						Game.lastKey = 0;
						Game.keyTimer = 0;
					}
					break;
				case 3:
					if (Game.vars[10] <= 10 && ((Game.keysPressed | Game.keysHeld) == 0 || Game.keyLock != 0)) {
						Game.vars[10]++;
						break;
					}
					Game.elapsed = 0;
					Game.vars[10] = 0;
					Game.keysHeld = 0;
					Game.keysPressed = 0;
					Game.keysReleased = 0;
					Game.keysRepeated = 0;
					Game.lastKey = 0;
					Game.keyTimer = 0;
					break;
				case 4:
					if ((Game.keysPressed | Game.keysHeld) != 0 && Game.keyLock == 0 && Game.vars[14] + Game.vars[15] == Game.vars[13]) {
						// A score below 4 has rank -1, so the bar chart follows directly;
						// otherwise the rank screen with message 128 comes first.
						if ((Game.vars[13] + 1) / 5 - 1 < 0) {
							Game.nextStep = 0;
						} else {
							Game.nextStep = 5;
							Game.clearSoftkeys();
							Game.setCenterKeyPos(320, 390);
							Game.setMessage("", Game.strings[128]);
							Game.setLeftKeyPos(0, 360);
							Game.setRightKeyPos(30, 360);
							Game.addSoftkey(3, 1);
							Game.addSoftkey(0, 0);
							Game.layoutSoftkeys();
						}
						Game.keysHeld = 0;
						Game.keysPressed = 0;
						Game.keysReleased = 0;
						Game.keysRepeated = 0;
						Game.lastKey = 0;
						Game.keyTimer = 0;
						Game.setSoftkeys(-5, -3);
					} else if (Game.vars[14] + Game.vars[15] == Game.vars[13] && Game.vars[10] == 50) {
						Game.vars[15] = Game.vars[13] - Game.vars[14];
						Game.vars[10] = -1;
					} else if (Game.vars[14] + Game.vars[15] != Game.vars[13]) {
						Game.vars[15] = (Game.vars[13] - Game.vars[14]) * Game.elapsed / 3000;
						Game.elapsed = (int) (Game.elapsed + Game.frameTime);
						if (Game.elapsed > 3000) {
							Game.elapsed = 3000;
						}
						if (Game.vars[14] + Game.vars[15] == Game.vars[13]) {
							Game.vars[10] = 0;
						}
					}
					Game.vars[10]++;
					break;
				case 5:
					if (resultPresses >= 2) {
						Game.updateMessageBox();
					}
					if ((Game.keysPressed | Game.keysHeld) != 0 && Game.keyLock == 0) {
						resultPresses++;
						if (resultPresses == 3) {
							// On the third press the message shows string 644 with %1 replaced by
							// the score, capped at 100.
							Game.setMessage("", Game.replace(Game.strings[644], "%1",
									new StringBuffer().append("")
									.append(Game.vars[14] + Game.vars[15] > 100 ? 100 : Game.vars[14] + Game.vars[15]).toString()));
							Game.nextStep = 6;
						}
						Game.keysHeld = 0;
						Game.keysPressed = 0;
						Game.keysReleased = 0;
						Game.keysRepeated = 0;
						Game.lastKey = 0;
						Game.keyTimer = 0;
					}
					break;
				case 6:
					if ((Game.keysPressed | Game.keysHeld) != 0 && Game.keyLock == 0) {
						Game.nextStep = 0;
						Game.keysHeld = 0;
						Game.keysPressed = 0;
						Game.keysReleased = 0;
						Game.keysRepeated = 0;
						Game.lastKey = 0;
						Game.keyTimer = 0;
					}
					break;
				default:
					break;
			}
		}
		if (phase == 2) {
			String title = Game.step < 4 ? Game.strings[89] : Game.strings[91];
			if (Game.step == 5) {
				title = Game.strings[510];
				if (resultPresses == 0 && Game.frameCounter % 20 < 10) {
					title = "";
				}
			}
			Game.drawHeader(Game.graphics, title);
			if (Game.step != 5 && Game.step != 6) {
				if (Game.step <= 1) {
					Game.drawChartAxes(21, 332, 209, Game.SCORE_SCALE / Game.vars[9], false, true, 0, 5, 10, 41, false, -1, 1, "", "");
					for (int category = 0; category < 5; category++) {
						Game.vars[5] = Game.vars[0] > Game.categoryScores[category] ? Game.categoryScores[category] : Game.vars[0];
						Game.graphics.setColor(chartColors[category << 1]);
						Game.vars[8] = Game.vars[5] / Game.vars[9];
						Game.vars[6] = 23 + 43 * category;
						Game.vars[7] = 333 - Game.vars[8];
						Game.graphics.fillRect(Game.vars[6], Game.vars[7], 41, Game.vars[8]);
						Game.graphics.setColor(0);
						Game.graphics.drawRect(Game.vars[6], Game.vars[7], 41, Game.vars[8]);
						Game.graphics.setColor(chartColors[(category << 1) + 1]);
						Game.graphics.fillRect(Game.vars[6], Game.vars[7] - 9 - 2 - 1, 41, 11);
						Game.graphics.setColor(0);
						Game.graphics.drawRect(Game.vars[6], Game.vars[7] - 9 - 2 - 1, 41, 11);
						Game.fonts[0].setPalette(6);
						Game.fonts[0].drawNumber(Game.graphics, Game.vars[5], Game.vars[6] + 20, Game.vars[7] - 1, 33);
						Game.sprites[0].paintFrame(Game.graphics, 9 + category, Game.vars[6] + 20 - 19, 336, 0, 0, 0);
					}
					Game.fonts[0].setPalette(6);
					Game.drawPressAnyKey(Game.fonts[0], 120, 399, 33);
					Game.fonts[3].setPalette(4);
					Game.fonts[3].drawString(Game.graphics, Game.strings[37], 120, 50, 17);
					Game.fonts[3].setPalette(5);
					Game.fonts[3].drawNumber(Game.graphics, Game.vars[16], 120, 66, 17);
				} else if (Game.step >= 3 && Game.step <= 4) {
					Game.fonts[0].setPalette(6);
					Game.graphics.setClip(0, 0, 240, 400);
					drawBadges(Game.step >= 3 && Game.step < 5, Game.step >= 4);
					if (Game.step != 7 && Game.vars[14] + Game.vars[15] == Game.vars[13]) {
						Game.fonts[0].setPalette(6);
						Game.drawPressAnyKey(Game.fonts[0], 120, 399, 33);
					}
					if (Game.step == 5 && Game.vars[14] / 5 < Game.vars[13] / 5 && Game.vars[13] > 4) {
						int launchX = ((Game.random.nextInt() & 0x7fffffff) % 1801 + 0 >> 2) + 150 + 1;
						int launchY = ((Game.random.nextInt() & 0x7fffffff) % 65 + 0 >> 1) + 32 + 1;
						fireworkDelay++;
						for (int index = 0; index < 10; index++) {
							if (fireworks[index].done && fireworkDelay > 4) {
								fireworks[index].launch(launchX, launchY, (Game.random.nextInt() & 0x7fffffff) % 4 + 0 == 0);
								fireworkDelay = 0;
							}
							fireworks[index].step();
						}
						Game.graphics.setClip(0, 0, 240, 400);
						if (++Game.vars[39] > 6) {
							Game.vars[39] = 0;
							Game.random.nextInt();
							for (int index = 0; index < 10; index++) {
								Game.sprites[1].recolorFrame(index, 0, true);
							}
						}
						for (int index = 0; index < 10; index++) {
							fireworks[index].paint(Game.graphics);
						}
					}
				}
			} else {
				drawBadges(true, true);
				if (resultPresses >= 2) {
					Game.drawMessageBox(Game.graphics, Game.gameType, 63);
				}
				if (resultFirstPaint) {
					resultFirstPaint = false;
				}
				int rank = (Game.vars[13] + 1) / 5 - 1;
				if (rank < 0) {
					rank = 0;
				}
				if (resultPresses > 0) {
					Game.fonts[17].paintFrame(Game.graphics, rank, 120, 160, 0, 0, 0);
					Game.fonts[0].setPalette(6);
					Game.fonts[0].drawWrappedAligned(Game.graphics, Game.strings[489 + rank], 120, 204, 218, 2 * (9 + Game.fonts[0].fontHeight), 0, true, 17);
				}
				updateFireworks();
			}
			if (Game.step == 5 || Game.step == 6) {
				if (resultPresses >= 2) {
					Game.drawMessageBox(Game.graphics, Game.gameType, 63);
				}
				Game.fonts[0].setPalette(6);
				Game.drawPressAnyKey(Game.fonts[0], 120, 399, 33);
			}
		}
		if (phase == 3) {
			// The overall byte of the newest record gets the first-run score, and byte 812 becomes
			// 1, the value the main menu and options test to offer their full rows.
			Game.saveData[632 + Game.saveData[686] * 6 + 5] = (byte) initialScore;
			Game.setByte(812, 1);
			Game.playMode = -1;
			Game.gameType = -1;
			Game.gameIndex = -1;
			Game.difficulty = -1;
			Game.showMessageBox(false);
		}
	}

	/**
	 * Sets up a full-width gradient, x from 0 to 240.
	 */
	static final void setupGradient(int topColor, int bottomColor, int top, int bottom, int step) {
		initGradient(topColor, bottomColor, 0, 240, top, bottom, step);
	}

	/**
	 * Splits both colours into 8.8 fixed-point channels and computes per-band decrements. Equal
	 * top and bottom leave the previous state untouched, and a step of 0 becomes 1.
	 */
	static final void initGradient(int topColor, int bottomColor, int left, int right, int top, int bottom, int step) {
		if (top != bottom) {
			gradRed = (topColor & 0xff0000) >> 8;
			gradGreen = topColor & 0xff00;
			gradBlue = (topColor & 0xff) << 8;
			gradEndRed = (bottomColor & 0xff0000) >> 8;
			gradEndGreen = bottomColor & 0xff00;
			gradEndBlue = (bottomColor & 0xff) << 8;
			gradStep = step == 0 ? 1 : step;
			gradLeft = left;
			gradRight = right;
			gradTop = top;
			gradBottom = bottom;
			// Example: red 200 to 40 over rows 0..400 in 6-row bands gives 66 bands and a
			// decrement of 40960/66 = 620, ending near 10280, which is 40 after >>8.
			gradSteps = (gradBottom - gradTop) / gradStep;
			gradDeltaRed = (gradRed - gradEndRed) / gradSteps;
			gradDeltaGreen = (gradGreen - gradEndGreen) / gradSteps;
			gradDeltaBlue = (gradBlue - gradEndBlue) / gradSteps;
		}
	}

	static final void drawBand(int color, int top, int bottom, boolean outline) {
		drawBandRange(color, 0, 240, top, bottom, outline);
	}

	/**
	 * Fills the band and draws lines of the same colour two pixels above and one below it; outline
	 * adds black lines at top-1 and at bottom.
	 */
	static final void drawBandRange(int color, int left, int right, int top, int bottom, boolean outline) {
		Game.graphics.setColor(color);
		Game.graphics.fillRect(left, top, right - left, bottom - top);
		Game.graphics.drawLine(left, top - 2, right, top - 2);
		Game.graphics.drawLine(left, bottom + 1, right, bottom + 1);
		if (outline) {
			Game.graphics.setColor(0);
			Game.graphics.drawLine(left, top - 1, right, top - 1);
			Game.graphics.drawLine(left, bottom, right, bottom);
		}
	}

	/**
	 * Paints horizontal bands of gradStep rows, taking each band's colour from the fixed-point
	 * channels >>8 and subtracting the per-band decrements. Drawing is limited by the caller's
	 * clip.
	 */
	static final void fillGradient(Graphics graphics, int topColor, int bottomColor, int top, int bottom, int step) {
		setupGradient(topColor, bottomColor, top, bottom, step);
		int red = gradRed;
		int green = gradGreen;
		int blue = gradBlue;
		int y = gradTop;
		while (y < gradBottom) {
			graphics.setColor(red >> 8, green >> 8, blue >> 8);
			graphics.fillRect(gradLeft, y, gradRight - gradLeft, gradStep);
			y += gradStep;
			red -= gradDeltaRed;
			green -= gradDeltaGreen;
			blue -= gradDeltaBlue;
		}
	}

	/**
	 * Startup prompt: shows string 211 for five seconds, then a two-button question. Up or down
	 * key bits flip the choice, and 0x40020 or the right softkey confirms.
	 */
	public static final void updatePrompt(int phase) {
		if (phase == 0) {
			Game.vars = new int[1];
			promptChoice = 0;
			Game.choice = 0;
			if (promptTextId == 213) {
				Game.choice = 1;
			}
			promptTimer = 0;
			promptPhase = 0;
		}
		if (phase == 1) {
			if (promptPhase == 0) {
				promptTimer = (int) (promptTimer + Game.frameTime);
				if (promptTimer > 5000) {
					promptPhase = 1;
					Sprite.wrapCached = false;
					Game.setSoftkeys(-5, -5);
				}
			} else {
				Game.pollSoftkeys();
				// Key bits 0x20100 or 0x4004 toggle the choice between 0 and 1.
				if (Game.softkeyPressed != 2 && (Game.keysPressed & 0x40020) == 0) {
					if ((Game.keysPressed & 0x20100) != 0 || (Game.keysPressed & 0x4004) != 0) {
						Game.choice = (Game.choice + 1) % 2;
					}
				} else {
					if (Game.choice == 1) {
						promptChoice = 1;
					} else {
						promptChoice = 0;
					}
					Game.nextState();
				}
			}
		}
		if (phase == 2) {
			Game.graphics.setClip(0, 0, 240, 400);
			Game.graphics.setColor(0);
			Game.graphics.fillRect(0, 0, 240, 400);
			if (promptPhase == 0) {
				Game.fillBackground(Game.gameType, 151, 249);
				Game.fonts[0].setPalette(6);
				Game.fonts[0].drawWrapped(Game.graphics, Game.strings[211], 120, 200, 210, 98, 0, true);
			} else {
				Game.fillBackground(Game.gameType, 164, 266);
				Game.fonts[0].setPalette(6);
				Game.fonts[0].drawWrapped(Game.graphics, Game.strings[promptTextId], 120, 182, 240, 50, 0, true);
				Game.graphics.setColor(11250603);
				Game.fonts[0].setPalette(6);
				Game.drawButton(120, 200, Game.choice == 0 ? 0 : 5, Game.choice == 0);
				Game.fonts[0].drawString(Game.graphics, Game.strings[yesTextId], 120, 203, 17);
				Game.drawButton(120, 238, Game.choice == 1 ? 0 : 5, Game.choice == 1);
				Game.fonts[0].drawString(Game.graphics, Game.strings[noTextId], 120, 241, 17);
				Game.paintSoftkeys();
			}
		}
		if (phase == 3) {
			Game.setSoftkeys(-5, -5);
		}
	}

	/**
	 * Help browser: a topic row (5 categories plus the two hand sets) and a game row within it,
	 * each paged with left and right while up and down switch focus. From pause it opens on the
	 * current game and draws over the dimmed scene.
	 */
	public static final void updateHelp(int phase) {
		if (phase == 0) {
			helpTexts = new String[59];
			helpState = new int[5];
			Game.setSoftkeys(-2, -5);
			if (!pausedInGame) {
				helpState[0] = helpState[1] = 0;
			} else if (Game.handMode == 1) {
				helpState[0] = 5;
				if (Game.gameType == 0) {
					helpState[1] = 0;
				}
				if (Game.gameType == 3) {
					if (Game.gameIndex == 0) {
						helpState[1] = 1;
					} else {
						helpState[1] = 2;
					}
				}
			} else if (Game.handMode == 2) {
				helpState[0] = 6;
				if (Game.gameType == 1) {
					helpState[1] = 1;
				} else if (Game.gameType == 4) {
					helpState[1] = 0;
				} else if (Game.gameType == 0) {
					helpState[1] = 2;
				}
			} else {
				helpState[0] = Game.gameType;
				helpState[1] = Game.gameIndex;
			}
			helpTexts[0] = Game.strings[63];
			helpTexts[1] = Game.strings[64];
			helpTexts[2] = Game.strings[65];
			helpTexts[3] = Game.strings[66];
			helpTexts[4] = Game.strings[67];
			helpTexts[5] = Game.strings[622];
			helpTexts[6] = Game.strings[623];
			for (int index = 0; index < 20; index++) {
				helpTexts[7 + index] = Game.strings[0 + index];
				helpTexts[33 + index] = new StringBuffer().append(Game.strings[163 + index]).append("||").append(Game.strings[188 + index]).toString();
			}
			// Names of the six hand-set levels: string level-15 for 15, 27, 30, 33, 22 and 18.
			helpTexts[27] = Game.strings[0];
			helpTexts[28] = Game.strings[12];
			helpTexts[29] = Game.strings[15];
			helpTexts[30] = Game.strings[18];
			helpTexts[31] = Game.strings[7];
			helpTexts[32] = Game.strings[3];
			helpTexts[53] = new StringBuffer().append(Game.strings[705]).append("||").append(Game.strings[188]).toString();
			helpTexts[54] = new StringBuffer().append(Game.strings[703]).append("||").append(Game.strings[200]).toString();
			helpTexts[55] = new StringBuffer().append(Game.strings[704]).append("||").append(Game.strings[203]).toString();
			helpTexts[56] = new StringBuffer().append(Game.strings[181]).append("||").append(Game.strings[206]).toString();
			helpTexts[57] = new StringBuffer().append(Game.strings[170]).append("||").append(Game.strings[195]).toString();
			helpTexts[58] = new StringBuffer().append(Game.strings[166]).append("||").append(Game.strings[191]).toString();
			Game.fonts[0].setPalette(6);
			Game.fonts[0].measure(helpTexts[0 + helpState[0]]);
			helpState[4] = Sprite.measuredWidth;
		}
		if (phase == 1) {
			Game.pollSoftkeys();
			if ((Game.keysPressed | Game.keysHeld) != 0 && !pausedInGame) {
				Sprite.wrapCached = false;
				int sound = 2;
				if ((Game.keysPressed & 0x8010) != 0) {
					sound = 1;
					if (Game.helpFocus == 0) {
						helpState[1] = 0;
						// Topics wrap over 0..6 and reset the game to 0; games wrap over 0..3 for
						// categories and 0..2 for the hand-set topics.
						if (--helpState[0] < 0) {
							helpState[0] = 6;
						}
					} else if (helpState[0] != 5 && helpState[0] != 6) {
						if (--helpState[1] < 0) {
							helpState[1] = 3;
						}
					} else if (--helpState[1] < 0) {
						helpState[1] = 2;
					}
					helpState[2] = 0;
					helpTextVisible = true;
				} else if ((Game.keysPressed & 0x10040) != 0) {
					sound = 1;
					if (Game.helpFocus == 0) {
						helpState[1] = 0;
						if (++helpState[0] >= 7) {
							helpState[0] = 0;
						}
					} else if (helpState[0] != 5 && helpState[0] != 6) {
						if (++helpState[1] >= 4) {
							helpState[1] = 0;
						}
					} else if (++helpState[1] >= 3) {
						helpState[1] = 0;
					}
					helpState[2] = 0;
					helpTextVisible = true;
				} else if ((Game.keysPressed & 0x4004) != 0) {
					sound = 1;
					if (--Game.helpFocus < 0) {
						Game.helpFocus = 1;
					}
				} else if ((Game.keysPressed & 0x20100) != 0) {
					sound = 1;
					if (++Game.helpFocus >= 2) {
						Game.helpFocus = 0;
					}
				}
				// A 200 ms pause precedes the navigation sound, unless a softkey was pressed.
				if (Game.softkeyPressed == 0 && sound == 1) {
					try {
						Thread.sleep(200L);
					} catch (InterruptedException ex) {}
					Game.playSound(sound);
				}
				Game.fonts[0].setPalette(6);
				Game.fonts[0].measure(helpTexts[0 + helpState[0]]);
				helpState[4] = Sprite.measuredWidth;
			}
			if (Game.softkeyPressed == 1) {
				if (!pausedInGame) {
					Game.nextStep = 0;
					Game.helpFocus = 0;
				}
				Game.popState();
				Game.setSoftkeys(-5, -3);
			}
		}
		if (phase == 2) {
			if (pausedInGame) {
				// Under pause the level's state sits two ring slots above, past the pause state.
				Game.drawHeader(Game.graphics, Game.strings[0 + Game.stateStack[(Game.stackIndex + 2) % 32] - 15]);
				Game.drawGameScene();
				Game.drawGameOverlay();
				Game.dimArea(0, 75, 240, 280);
			} else {
				if (helpTextVisible) {
					Game.fillBackground(Game.gameType, 0, 400);
				} else {
					Game.prepareGradient(4355327, 4553983, 90, 175, 43, 65, 2);
					Game.paintGradient();
				}
				Game.drawBackground(0, false);
			}
			int y = 61;
			if (!pausedInGame) {
				Game.fonts[0].setPalette(6);
				Game.fonts[0].drawString(Game.graphics, Game.strings[35], 120, 8, 17);
				Game.fonts[0].setPalette(6);
				if (Game.language == 7) {
					Game.fonts[0].drawString(Game.graphics, helpTexts[0 + helpState[0]], 212, 61, 17);
				} else {
					Game.fonts[0].drawString(Game.graphics, helpTexts[0 + helpState[0]], 120, 61, 17);
				}
				Game.fonts[10].setPalette(0);
				if (Game.helpFocus == 0) {
					if (Game.language == 7) {
						Game.drawArrow(Game.fonts[10], 3, 227 - helpState[4] - 2 - 15, 65, -1, 0, 8);
					} else {
						Game.drawArrow(Game.fonts[10], 3, 50, 65, -1, 0, 8);
					}
					Game.drawArrow(Game.fonts[10], 2, 190, 65, 1, 0, 8);
				}
				if (Game.language == 7) {
					Game.fonts[0].drawString(Game.graphics, Game.strings[75], -7, 61, 17);
				} else {
					Game.fonts[0].setPalette(4);
					Game.fonts[0].drawString(Game.graphics, Game.strings[75], 120, 41, 17);
				}
				y += 13;
				Game.fonts[0].setPalette(6);
				y += 10;
				// Offset 4t+g for topics below 5, 20+3(t-5)+g for the hand-set topics, as laid out
				// in helpTexts.
				Game.fonts[0].drawString(Game.graphics, helpTexts[7 + (helpState[0] < 5 ? 4 * helpState[0] : 20 + 3 * (helpState[0] - 5)) + helpState[1]], 120, 134, 17);
				if (Game.helpFocus == 1) {
					Game.drawArrow(Game.fonts[10], 3, 50, 138, -1, 0, 8);
					Game.drawArrow(Game.fonts[10], 2, 190, 138, 1, 0, 8);
				}
				Game.fonts[0].setPalette(4);
				Game.fonts[0].drawString(Game.graphics, Game.strings[74], 120, 114, 17);
				Game.accentColor = 16089387;
				Game.panelColor = 6858447;
			} else {
				y += 13;
			}
			if (helpTextVisible) {
				Game.fonts[0].setPalette(6);
				y += 13;
				Game.fonts[0].setPalette(6);
				if (Game.fonts[0]
						.drawWrapped(Game.graphics, helpTexts[33 + (helpState[0] < 5 ? 4 * helpState[0] : 20 + 3 * (helpState[0] - 5)) + helpState[1]], 120,
						200 + (pausedInGame ? 2 : (y - 0) / 2 + 0), pausedInGame ? 198 : 216, pausedInGame ? 195 : 400 - y + 0, helpState[2], true) > 0) {
					helpState[2]++;
				} else {
					helpState[2] = 0;
				}
				helpTextVisible = true;
			}
			Game.paintSoftkeys();
		}
		if (phase == 3) {
			helpTexts = null;
			helpState = null;
			helpTextVisible = true;
		}
	}

	/**
	 * Records browser: picks a category and a game with the same focus scheme as help, and lists
	 * the stored record for each of the three difficulties.
	 */
	public static final void updateRecords(int phase) {
		if (phase == 0) {
			recordTexts = new String[25];
			recordState = new int[14];
			Game.setSoftkeys(-2, -5);
			Game.clearSoftkeys();
			Game.setCenterKeyPos(320, 390);
			Game.setLeftKeyPos(30, 518);
			Game.setRightKeyPos(30, 360);
			Game.setMessage("", Game.strings[77]);
			Game.addSoftkey(0, 1);
			Game.addSoftkey(3, 1);
			Game.addSoftkey(0, 0);
			Game.layoutSoftkeys();
			Game.showMessageBox(true);
			recordState[0] = recordState[1] = 0;
			recordTexts[0] = Game.strings[63];
			recordTexts[1] = Game.strings[64];
			recordTexts[2] = Game.strings[65];
			recordTexts[3] = Game.strings[66];
			recordTexts[4] = Game.strings[67];
			for (int index = 0; index < 20; index++) {
				recordTexts[5 + index] = Game.strings[0 + index];
			}
			Game.fonts[0].measure(recordTexts[0 + recordState[0]]);
			recordState[4] = Sprite.measuredWidth + 22;
		}
		if (phase == 1) {
			if (!pausedInGame) {
				Game.updateMessageBox();
			}
			Game.pollSoftkeys();
			if (Game.softkeyPressed == 1) {
				if (!pausedInGame) {
					Game.nextStep = 0;
				}
				Game.popState();
			}
			if ((Game.keysPressed | Game.keysHeld) != 0) {
				int sound = 2;
				if ((Game.keysPressed & 0x8010) != 0) {
					sound = 1;
					if (Game.recordFocus == 0) {
						recordState[1] = 0;
						// Categories wrap over 0..4 and reset the game to 0; games wrap over 0..3.
						if (--recordState[0] < 0) {
							recordState[0] = 4;
						}
					} else if (--recordState[1] < 0) {
						recordState[1] = 3;
					}
				} else if ((Game.keysPressed & 0x10040) != 0) {
					sound = 1;
					if (Game.recordFocus == 0) {
						recordState[1] = 0;
						if (++recordState[0] >= 5) {
							recordState[0] = 0;
						}
					} else if (++recordState[1] >= 4) {
						recordState[1] = 0;
					}
				} else if ((Game.keysPressed & 0x4004) != 0) {
					sound = 1;
					if (--Game.recordFocus < 0) {
						Game.recordFocus = 1;
					}
				} else if ((Game.keysPressed & 0x20100) != 0) {
					sound = 1;
					if (++Game.recordFocus >= 2) {
						Game.recordFocus = 0;
					}
				}
				if (sound != -1 && Game.softkeyPressed == 0) {
					Game.playSound(sound);
				}
				if (Game.recordFocus == 0) {
					Game.fonts[0].measure(recordTexts[0 + recordState[0]]);
					Game.setMessage("", Game.strings[77]);
				} else {
					Game.fonts[0].measure(recordTexts[5 + 4 * recordState[0] + recordState[1]]);
					Game.setMessage("", Game.strings[76]);
				}
				recordState[4] = Sprite.measuredWidth + 22;
			}
		}
		if (phase == 2) {
			if (pausedInGame) {
				Game.dimArea(37, 75, 166, 280);
			} else {
				Game.graphics.setClip(0, 0, 240, 400);
				Game.drawBackground(0, false);
				Game.graphics.setClip(0, 25, 240, 375);
				fillGradient(Game.graphics, 12254207, 3187197, 0, 400, 6);
				Game.graphics.setClip(0, 0, 240, 400);
				Game.fonts[0].setPalette(6);
				Game.fonts[0].drawString(Game.graphics, Game.timeText, 238, 8, 24);
			}
			if (Game.recordFocus == 0) {
				Game.fonts[0].setPalette(10);
			} else {
				Game.fonts[0].setPalette(6);
			}
			Game.fonts[0].drawString(Game.graphics, recordTexts[0 + recordState[0]], 120, 64, 17);
			Game.fonts[10].setPalette(0);
			if (Game.recordFocus == 0) {
				Game.drawArrow(Game.fonts[10], 3, 65, 69, -1, 0, 8);
				Game.drawArrow(Game.fonts[10], 2, 175, 69, 1, 0, 8);
			}
			if (Game.recordFocus == 1) {
				Game.fonts[0].setPalette(10);
			} else {
				Game.fonts[0].setPalette(6);
			}
			Game.fonts[0].drawString(Game.graphics, recordTexts[5 + 4 * recordState[0] + recordState[1]], 120, 102, 17);
			if (Game.recordFocus == 1) {
				Game.drawArrow(Game.fonts[10], 3, 45, 107, -1, 0, 8);
				Game.drawArrow(Game.fonts[10], 2, 193, 107, 1, 0, 8);
			}
			Game.fonts[0].setPalette(6);
			Game.fonts[0].drawString(Game.graphics, Game.strings[36], 120, 140, 17);
			Game.fonts[0].setPalette(6);
			for (int row = 0; row < 3; row++) {
				Game.fonts[0].drawString(Game.graphics, Game.strings[80 + row], 40, 183 + row * 18, 20);
			}
			Game.fonts[0].setPalette(6);
			for (int row = 0; row < 3; row++) {
				// Same record layout as the main menu: category 1, game 2, row 0 reads 392 +
				// 4*((4+2)*3) = 464.
				Game.fonts[0].drawNumber(Game.graphics, Game.getInt(392 + ((recordState[0] * 4 + recordState[1]) * 3 + row) * 4), 200, 183 + row * 18, 24);
			}
			if (!pausedInGame) {
				Game.drawMessageBox(Game.graphics, Game.gameType, 63);
			}
			Game.paintSoftkeys();
		}
		if (phase == 3) {
			Game.setSoftkeys(-2, -5);
			recordTexts = null;
			recordState = null;
		}
	}

	/**
	 * Profile editor: name entry (steps 0, 1), a two-way choice stored at byte 13 (2, 3) and a
	 * date stored at bytes 14..17 (4, 5). A run started from the main menu walks through all
	 * three; profileStep 0, 2 or 4 edits one field and returns through returnAction 2.
	 */
	public static final void updateProfile(int phase) {
		if (phase == 0) {
			if (Game.getState() != 6) {
				Game.pushState(6, true);
			}
			Game.nextStep = 0;
			Game.texts = new String[3];
			Game.vars = new int[13];
			// profileStep -2 with a saved name skips to the first unset field: the choice when
			// byte 13 is 2, otherwise the date.
			if (profileStep >= 0) {
				Game.nextStep = profileStep;
			} else if (profileStep != -2 || Game.getString(7).length() == 0) {
				Game.nextStep = 0;
			} else {
				Game.nextStep = Game.getByte(13) == 2 ? 2 : 4;
			}
			Game.updateTime();
			Game.clearSoftkeys();
			Game.setMessage("", "");
			Game.setCenterKeyPos(320, 390);
			Game.setLeftKeyPos(30, 518);
			Game.setRightKeyPos(30, 360);
			Game.addSoftkey(0, 0);
			Game.layoutSoftkeys();
			Game.showMessageBox(true);
		}
		if (phase == 1) {
			Game.pollSoftkeys();
			Game.updateMessageBox();
			Game.step = Game.nextStep;
			switch (Game.step) {
				case 0:
					if (Game.getByte(812) == 1) {
						Game.setMessage("", Game.strings[346]);
					} else {
						Game.setMessage("", Game.strings[707]);
					}
					Game.setLeftKeyPos(30, 360);
					if (Game.nameBuffer == null) {
						Game.nameBuffer = new StringBuffer(Game.getString(7));
					} else {
						Game.nameBuffer.delete(0, Game.nameBuffer.length());
						Game.nameBuffer.append(Game.getString(7));
					}
					previousName = null;
					Game.editText = Game.getString(7);
					Game.startTextInput();
					Game.vars[0] = 0;
					Game.vars[1] = 0;
					Game.vars[2] = Game.nameBuffer.length();
					Game.setSoftkeys(-5, -5);
					Game.vars[12] = 0;
					Game.texts[0] = Game.strings[344];
					Game.texts[1] = Game.strings[218];
					Game.texts[2] = Game.strings[347];
					Game.nextStep = 1;
					break;
				case 1:
					{
						// The name is committed only when non-empty, on the right softkey or when
						// vars[12] is 1.
						if (Game.nameBuffer.length() > 0 && (Game.softkeyPressed == 2 || Game.vars[12] == 1)) {
							Game.setString(7, Game.nameBuffer.toString());
							if (profileStep >= 0) {
								System.out.println("------>>>> 2");
								Game.returnAction = 2;
								Game.nextState();
							} else {
								Game.nextStep = 2;
							}
						} else if (Game.softkeyPressed == 1 && profileStep >= 0) {
							Game.returnAction = 2;
							Game.nextState();
						}
						int length = Game.nameBuffer.length();
						int previousLength = previousName == null ? 0 : previousName.length();
						// Softkeys are refreshed when the text becomes empty or was empty before;
						// the left softkey is shown only when editing from options.
						if (length != previousLength || previousName == null) {
							int leftKey = profileStep >= 0 ? -2 : -5;
							int refresh = 0;
							if (length == 0 && (previousLength > 0 || previousName == null)) {
								refresh = 1;
							} else if (length >= 0 && previousLength == 0) {
								refresh = 1;
							}
							if (refresh != 0) {
								Game.setSoftkeys(leftKey, -5);
							}
							previousName = Game.nameBuffer.toString();
						}
						Game.updateTextInput();
						Game.nameBuffer.delete(0, Game.nameBuffer.length());
						Game.nameBuffer.append(Game.inputText);
						break;
					}
				case 2:
					Game.setMessage("", Game.strings[355]);
					Game.setSoftkeys(-2, -5);
					Game.texts[0] = Game.strings[350];
					Game.texts[1] = Game.strings[351];
					// The unset value 2 is shown as option 0.
					Game.vars[0] = Game.getByte(13) == 2 ? 0 : Game.getByte(13);
					Game.nextStep = 3;
					break;
				case 3:
					if (Game.softkeyPressed != 2 && (Game.keysPressed & 0x40020) == 0) {
						if (Game.softkeyPressed == 1) {
							if (profileStep > 0) {
								System.out.println("------>>>> 2");
								Game.returnAction = 2;
								Game.nextState();
							} else {
								Game.nextStep = 0;
							}
						}
					} else {
						Game.setByte(13, Game.vars[0]);
						if (profileStep >= 0) {
							System.out.println("------>>>> 2");
							Game.returnAction = 2;
							Game.nextState();
						} else {
							Game.nextStep = 4;
						}
					}
					if ((Game.keysPressed & 0x4004) == 0 && (Game.keysPressed & 0x8010) == 0 && (Game.keysPressed & 0x20100) == 0 && (Game.keysPressed & 0x10040) == 0) {
						break;
					}
					// Any direction key flips the choice between 0 and 1.
					Game.vars[0] = Game.vars[0] + 1 & 1;
					break;
				case 4:
					{
						Game.setMessage("", Game.strings[353]);
						Game.setSoftkeys(-2, -3);
						Game.texts[0] = Game.strings[353];
						short year = Game.getShort(14);
						// An unset year of 1900 is offered as 1980.
						if (year == 1900) {
							year = 1980;
						}
						// Digits are laid out as vars[3..4] day, [5..6] month, [7..10] year, and
						// the cursor vars[11] 0..7 edits vars[3 + cursor]; 1985 splits into 1, 9,
						// 8, 5.
						Game.vars[7] = year / 1000;
						Game.vars[8] = year / 100 % 10;
						Game.vars[9] = year / 10 % 10;
						Game.vars[10] = year % 10;
						byte day = Game.getByte(16);
						Game.vars[3] = day / 10;
						Game.vars[4] = day % 10;
						byte month = Game.getByte(17);
						Game.vars[5] = month / 10;
						Game.vars[6] = month % 10;
						Game.vars[11] = 0;
						Game.nextStep = 5;
						break;
					}
				case 5:
					// The date is saved on the right softkey, or on key bit 0x40000 once the
					// cursor is on the last year digit.
					if (Game.softkeyPressed != 2 && (Game.vars[11] != 7 || (Game.keysPressed & 0x40000) == 0)) {
						if (Game.softkeyPressed == 1) {
							if (profileStep > 0) {
								System.out.println("------>>>> 2");
								Game.returnAction = 2;
								Game.nextState();
							} else {
								Game.nextStep = 2;
							}
						}
					} else {
						int year = Game.vars[7] * 1000 + Game.vars[8] * 100 + Game.vars[9] * 10 + Game.vars[10];
						int day = Game.vars[3] * 10 + Game.vars[4];
						int month = Game.vars[5] * 10 + Game.vars[6];
						Game.setShort(14, year);
						Game.setByte(16, day);
						Game.setByte(17, month);
						if (profileStep >= 0) {
							Game.returnAction = 2;
						}
						Game.nextState();
					}
					if ((Game.keysPressed | Game.keysHeld) != 0) {
						if ((Game.keysPressed & 0x4000) == 0 && (Game.keysPressed & 0x20000) == 0) {
							if ((Game.keysPressed & 0x8000) != 0) {
								if (--Game.vars[11] < 0) {
									Game.vars[11] = 0;
								}
								break;
							}
							// Bit 0x8000 moves the cursor left and bits 0x10000 and 0x40000 move
							// it right, within 0..7. A digit key (bits 0x3ff) writes its digit and
							// advances.
							if ((Game.keysPressed & 0x10000) == 0 && (Game.keysPressed & 0x40000) == 0) {
								if ((Game.keysPressed & 0x3ff) != 0) {
									int digit = Game.vars[11];
									Game.beginDigitInput(Game.vars[3 + digit]);
									Game.vars[3 + digit] = Game.readDigit(9);
									Game.validateDate(digit);
									if (++Game.vars[11] > 7) {
										Game.vars[11] = 7;
									}
								}
								break;
							}
							if (++Game.vars[11] > 7) {
								Game.vars[11] = 7;
							}
							break;
						}
						int delta;
						// Bit 0x4000 pressed or held adds 1, otherwise bit 0x20000 subtracts 1,
						// wrapping: 9+1 gives 0 and 0-1 gives 9. Game.validateDate checks the
						// changed digit after either.
						if ((Game.keysPressed & 0x4000) == 0 && (Game.keysHeld & 0x4000) == 0) {
							delta = -1;
						} else {
							System.out.println("GAME_KEY_DPAD_UP11111111111");
							delta = 1;
						}
						int digit = Game.vars[11];
						Game.vars[3 + digit] = (Game.vars[3 + digit] + delta + 10) % 10;
						System.out.println(new StringBuffer().append("--DATE---").append(Game.vars[3 + digit]).toString());
						Game.validateDate(digit);
					}
					break;
				default:
					break;
			}
		}
		if (phase == 2) {
			Game.drawBackground(0, false);
			Game.graphics.setClip(0, 25, 240, 375);
			fillGradient(Game.graphics, 12254207, 3187197, 0, 400, 6);
			Game.graphics.setClip(0, 0, 240, 400);
			switch (Game.step) {
				case 0:
				case 1:
					{
						Game.fonts[0].setPalette(6);
						Game.fonts[0].drawString(Game.graphics, Game.texts[0], 120, 83, 17);
						Game.graphics.setClip(75, 96, 90, 13);
						Game.graphics.setColor(3165023);
						Game.graphics.drawRect(75, 96, 89, 12);
						Game.graphics.setColor(10470638);
						Game.graphics.fillRect(76, 97, 88, 11);
						Game.fonts[0].measure(Game.inputText);
						int width = Sprite.measuredWidth;
						Game.fonts[0].drawString(Game.graphics, Game.inputText, 120 - width / 2, 98, 20);
						Game.graphics.setClip(0, 0, 240, 400);
						Game.fonts[0].setPalette(8);
						for (int key = 0; key <= 7; key++) {
							Game.drawKeyButton(30 + 60 * (key % 4), key < 4 ? 120 : 180, 0, false);
							Game.fonts[0].drawString(Game.graphics, KEYPAD_LETTERS[key], 30 + key % 4 * 60,
									key < 4 ? 135 : 195, 17);
						}
						Game.drawKeyButton(90, 240, 0, false);
						Game.fonts[0].drawString(Game.graphics, "OK", 90, 255, 17);
						Game.drawKeyButton(150, 240, 0, false);
						Game.fonts[0].drawString(Game.graphics, ">-", 150, 255, 17);
						break;
					}
				case 2:
				case 3:
					{
						Game.fonts[0].setPalette(6);
						Game.drawButton(120, 150, 0, Game.vars[0] == 0);
						Game.drawButton(120, 200, 0, Game.vars[0] == 1);
						Game.fonts[0].drawString(Game.graphics, Game.texts[0], 146, 163, 40);
						Game.fonts[0].drawString(Game.graphics, Game.texts[1], 152, 203, 24);
						Game.graphics.setColor(10066346);
						break;
					}
				case 4:
				case 5:
					{
						Game.fonts[0].setPalette(6);
						Game.fonts[0].drawString(Game.graphics, Game.texts[0], 120, 60, 3);
						int x = 45;
						int digit = 0;
						// Ten cells with dots at 2 and 5 give DD.MM.YYYY; digit counts only the
						// digit cells, matching the cursor.
						for (int cell = 0; cell < 10; cell++) {
							if (cell != 2 && cell != 5) {
								Game.graphics.setColor(10066346);
								Game.graphics.drawRect(x - 5, 90, 11, 10);
								if (digit == Game.vars[11]) {
									Game.graphics.setColor(10066346);
								} else {
									Game.graphics.setColor(16777164);
								}
								Game.graphics.fillRect(x - 5 + 1, 91, 10, 9);
								Game.fonts[0].drawNumber(Game.graphics, Game.vars[3 + digit++], x, 91, 17);
								if (digit - 1 == Game.vars[11]) {
									Game.drawArrow(Game.fonts[1], 5, x - 0, 84, 0, -1, 8);
									Game.drawArrow(Game.fonts[1], 4, x - 0, 106, 0, 1, 8);
								}
							} else {
								Game.fonts[0].drawString(Game.graphics, ".", x, 91, 17);
							}
							x += 15;
						}
						Game.fonts[0].setPalette(8);
						for (int key = 0; key <= 9; key++) {
							Game.drawDigitButton(20 + 50 * (key % 5), key < 5 ? 120 : 180, 0, false);
							if (key <= 9) {
								Game.fonts[0].drawString(Game.graphics, new StringBuffer().append("").append(key).toString(), 20 + key % 5 * 50,
										key < 5 ? 135 : 195, 17);
							}
						}
						Game.drawDigitButton(90, 240, 0, false);
						Game.fonts[0].drawString(Game.graphics, ">>", 90, 255, 17);
						Game.drawDigitButton(150, 240, 0, false);
						Game.fonts[0].drawString(Game.graphics, "<<", 150, 255, 17);
						break;
					}
				default:
					break;
			}
			Game.drawMessageBox(Game.graphics, Game.gameType, 63);
			Game.paintSoftkeys();
		}
		if (phase == 3) {
			// The profile is saved on every exit, and profileStep goes back to -1.
			Game.writeSave(true);
			profileStep = -1;
			previousName = null;
		}
	}

	/**
	 * Confirmation dialog shown over the screen below it; the answer goes to confirmResult, and
	 * notice 313 closes itself after 1500 ms with result 2.
	 */
	public static final void updateConfirm(int phase) {
		if (phase == 0) {
			confirmResult = 0;
			confirmTimer = 0;
		}
		if (phase == 1) {
			if (confirmTextId == 313) {
				Game.setSoftkeys(-5, -5);
				confirmTimer = (int) (confirmTimer + Game.frameTime);
				if (confirmTimer > 1500) {
					confirmResult = 2;
					Game.popState();
				}
			} else {
				Game.setSoftkeys(-2, -3);
				Game.pollSoftkeys();
				if (Game.softkeyPressed != 0) {
					// A softkey counts only while it is shown, that is, not set to -5.
					if (Game.softkeyPressed == 2 && Game.rightSoftkey != -5) {
						confirmResult = 2;
						Game.popState();
						System.out.println("IN");
					} else if (Game.softkeyPressed == 1 && Game.leftSoftkey != -5) {
						confirmResult = 1;
						Game.popState();
						System.out.println("BACK");
					}
				}
			}
		}
		if (phase == 2) {
			// paint the state below this dialog first
			int savedIndex = Game.stackIndex;
			// Moving the index one slot up makes paintState draw the state below; the index is
			// restored before dimming so the stack is unchanged.
			Game.stackIndex = (Game.stackIndex + 1) % 32;
			Game.paintState(2);
			Game.stackIndex = savedIndex;
			Game.dimArea(0, 75, 240, 280);
			Game.fonts[0].setPalette(6);
			Game.fonts[0].drawWrapped(Game.graphics, Game.strings[confirmTextId], 120, 200, 145, 276, 0, true);
			Game.paintSoftkeys();
		}
	}

	/**
	 * Hands the screen to the Promo helper: clears save byte 19 and saves on entry, then
	 * translates pressed key bits into Promo's key codes each tick until Promo.update reports
	 * done.
	 */
	public static final void updatePromo(int phase) {
		if (phase == 0) {
			Game.stopSounds();
			Game.setByte(19, 0);
			Game.writeSave(true);
			Promo.open(Game.strings[224], 0);
		}
		if (phase == 1) {
			int key = 0;
			if ((Game.keysPressed & 0x4000) != 0) {
				key = 21;
			} else if ((Game.keysPressed & 0x20000) != 0) {
				key = 32;
			} else if ((Game.keysPressed & 0x8000) != 0) {
				key = 23;
			} else if ((Game.keysPressed & 0x10000) != 0) {
				key = 24;
			} else if ((Game.keysPressed & 0x2000) != 0) {
				key = 25;
			} else if ((Game.keysPressed & 0x40000) != 0) {
				key = 25;
			} else if ((Game.keysPressed & 0x1000) != 0) {
				key = 26;
			} else if ((Game.keysPressed & 4) != 0) {
				key = 21;
			} else if ((Game.keysPressed & 0x10) != 0) {
				key = 23;
			} else if ((Game.keysPressed & 0x20) != 0) {
				key = 25;
			} else if ((Game.keysPressed & 0x40) != 0) {
				key = 24;
			} else if ((Game.keysPressed & 0x100) != 0) {
				key = 32;
			}
			if (Promo.update(key)) {
				Game.nextState();
			}
		}
		if (phase == 2) {
			Promo.paint(Game.graphics);
		}
	}
}
