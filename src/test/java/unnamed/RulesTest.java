/*
 * Checks scoring, lives and turns on a paused single-player game whose frames the test runs, plus
 * the font and the clouds on their own. Each test begins from a new game at the first power bar. A
 * bar value sets the jump's lowest point at the drop height less 15cm per unit: plain() lands it
 * 100 to 114cm up, perfect() 45 to 59cm, and CATCH ends the jump in a catch.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jumps rest on, on a paused game whose frames the test runs. */
public class RulesTest extends GameHarness {

	@BeforeClass
	public static void pauseOnTitle() throws Exception {
		waitForTitle();
		pause();
	}

	@Before
	public void onePlayerAtThePowerBar() {
		midlet.startSinglePlayer();
		fire();
		fire();
		assertEquals(3, SkankyBungee.gameState);
		assertEquals(0, GameCanvas.jumpPhase);
	}

	@Test
	public void ropeLengthSetsLowestPointPerfectWindowAndCatch() {
		// For a drop of 1000cm: plain() is 60, the lowest point 1000 - 900 = 100, and the score
		// (230 - 100) x 1000 = 130000.
		int height = view.jumpHeight, value = plain();
		jump(value);
		assertEquals("1.5 x the rope", height - value * 15, view.minHeight);
		assertEquals(view.minHeight, view.catHeight);
		assertEquals((230 - view.minHeight) * height, GameCanvas.jumpScores[0]);
		fire();
		height = view.jumpHeight;
		// For 1000cm, perfect() is 63 and the lowest point 55, snapped to 50, scoring 180 x 1000 x
		// 2 = 360000 as the first perfect.
		jump(perfect());
		assertEquals("snapped", 50, view.minHeight);
		assertEquals(1, view.bonusFlag);
		assertEquals("x2 on the first perfect", 180 * height * 2, GameCanvas.jumpScores[1]);
		fire();
		jump(CATCH);
		assertEquals(5, view.jumpStage);
		assertEquals(4, GameCanvas.lives[0]);
		assertEquals(0, GameCanvas.perfectStreaks[0]);
		assertEquals(0, GameCanvas.jumpScores[2]);
	}

	@Test
	public void perfectStreaksMultiplyEarnTheDecoyAndBreak() {
		// Three perfects fill the round, with multipliers x2, x4 and x8.
		for (int streak = 1; streak <= 3; streak++) {
			int height = view.jumpHeight;
			jump(perfect());
			assertEquals(streak, GameCanvas.perfectStreaks[0]);
			assertEquals(180 * height * (1 << streak), GameCanvas.jumpScores[streak - 1]);
			fire();
		}
		assertEquals("the T-shirt decoy", 1, GameCanvas.trickFlags[0]);
		assertEquals("round 2", 7, SkankyBungee.gameState);
		fire();
		jump(CATCH);
		assertEquals("the decoy spares the life", 5, GameCanvas.lives[0]);
		assertEquals(0, GameCanvas.perfectStreaks[0]);
		// The decoy covers one catch and is gone once that result is passed.
		fire();
		assertEquals("used up", 0, GameCanvas.trickFlags[0]);
		jump(CATCH);
		assertEquals(4, GameCanvas.lives[0]);
		fire();
		jump(perfect());
		assertEquals(1, GameCanvas.perfectStreaks[0]);
		fire();
		fire();
		int height = view.jumpHeight;
		jump(plain());
		assertEquals("a higher lowest point breaks the streak", 0, GameCanvas.perfectStreaks[0]);
		assertEquals((230 - view.minHeight) * height, GameCanvas.jumpScores[0]);
		fire();
		jump(perfect());
		fire();
		letGo(plain());
		view.landJump();
		assertEquals("a settled fall breaks the streak too", 0, GameCanvas.perfectStreaks[0]);
	}

	static void clearBirds() {
		// Birds 0 to 14 go far off, so only the one birdAt places can be hit.
		for (int i = 0; i < 15; i++) { GameCanvas.birdX[i] = 1000; GameCanvas.birdY[i] = -1000; }
	}

	// bird 0 where the cat is after this frame's step, x from the cat's left edge
	static void birdAt(int x, int belowCat) {
		clearBirds();
		GameCanvas.birdX[0] = view.catX + view.randomOffset + x;
		GameCanvas.birdY[0] = view.catHeight - view.catSpeed - belowCat;
	}

