package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A fixed-width font cut from one image: the glyphs stand in a single row of equal cells, in the
 * order of the glyph string.
 */
public class BitmapFont {
	public int charWidth, glyphCount, lastIndex;
	private int charHeight;
	private String glyphs;
	private Image image;
	private boolean upperCase;

	// upperCase: fold the text to capitals before looking up the glyphs
	public void load(String glyphs, Image image, int charWidth, int charHeight, boolean upperCase) {
		this.glyphs = glyphs; this.image = image;
		this.charWidth = charWidth; this.charHeight = charHeight;
		this.upperCase = upperCase;
		glyphCount = glyphs.length();
	}

	// a character the font lacks draws as glyph lastIndex
	public void drawText(String text, int x, int y, Graphics g) {
		if (upperCase) text = text.toUpperCase();
		for (int i = 0; i < text.length(); i++) {
			int index = glyphs.indexOf(text.charAt(i));
			if (index < 0) index = lastIndex;
			g.drawRegion(image, index * charWidth, 0, charWidth, charHeight, Sprite.TRANS_NONE,
				x + i * charWidth, y, Graphics.TOP|Graphics.LEFT);
		}
	}
}
