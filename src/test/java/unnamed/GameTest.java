/*
 * Drives the setup form and whole games from the title menu, on one MIDlet shared by tests run in
 * name order. The form tests set its items and call commandAction directly, then read the statics
 * the MIDlet sets from them. The game tests start on the live loop and go on with frames the test
 * runs itself after pause(). Tests a to c leave the title showing, where the next test's pick
 * begins.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 5, 3 and 4: a custom game's setup form, a one-player game, a quick two-player game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest extends GameHarness {

	static void openSetup() {
		pick(3);
		waitFor("the setup form", () -> Display.getDisplay(midlet).getCurrent() == midlet.setupForm);
	}

	@Test
	public void a_customGameOkAppliesAndStartsExitKeepsSettings() {
		openSetup();
		// Index 2 gives three players, seen as three slots of 10 lives and a fourth of 0; index 1
		// on lives and rounds gives 10 of each.
		midlet.playersGroup.setSelectedIndex(2, true);
		midlet.livesGroup.setSelectedIndex(1, true);
		midlet.roundsGroup.setSelectedIndex(1, true);
		// Test b's results fit 300cm plus 50cm per gauge step; read so, 20 and 21 are 1300 and
		// 1350, and the expected 1250 and 1500 keep them 250cm apart under a top of 1500.
		midlet.minJumpGauge.setValue(20);
		midlet.maxJumpGauge.setValue(21);
		midlet.commandAction(midlet.okCommand, midlet.setupForm);
		assertEquals("setup screen", 6, SkankyBungee.gameState);
		assertEquals(3, SkankyBungee.gameMode);
		assertEquals(10, SkankyBungee.roundCount);
		assertArrayEquals(new int[] { 10, 10, 10, 0 }, GameCanvas.lives);
		assertEquals("min clamped", 1250, SkankyBungee.minJumpHeight);
		assertEquals("max spaced", 1500, SkankyBungee.maxJumpHeight);
		view.keyReleased(BACK);
		openSetup();
		midlet.playersGroup.setSelectedIndex(0, true);
		midlet.minJumpGauge.setValue(0);
		// Exit drops these edits: the mode and the 1250cm minimum stay as the OK above set them.
		midlet.commandAction(midlet.exitCommand, midlet.setupForm);
		assertEquals(1, SkankyBungee.gameState);
		assertEquals(3, SkankyBungee.gameMode);
		assertEquals(1250, SkankyBungee.minJumpHeight);
		waitFor("the game view", () -> Display.getDisplay(midlet).getCurrent() == view);
	}

	@Test
	public void b_setupFormSwapsAndSpacesHeights() {
		openSetup();
		midlet.minJumpGauge.setValue(24);
		midlet.maxJumpGauge.setValue(0);
		midlet.commandAction(midlet.okCommand, midlet.setupForm);
		assertEquals(300, SkankyBungee.minJumpHeight);
		assertEquals(1500, SkankyBungee.maxJumpHeight);
		// 10 and 12 come to 800 and 900; max rises to 1050 so it stays 250cm above min.
		midlet.minJumpGauge.setValue(10);
		midlet.maxJumpGauge.setValue(12);
		midlet.commandAction(midlet.okCommand, midlet.setupForm);
		assertEquals(800, SkankyBungee.minJumpHeight);
		assertEquals(1050, SkankyBungee.maxJumpHeight);
		view.keyReleased(BACK);
		waitForTitle();
	}

	@Test
	public void c_onePlayerGameJumpsLosesLivesAndEnds() throws Exception {
		pick(1);
		assertEquals("setup screen", 6, SkankyBungee.gameState);
		assertEquals(1, SkankyBungee.gameMode);
		tap(FIRE);
		waitFor("the round screen", () -> SkankyBungee.gameState == 7);
		tap(FIRE);
		waitFor("the power bar", () -> SkankyBungee.gameState == 3 && GameCanvas.jumpPhase == 0);
		view.keyPressed(FIRE);
		waitFor("the bar held", () -> view.powerState == 1);
		view.keyReleased(FIRE);
		// The live loop settles the jump wherever the bar stood at the release, so the checks
		// below accept either outcome.
		waitFor("the fall", () -> GameCanvas.jumpPhase == 1);
		waitFor("the result", () -> GameCanvas.jumpPhase == 2);
		// jumpStage 5 marks a catch, which costs one of the five lives.
		boolean caught = view.jumpStage == 5;
		assertEquals(caught ? 4 : 5, GameCanvas.lives[0]);
		assertEquals(GameCanvas.scores[0], GameCanvas.jumpScores[0] + GameCanvas.birdScore);
		pause();
		catchesToGameOver();
		assertArrayEquals(new int[4], GameCanvas.lives);
		assertEquals(1, SkankyBungee.gameState);
		assertTrue(view.gameFinished);
		resume();
	}

	@Test
	public void d_quickTwoPlayerTurnsPassUntilTheLastRound() throws Exception {
		pick(2);
		assertEquals(6, SkankyBungee.gameState);
		assertEquals(2, SkankyBungee.gameMode);
		assertEquals(5, SkankyBungee.roundCount);
		assertEquals(300, SkankyBungee.minJumpHeight);
		assertEquals(1200, SkankyBungee.maxJumpHeight);
		assertArrayEquals(new int[] { 5, 5, 0, 0 }, GameCanvas.lives);
		pause();
		// Player 1 always catches and player 2 jumps plain, three jumps a turn: player 1's five
		// lives last round 1 and two jumps of round 2, then player 2 plays rounds 2 to 5 alone,
		// giving 111 222 11 222 222 222 222.
		assertEquals("P1 caught out in round 2, P2 alone to round 5", "11122211222222222222",
			settledTurns(() -> GameCanvas.jumpPhase == 5, player -> player == 1 ? CATCH : plain()));
		// Catches score nothing, so player 1 ends on 0.
		assertEquals(0, GameCanvas.scores[0]);
		assertTrue(GameCanvas.scores[1] > 0);
		assertEquals("the final scores and the winner", 3, SkankyBungee.gameState);
		fire();
		assertEquals(1, SkankyBungee.gameState);
	}
}