	@Test
	public void birdsHitByTheCatOrATapPayMoreEachTime() {
		// A streak of 1 doubles each bird; the hits pay 5000, then 10000, then 15000 before the
		// doubling.
		GameCanvas.perfectStreaks[0] = 1;
		letGo(plain());
		birdAt(5, 20);
		frame();
		assertEquals("the cat flies into it", 5000 * 2, GameCanvas.birdScore);
		birdAt(40, 0);
		frame();
		assertEquals("out of reach without a tap", 5000 * 2, GameCanvas.birdScore);
		birdAt(40, 0);
		view.keyPressed(RIGHT);
		frame();
		assertEquals(5000 * 2 + 10000 * 2, GameCanvas.birdScore);
		birdAt(-30, 0);
		view.keyPressed(LEFT);
		frame();
		assertEquals(5000 * 2 + 10000 * 2 + 15000 * 2, GameCanvas.birdScore);
		assertEquals(GameCanvas.birdScore, GameCanvas.scores[0]);
		clearBirds();
		framesUntil("the result", () -> GameCanvas.jumpPhase == 2);
	}

	@Test
	public void theCameraFollowsTheFallingCatFifteenAboveTheBottomEdge() {
		clearBirds();
		letGo(plain());
		frame();
		// By toScreen, camera.y is the bottom row, so catHeight, 15 above it, lands on row
		// screenHeight - 15.
		assertEquals(view.catHeight - 15, SkankyBungee.world.camera.y);
		int[] pixels = new int[2];
		int x = view.catX + SkankyBungee.swayOffsetsX[view.pose] + view.randomOffset + 1;
		view.buffer.getRGB(pixels, 0, 1, x, SkankyBungee.screenHeight - 16, 1, 2);
		assertNotEquals("above the cat", 0xffff00ff, pixels[0]);
		assertEquals("skanky1.png's colour", 0xffff00ff, pixels[1]);
	}

	@Test
	public void fontFoldsToCapitalsAndDrawsMissingCharactersAsTheLastGlyph() {
		BitmapFont font = new BitmapFont();
		// Three one-pixel glyphs of one colour each: b folds to B, glyph 1, and ? is missing, so
		// it draws glyph 2, lastIndex.
		font.load("AB ", Image.createRGBImage(new int[] { 0xff0000ff, 0xff00ff00, 0xffff0000 }, 3, 1, false), 1, 1, true);
		font.lastIndex = 2;
		Image text = Image.createImage(2, 1);
		font.drawText("b?", 0, 0, text.getGraphics());
		int[] pixels = new int[2];
		text.getRGB(pixels, 0, 2, 0, 0, 2, 1);
		assertArrayEquals(new int[] { 0xff00ff00, 0xffff0000 }, pixels);
	}

	@Test
	public void cloudsDriftLeftAndComeBackInTheirBand() {
		CloudSprite cloud = new CloudSprite(500, 1200, new Image[6], 4, 176, 45, 1);
		cloud.reset();
		int x = cloud.x;
		cloud.update();
		assertEquals(x - 4, cloud.x);
		while (cloud.x <= x) cloud.update();
		// x only grows when the cloud passes -45 and comes back at 176, past any random start from
		// 0 to 175.
		assertEquals("back at the right edge", 176, cloud.x);
		assertTrue(cloud.y >= 500 && cloud.y < 1200);
	}

	@Test
	public void turnsSkipPlayersWithoutLives() {
		SkankyBungee.gameMode = 3;
		SkankyBungee.livesCount = 5;
		SkankyBungee.roundCount = 5;
		SkankyBungee.minJumpHeight = 300;
		SkankyBungee.maxJumpHeight = 1200;
		view.startGame();
		// Player 2 has one life and catches while 1 and 3 jump plain: round 1 runs 111, 2, 333,
		// and round 2 skips player 2, giving 111, 333.
		GameCanvas.lives[1] = 1;
		assertEquals("P2's turn ends with the last life; then P2 is skipped", "1112333111333",
			settledTurns(() -> GameCanvas.roundNumber == 3, player -> player == 2 ? CATCH : plain()));
	}
}
