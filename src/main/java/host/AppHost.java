package host;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.SkankyBungee;

/**
 * Joins the MIDlet to the MIDP platform: the constructor registers it as owner, startApp starts
 * the engine, and screens and the exit go through here.
 */
public class AppHost {
	public static SkankyBungee owner;
	public static final Engine engine = new Engine();

	public static class Engine {
		// load on the first start, then (re)start the game thread; called on every startApp
		public void start() { owner.resumeGame(); }
	}

	public static void setCurrent(Display display, Displayable screen) { display.setCurrent(screen); }

	// ends the MIDlet; the platform takes repeated calls
	public static void exit(int code) { owner.notifyDestroyed(); }
}
