/*
 * Checks the title menu and the screens it opens on the live game loop, tapping keys from the test
 * thread and waiting for the state each tap leads to. The tests share one MIDlet in name order; d
 * ends it, so it has to come last.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Jobs 2, 7, 9, 10 and 11 on the live game loop, then job 12's # on the title. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameHarness {

	@Test
	public void a_menuMovesAndTogglesSoundAndVibrate() {
		waitForTitle();
		assertEquals(1, view.menuIndex);
		tap(UP);
		// upState back at 0 shows a frame has taken the tap, so menuIndex can be read.
		waitFor("a frame", () -> view.upState == 0);
		assertEquals("Continue stays hidden", 1, view.menuIndex);
		// Each pick of a toggle flips its flag and rewrites its menu label; vibrate is picked
		// twice to see both ways.
		pick(7);
		assertFalse(SkankyBungee.soundEnabled);
		assertEquals("Sound:OFF", view.menuItems[7]);
		pick(8);
		assertFalse(SkankyBungee.vibrateEnabled);
		assertEquals("Vibrate:OFF", view.menuItems[8]);
		pick(8);
		assertTrue(SkankyBungee.vibrateEnabled);
		assertEquals("Vibrate:ON", view.menuItems[8]);
	}

	@Test
	public void b_highScoresCreditsAndHelpOpenDrawAndReturn() {
		pick(5);
		assertEquals(10, SkankyBungee.gameState);
		tap(FIRE);
		waitForTitle();
		pick(6);
		assertEquals(12, SkankyBungee.gameState);
		tap(FIRE);
		waitForTitle();
		pick(4);
		assertEquals(11, SkankyBungee.gameState);
		// Help opens on helpPage -1; each FIRE below shows the next page, and the one after page 4
		// returns to the title.
		assertEquals(-1, view.helpPage);
		tap(FIRE);
		waitFor("page 2, the power bar", () -> view.helpPage == 1);
		int value = view.powerValue;
		waitFor("the bar to move", () -> view.powerValue != value);
		tap(FIRE);
		waitFor("page 3", () -> view.helpPage == 2);
		tap(FIRE);
		waitFor("page 4", () -> view.helpPage == 3);
		tap(FIRE);
		waitForTitle();
	}

	@Test
	public void c_backDuringFallSettlesItAndContinueResumes() {
		pick(1);
		tap(FIRE);
		waitFor("the round screen", () -> SkankyBungee.gameState == 7);
		tap(FIRE);
		waitFor("the power bar", () -> SkankyBungee.gameState == 3);
		view.keyPressed(FIRE);
		waitFor("the bar held", () -> view.powerState == 1);
		view.keyReleased(FIRE);
		waitFor("the fall", () -> GameCanvas.jumpPhase == 1);
		// BACK during the fall settles the jump before the title shows, and sets resumeFlag so
		// Continue appears.
		view.keyReleased(BACK);
		waitForTitle();
		assertEquals("settled", 2, GameCanvas.jumpPhase);
		assertEquals(1, SkankyBungee.resumeFlag);
		// Continue, item 0, becomes selected; picking it returns to the game and clears
		// resumeFlag.
		assertEquals("Continue is selected", 0, view.menuIndex);
		pick(0);
		assertEquals(3, SkankyBungee.gameState);
		assertEquals(0, SkankyBungee.resumeFlag);
		tap(FIRE);
		waitFor("the next jump", () -> GameCanvas.jumpPhase == 0 && GameCanvas.jumpNumber == 2);
		view.keyReleased(BACK);
		waitForTitle();
	}

	@Test
	public void d_backOnTitleEndsMidlet() {
		// BACK on the title ends the MIDlet, seen as the emulator dropping its context.
		view.keyReleased(BACK);
		waitFor("the MIDlet to end", () -> MIDletBridge.getMIDletContext(midlet) == null);
	}
}
