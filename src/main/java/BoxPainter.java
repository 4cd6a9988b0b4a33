import javax.microedition.lcdui.Graphics;

// Plain boxes for labels drawn over charts and gauges.
public final class BoxPainter {
	public static final void fillBox(Graphics graphics, int color, int x, int y, int width, int height, boolean outlined) {
		graphics.setColor(color);
		graphics.fillRoundRect(x, y, width, height, 6, 6);
		if (outlined) {
			graphics.setColor(0);
			graphics.drawRoundRect(x, y, width - 1, height - 1, 6, 6);
		}
	}
}
