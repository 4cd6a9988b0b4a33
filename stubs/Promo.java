import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// STAND-IN for the operator's promo and ads service ("more games" / "free chat" portal). The real
// service is not available here, so this plain stand-in only lets the game's code run: it is
// enabled when the .jad names an operator URL, offers the "more games" entry (type 0), and its
// page shows the title and that URL until the player presses select or back.
public final class Promo {
	static boolean enabled;
	static String operatorUrl;
	static String title;

	public static final void init(MIDlet midlet, Canvas canvas, int width, int height) {
		operatorUrl = midlet.getAppProperty("URL-OPERATOR");
		enabled = operatorUrl != null;
	}

	public static final boolean isEnabled() {
		return enabled;
	}

	public static final int getType() {
		return 0;
	}

	public static final void open(String text, int page) {
		title = text;
	}

	// The game maps its keys to these codes: 25 select, 26 back. Either closes the page.
	public static final boolean update(int key) {
		return key == 25 || key == 26;
	}

	public static final void paint(Graphics graphics) {
		graphics.setColor(16777215);
		graphics.fillRect(0, 0, 240, 400);
		graphics.setColor(0);
		graphics.drawString(title == null ? "" : title, 120, 150, Graphics.TOP | Graphics.HCENTER);
		graphics.drawString(operatorUrl == null ? "" : operatorUrl, 120, 180, Graphics.TOP | Graphics.HCENTER);
	}

	public static final void drawImage(Graphics graphics, Image image, int x, int y, int anchor) {
		if (image != null) {
			graphics.drawImage(image, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
		}
	}
}
