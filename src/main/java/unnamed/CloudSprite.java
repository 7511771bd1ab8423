package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A backdrop cloud that drifts left across its height band and comes back in at the right edge
 * once it has left the screen.
 */
public class CloudSprite {
	public int y;
	int x;
	private int minY, maxY, step, screenWidth, margin, pair;
	private Image[] images;
	private Image image;

	// images holds the small, medium and big pairs; pair picks one of them
	public CloudSprite(int minY, int maxY, Image[] images, int step, int screenWidth, int margin, int pair) {
		this.minY = minY; this.maxY = maxY; this.images = images; this.step = step;
		this.screenWidth = screenWidth; this.margin = margin; this.pair = pair;
	}

	// random place in the band and across the width
	public void reset() {
		x = random(screenWidth);
		y = minY + random(maxY - minY);
		image = images[ pair * 2 + random(2) ];
	}

	public void update() {
		x -= step;
		if (x < -margin) { reset(); x = screenWidth; }
	}

	public void draw(Graphics g, World world) {
		Point point = world.toScreen(x, y);
		g.drawImage(image, point.x, point.y, Graphics.TOP|Graphics.LEFT);
	}

	private static int random(int range) { return Math.abs(SkankyBungee.random.nextInt() % range); }
}
