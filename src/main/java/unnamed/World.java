package unnamed;

/**
 * The vertical world the jump takes place in. Heights are in cm upward from the ground, one cm to
 * a pixel. camera.y is the height at the bottom edge of the screen, so the view shows camera.y to
 * camera.y + the view's height.
 */
public class World {
	public int height;
	public Point camera = new Point();

	// scrollX / scrollY: the camera only moves up and down
	public World(int height, int viewWidth, int viewHeight, boolean scrollX, boolean scrollY) {
		this.height = height;
	}

	// world (cm, upward) to screen (pixels, downward). The view's height is the screen's as the
	// game loop reads it each frame: the canvas reaches its full-screen size only once it is shown.
	public Point toScreen(int x, int y) {
		Point point = new Point();
		point.x = x - camera.x;
		point.y = SkankyBungee.screenHeight - (y - camera.y);
		return point;
	}

	public void setCamera(int x, int y) { camera.x = x; camera.y = y; }
}
