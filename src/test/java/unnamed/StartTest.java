/*
 * Checks the MIDlet's start, a platform pause and resume, and Exit, in name order on the MIDlet
 * the harness starts. Test a comes first as it reads the splash state before loading ends; c ends
 * the MIDlet.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Jobs 1, 13 and 12: start, platform pause and resume, and Exit from the menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends GameHarness {

	@Test
	public void a_startShowsSplashLoadsAssetsAndScoresThenTitle() throws Exception {
		// Read right after startMidlet, while the splash still shows.
		assertEquals("splash", 9, SkankyBungee.gameState);
		waitFor("the game view", () -> Display.getDisplay(midlet).getCurrent() == view);
		waitForTitle();
		assertTrue(midlet.assetsLoaded);
		assertNotNull("the last image loaded", SkankyBungee.birdImages[2]);
		assertEquals(54, SkankyBungee.fontLarge.glyphCount);
		assertNotNull(SkankyBungee.largeCloudSprites[7]);
		// The record store must have opened without error; the error, if any, is the message.
		assertFalse(String.valueOf(SkankyBungee.recordError), SkankyBungee.recordFailed);
		assertTrue(java.util.Arrays.asList(RecordStore.listRecordStores()).contains("skankybungee"));
		int camera = SkankyBungee.world.camera.y;
		// The title's camera moves without input, which shows the loop running.
		waitFor("the title to scroll", () -> SkankyBungee.world.camera.y != camera);
	}

	@Test
	public void b_pauseStopsLoopAndStartResumesWithoutLoading() throws Exception {
		waitForTitle();
		Thread loop = midlet.runningThread;
		BitmapFont font = SkankyBungee.fontLarge;
		pause();
		assertFalse(loop.isAlive());
		int ticks = SkankyBungee.tickCount;
		// While paused no frame runs, so the tick count holds.
		Thread.sleep(200);
		assertEquals(ticks, SkankyBungee.tickCount);
		resume();
		waitFor("frames again", () -> SkankyBungee.tickCount != ticks);
		assertSame(view, midlet.gameView);
		assertSame(font, SkankyBungee.fontLarge);
		assertEquals(1, SkankyBungee.gameState);
		Thread old = midlet.runningThread;
		// A start straight after the pause, before the old loop has ended, must still leave that
		// old thread to stop.
		midlet.pauseApp();
		midlet.startApp();
		old.join(5000);
		assertFalse("a start within the paused frame leaves one loop", old.isAlive());
	}

	@Test
	public void c_exitInMenuEndsMidlet() throws Exception {
		pick(9);
		waitFor("the MIDlet to end", () -> MIDletBridge.getMIDletContext(midlet) == null);
		// Exit clears the game thread and hands the emulator back to its launcher.
		assertNull(midlet.gameThread);
		waitFor("the emulator's launcher", () -> MIDletBridge.getMIDletContext() != null && MIDletBridge.getMIDletContext().isLauncher());
	}
}
