package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import java.util.function.IntUnaryOperator;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless host (one JVM per test class) and drives it with
 * keys, as the emulator does. The frame pacing is sped up: frames sleep 20ms instead of about
 * 90ms. After pause() the test thread runs the game's frames itself, one runFrame at a time.
 */
public abstract class GameHarness {
	static final int FIRE = Canvas.KEY_NUM5, UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8,
		LEFT = Canvas.KEY_NUM4, RIGHT = Canvas.KEY_NUM6, BACK = Canvas.KEY_POUND;
	static SkankyBungee midlet;
	static GameCanvas view;
	static Image screen;

	@BeforeClass
	public static void startMidlet() {
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "unnamed.SkankyBungee" });
		midlet = (SkankyBungee) MIDletBridge.getCurrentMIDlet();
		view = midlet.gameView;
		screen = Image.createImage(view.getWidth(), view.getHeight());
		Thread clock = new Thread(() -> {
			while (true) { view.nextFrameTime = 0; try { Thread.sleep(1); } catch (InterruptedException e) { return; } }
		});
		clock.setDaemon(true);
		clock.start();
	}

	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.yield();
		}
	}

	static void waitForTitle() { waitFor("the title menu", () -> SkankyBungee.gameState == 1 && view.fireState == 0); }

	// a key pressed and released, as the emulator reports one click
	static void tap(int key) { view.keyPressed(key); view.keyReleased(key); }

	// moves the live title menu to the item and picks it with FIRE
	static void pick(int item) {
		waitForTitle();
		while (view.menuIndex != item) {
			int before = view.menuIndex;
			tap(view.menuIndex < item ? DOWN : UP);
			waitFor("the menu to move", () -> view.menuIndex != before);
		}
		tap(FIRE);
		waitFor("the pick", () -> view.fireState == 0);
	}

	// stops the game loop the way the platform pauses the MIDlet
	static void pause() throws InterruptedException {
		Thread loop = midlet.runningThread;
		midlet.pauseApp();
		loop.join(5000);
	}

	// one frame of the game, run by the test thread while the loop is paused, and the screen
	// drawn once more here, so that a fault in drawing fails the test
	static void frame() {
		view.nextFrameTime = 0;
		view.runFrame(Thread.currentThread());
		view.paint(screen.getGraphics());
	}

	static void framesUntil(String what, BooleanSupplier condition) {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue("no frame brought " + what, i < 2000);
			frame();
		}
	}

	// a FIRE release on a paused game, then the frame that takes it
	static void fire() { view.keyReleased(FIRE); frame(); }

	static void resume() {
		Thread paused = midlet.runningThread;
		midlet.startApp();
		waitFor("the loop to run again", () -> midlet.runningThread != paused);
	}

	// on a paused game at the power bar: hold FIRE and let go with the bar at value; the fall starts
	static void letGo(int value) {
		view.keyPressed(FIRE);
		frame();
		view.powerValue = value;
		fire();
	}

	// a whole jump, fall and rebounds, to its result
	static void jump(int value) {
		letGo(value);
		framesUntil("the jump's result", () -> GameCanvas.jumpPhase == 2);
	}

	// bar values for this jump's height: lowest point 100 to 114cm, a perfect 50, a catch
	static int plain() { return (view.jumpHeight - 100) / 15; }
	static int perfect() { return (view.jumpHeight - 45) / 15; }
	static final int CATCH = 100;

	// on a paused game: jumps settled at once, as # settles a fall, each with the bar value its
	// player gets, until done; returns the players in the order they jumped
	static String settledTurns(BooleanSupplier done, IntUnaryOperator valueFor) {
		StringBuilder turns = new StringBuilder();
		while (!done.getAsBoolean()) {
			if (SkankyBungee.gameState != 3 || GameCanvas.jumpPhase == 2) fire();
			else {
				turns.append(GameCanvas.playerNumber);
				letGo(valueFor.applyAsInt(GameCanvas.playerNumber));
				view.landJump();
			}
		}
		return turns.toString();
	}

	// single player, paused: catches until the game is over, then FIRE ends it
	static void catchesToGameOver() {
		while (GameCanvas.jumpPhase != 5) {
			if (SkankyBungee.gameState != 3) fire();
			else if (GameCanvas.jumpPhase == 2) fire();
			else jump(CATCH);
		}
		fire();
	}

	// a one-player game from the menu: a perfect jump, then catches to the end; the live loop then
	// opens the score form
	static int onePlayerGameToTheScoreForm() throws InterruptedException {
		pick(1);
		pause();
		fire();
		fire();
		jump(perfect());
		catchesToGameOver();
		resume();
		waitFor("the score form", () -> Display.getDisplay(midlet).getCurrent() == midlet.scoreForm);
		return GameCanvas.scores[0];
	}
}
