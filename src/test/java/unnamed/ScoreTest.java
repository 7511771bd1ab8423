/*
 * Plays a game into the high-score form, then checks where entries go in the ten-place table and
 * how the table is saved and loaded. Tests run in name order on one MIDlet, each working on the
 * table the one before left.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 6: a new high score from a finished one-player game, and the table's rules. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoreTest extends GameHarness {

	static void enter(String name) {
		midlet.nameField.setString(name);
		// Unticking the upload choice's first item makes OK go straight back to the title.
		midlet.getUploadChoice().setSelectedIndex(0, false);
		midlet.commandAction(midlet.scoreOkCommand, midlet.scoreForm);
	}

	@Test
	public void a_finishedGameWithATopScoreTakesTheNameAndSavesIt() throws Exception {
		int score = onePlayerGameToTheScoreForm();
		// Ties rank below, so the expected position is after every entry at least as high as the
		// score.
		int position = 0;
		while (SkankyBungee.highScores[position] >= score) position++;
		assertEquals("Position " + (position + 1), ((StringItem) midlet.scoreForm.get(1)).getLabel());
		assertEquals(String.valueOf(score), ((StringItem) midlet.scoreForm.get(1)).getText());
		int below = SkankyBungee.highScores[position];
		enter("Sam");
		assertEquals(1, SkankyBungee.gameState);
		assertEquals(score, SkankyBungee.highScores[position]);
		// Names are padded with spaces to ten characters.
		assertEquals("Sam       ", SkankyBungee.highScoreNames[position]);
		assertEquals(below, SkankyBungee.highScores[position + 1]);
		waitFor("the title", () -> Display.getDisplay(midlet).getCurrent() == view);
		// Clearing the slot in memory shows the values come back from the record store.
		SkankyBungee.highScores[position] = 0;
		SkankyBungee.highScoreNames[position] = "";
		midlet.loadHighScores();
		assertEquals("loaded back", score, SkankyBungee.highScores[position]);
		assertEquals("Sam       ", SkankyBungee.highScoreNames[position]);
	}

	@Test
	public void b_tiesRankBelowAndOffTheTableOpensNoForm() {
		int[] before = SkankyBungee.highScores.clone();
		// Equal to the tenth entry, the score ranks below it, at index 10, off the table: nothing
		// moves and no form opens.
		midlet.recordScore(SkankyBungee.highScores[9]);
		assertEquals(10, midlet.scorePosition);
		assertArrayEquals(before, SkankyBungee.highScores);
		assertNotSame(midlet.scoreForm, Display.getDisplay(midlet).getCurrent());
		midlet.recordScore(SkankyBungee.highScores[3]);
		assertEquals(4, midlet.scorePosition);
		enter("");
		assertEquals("an empty name is ten spaces", "          ", SkankyBungee.highScoreNames[4]);
		assertEquals(before[3], SkankyBungee.highScores[4]);
		// Entries from index 4 move one down, and the old last entry drops off.
		assertEquals("shifted down", before[4], SkankyBungee.highScores[5]);
		assertEquals(before[8], SkankyBungee.highScores[9]);
	}

	@Test
	public void c_tableIsOne140ByteRecordOfBigEndianScoresThenNames() throws Exception {
		SkankyBungee.highScores[0] = 150000;
		SkankyBungee.highScoreNames[0] = "TenLetters";
		midlet.saveHighScores();
		RecordStore store = RecordStore.openRecordStore("skankybungee", false);
		byte[] record = store.getRecord(1);
		store.closeRecordStore();
		// Ten 4-byte scores, then ten 10-byte names: 40 + 100 = 140.
		assertEquals(140, record.length);
		// 150000 is 0x000249F0, written high byte first.
		assertArrayEquals(new byte[] { 0, 2, 0x49, (byte) 0xf0 }, java.util.Arrays.copyOf(record, 4));
		assertEquals("TenLetters", new String(record, 40, 10));
		assertEquals(SkankyBungee.highScoreNames[9], new String(record, 130, 10));
		SkankyBungee.highScores[0] = 0;
		midlet.loadHighScores();
		// 0xf0 is negative as a Java byte, so only reading each byte as 0 to 255 gives 150000
		// back.
		assertEquals("bytes from 0x80 up", 150000, SkankyBungee.highScores[0]);
	}
}
