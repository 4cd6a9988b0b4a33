import org.microemu.app.Headless;

// Starts the MIDlet in MicroEmulator without a window. live() leaves the canvas's own loop
// running, as a player sees it; manual() stops that loop and runs the game's frames one at a
// time with a fixed frame time, keys going through the canvas's own key mapping.
final class GameDriver {
	static final int FRAME_MILLIS = 40;

	static void live() throws Exception {
		stopLoop();
		GloftMBRC.gameCanvas = null;
		Headless.main(new String[]{"--resizableDevice", "240", "400", "--appclassloader", "system", "--propertiesjad", "GloftMBRC.jad", "GloftMBRC"});
		long end = System.currentTimeMillis() + 10000;
		while (!GameCanvas.running && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
	}

	// A fresh start from the logo, on a new save when clean is true.
	static void manual(boolean clean) throws Exception {
		if (GloftMBRC.gameCanvas == null) {
			live();
		}
		stopLoop();
		if (clean) {
			Game.resetSave(true);
			Game.writeSave(true);
		}
		Game.pendingCount = 0;
		Game.flags = 1;
		Game.keysHeld = 0;
		Game.init();
	}

	static void stopLoop() throws Exception {
		if (GameCanvas.running) {
			GameCanvas.running = false;
			Thread.sleep(300);
		}
	}

	static int state() {
		return Game.stateStack[Game.stackIndex];
	}

	static void frames(int count) {
		for (int frame = 0; frame < count; frame++) {
			Game.frameTime = FRAME_MILLIS;
			Game.frame();
		}
	}

	// Runs frames until the state runs, failing after a minute of game time.
	static void until(int id) {
		for (int frame = 0; state() != id; frame++) {
			if (frame > 1500) {
				throw new AssertionError("state " + id + " not reached, stuck in " + state());
			}
			frames(1);
		}
	}

	// Presses a key (MicroEmulator's key code) and releases it two frames later, as a player's
	// key goes, then lets the screen react.
	static void press(int keyCode) {
		GloftMBRC.gameCanvas.keyPressed(keyCode);
		frames(2);
		GloftMBRC.gameCanvas.keyReleased(keyCode);
		frames(2);
	}

	static void press(int keyCode, int times) {
		for (int time = 0; time < times; time++) {
			press(keyCode);
		}
	}

	static final int UP = -1;
	static final int DOWN = -2;
	static final int LEFT = -3;
	static final int RIGHT = -4;
	static final int FIRE = -5;
	static final int SOFT_LEFT = -6;
	static final int SOFT_RIGHT = -7;

	// From the logo to the main menu, answering the sound prompt with its preselected "no".
	static void toMenu() {
		until(55);
		while (GameScreen.promptPhase == 0) {
			frames(1);
		}
		press(FIRE);
		until(5);
		frames(10);
		press(FIRE);
		until(6);
		frames(5);
	}

	// A restart (see manual) to the main menu, its welcome box closed, so its rows take the keys.
	static void menu(boolean clean) throws Exception {
		manual(clean);
		toMenu();
		while (state() == 6 && (Game.step == 14 || Game.nextStep == 14)) {
			press(FIRE);
		}
	}

	// Moves down to a row of the menu on screen and confirms it.
	static void open(int row) {
		press(DOWN, row);
		press(FIRE);
	}
}
