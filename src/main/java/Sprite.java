import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A sprite or a font. A sprite's data is a PNG image; the game's art files are absent, so a
// sprite whose data is missing is a blank placeholder that paints nothing. A font draws its text
// with the device font, its palette choosing the colour, so every screen stays readable.
public final class Sprite {
	/**
	 * Text colour of each palette.
	 */
	static final int[] PALETTE_COLORS = {13647888, 2105440, 3170496, 6316128, 1719436, 12595200, 1056832, 4210752, 24624, 1056832,
			11546624};
	public static int measuredWidth;
	public static int lineSpacing = 2;
	/**
	 * Cleared by callers to force the next wrapped text to be laid out again.
	 */
	public static boolean wrapCached;
	static String wrappedText;
	static int wrappedWidth;
	static String[] wrappedLines;
	public Image pixels;
	public int fontHeight;
	byte[] data;
	int palette;
	Font font;

	public Sprite(byte[] data, int flags) {
		this.data = data;
		setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
	}

	final void setFont(Font font) {
		this.font = font;
		fontHeight = font.getHeight();
	}

	public static final void releaseCache() {
		wrappedText = null;
		wrappedLines = null;
		wrapCached = false;
	}

	public final void buildCache(int frame, boolean keep) {
		if (pixels == null && data != null) {
			try {
				pixels = Image.createImage(data, 0, data.length);
			} catch (Exception ex) {
				data = null;
			}
		}
	}

	public final void setPalette(int palette) {
		this.palette = palette;
	}

	// Without art a frame has no colours of its own to change.
	public final void recolorFrame(int frame, int palette, boolean keep) {
	}

	public final void paintFrame(Graphics graphics, int frame, int x, int y, int flags, int offsetX, int offsetY) {
		buildCache(frame, true);
		if (pixels != null) {
			graphics.drawImage(pixels, x + offsetX, y + offsetY, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	public final void paintAnimation(Graphics graphics, int animation, int frame, int x, int y, int flags, int offsetX, int offsetY) {
		paintFrame(graphics, frame, x, y, flags, offsetX, offsetY);
	}

	public final void measure(String text) {
		measuredWidth = 0;
		String[] lines = split(text);
		for (int line = 0; line < lines.length; line++) {
			measuredWidth = Math.max(measuredWidth, font.stringWidth(lines[line]));
		}
	}

	public final void drawNumber(Graphics graphics, int number, int x, int y, int anchor) {
		drawString(graphics, String.valueOf(number), x, y, anchor);
	}

	// Anchors as in Graphics, VCENTER included; '|' starts a new line.
	public final void drawString(Graphics graphics, String text, int x, int y, int anchor) {
		String[] lines = split(text);
		graphics.setFont(font);
		graphics.setColor(PALETTE_COLORS[palette % PALETTE_COLORS.length]);
		int height = lines.length * (fontHeight + lineSpacing) - lineSpacing;
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= height / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= height;
		} else if ((anchor & Graphics.BASELINE) != 0) {
			y -= font.getBaselinePosition();
		}
		for (int line = 0; line < lines.length; line++) {
			int width = font.stringWidth(lines[line]);
			int left = x;
			if ((anchor & Graphics.HCENTER) != 0) {
				left = x - width / 2;
			} else if ((anchor & Graphics.RIGHT) != 0) {
				left = x - width;
			}
			graphics.drawString(lines[line], left, y, Graphics.TOP | Graphics.LEFT);
			y += fontHeight + lineSpacing;
		}
	}

	public final int drawWrapped(Graphics graphics, String text, int x, int y, int width, int height, int scroll, boolean clip) {
		return drawWrappedAligned(graphics, text, x, y, width, height, scroll, clip, Graphics.HCENTER);
	}

	// The box is width x height around (x, y), or hangs from y when the anchor holds TOP. Text
	// taller than the box starts at its top, moved up by scroll pixels; the result is how many
	// pixels of text remain below the box, 0 when all of it is shown.
	public final int drawWrappedAligned(Graphics graphics, String text, int x, int y, int width, int height, int scroll, boolean clip,
			int anchor) {
		String[] lines = wrap(text, width);
		int lineHeight = fontHeight + lineSpacing;
		int total = lines.length * lineHeight;
		int top = (anchor & Graphics.TOP) != 0 ? y : y - height / 2;
		int start = total <= height ? top + (height - total) / 2 : top - scroll;
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		if (clip) {
			graphics.clipRect(x - width / 2, top, width, height);
		}
		for (int line = 0; line < lines.length; line++) {
			drawString(graphics, lines[line], x, start + line * lineHeight, Graphics.HCENTER | Graphics.TOP);
		}
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		return total <= height ? 0 : total - height - scroll;
	}

	// Breaks text into lines no wider than width, at '|' and between words.
	public final String[] wrap(String text, int width) {
		if (wrapCached && text == wrappedText && width == wrappedWidth) {
			return wrappedLines;
		}
		Vector result = new Vector();
		String[] parts = split(text);
		for (int part = 0; part < parts.length; part++) {
			String line = "";
			String rest = parts[part];
			while (rest.length() > 0) {
				int space = rest.indexOf(' ');
				String word = space < 0 ? rest : rest.substring(0, space);
				rest = space < 0 ? "" : rest.substring(space + 1);
				String joined = line.length() == 0 ? word : new StringBuffer().append(line).append(" ").append(word).toString();
				if (line.length() > 0 && font.stringWidth(joined) > width) {
					result.addElement(line);
					line = word;
				} else {
					line = joined;
				}
			}
			result.addElement(line);
		}
		wrappedLines = new String[result.size()];
		result.copyInto(wrappedLines);
		wrappedText = text;
		wrappedWidth = width;
		wrapCached = true;
		return wrappedLines;
	}

	static final String[] split(String text) {
		Vector parts = new Vector();
		if (text != null) {
			int start = 0;
			int bar;
			while ((bar = text.indexOf('|', start)) >= 0) {
				parts.addElement(text.substring(start, bar));
				start = bar + 1;
			}
			parts.addElement(text.substring(start));
		}
		String[] lines = new String[parts.size()];
		parts.copyInto(lines);
		return lines;
	}
}
