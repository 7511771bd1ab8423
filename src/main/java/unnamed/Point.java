package unnamed;

/**
 * A position in pixels or cm. Each call that hands one out makes a new one, so the caller may move
 * it.
 */
public class Point {
	public int x, y;
}
