import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The full-screen canvas and the game loop. Screens paint into a 240x400 buffer that the canvas
// shows; key and pointer events become Game's key bits.
public final class GameCanvas extends Canvas implements Runnable {
	static final int FRAME_MILLIS = 40;
	static boolean running;
	static Image buffer;

	public GameCanvas() {
		setFullScreenMode(true);
		buffer = Image.createImage(240, 400);
		Game.graphics = buffer.getGraphics();
	}

	// Each frame Game updates the running state and paints it, until bit 0 of Game.flags is
	// cleared; then the MIDlet is destroyed.
	public final void run() {
		Game.init();
		running = true;
		long last = System.currentTimeMillis();
		while (running && (Game.flags & 1) != 0) {
			long now = System.currentTimeMillis();
			Game.frameTime = now - last;
			last = now;
			Game.frame();
			repaint();
			serviceRepaints();
			long spent = System.currentTimeMillis() - now;
			if (spent < FRAME_MILLIS) {
				try {
					Thread.sleep(FRAME_MILLIS - spent);
				} catch (InterruptedException ex) {}
			}
		}
		if (running) {
			GloftMBRC.instance.destroyApp(true);
		}
	}

	public static final void shutdown(boolean save) {
		running = false;
		Game.stopSounds();
		if (save) {
			Game.writeSave(true);
		}
	}

	protected final void paint(Graphics graphics) {
		graphics.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	protected final void keyPressed(int keyCode) {
		Game.keyEvent(keyBit(keyCode), true);
	}

	protected final void keyReleased(int keyCode) {
		Game.keyEvent(keyBit(keyCode), false);
	}

	protected final void pointerPressed(int x, int y) {
		Game.pointerEvent(x, y);
	}

	protected final void hideNotify() {
		Game.interrupted = true;
	}

	// Digit n is bit n; then '*', '#', left and right softkeys, up, left, right, down and fire.
	final int keyBit(int keyCode) {
		if (keyCode >= '0' && keyCode <= '9') {
			return 1 << keyCode - '0';
		}
		switch (keyCode) {
			case '*':
				return 0x400;
			case '#':
				return 0x800;
			case -6:
				return 0x1000;
			case -7:
				return 0x2000;
			default:
				break;
		}
		int action = 0;
		try {
			action = getGameAction(keyCode);
		} catch (IllegalArgumentException ex) {}
		switch (action) {
			case UP:
				return 0x4000;
			case LEFT:
				return 0x8000;
			case RIGHT:
				return 0x10000;
			case DOWN:
				return 0x20000;
			case FIRE:
				return 0x40000;
			default:
				return 0;
		}
	}
}
