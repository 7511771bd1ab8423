/*
 * Starts the score server as its own java process on a free port, points the uploader at it
 * through the rumblex.url property, and reads the lines the server prints to see what arrived. OK
 * on the upload form sends the typed name with the score, Exit sends nothing, and with the server
 * stopped OK still leads back to the title.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;

import org.junit.Test;

/** Job 8: a new high score sent to the stand-in RumbleX server, which the test starts. */
public class UploadTest extends GameHarness {

	@Test
	public void okSendsNameAndScoreExitSendsNothingAndADownServerStillReturns() throws Exception {
		int port;
		// Port 0 gets a free port, closed again so the server can bind it.
		try (ServerSocket free = new ServerSocket(0)) { port = free.getLocalPort(); }
		Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"stubs/server/RumbleXServer.java", String.valueOf(port)).redirectErrorStream(true).start();
		BlockingQueue<String> printed = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(server.getInputStream())).lines().forEach(printed::add));
		reader.setDaemon(true);
		reader.start();
		try {
			assertTrue(printed.poll(30, TimeUnit.SECONDS).contains("listening"));
			System.setProperty("rumblex.url", "http://localhost:" + port + "/score");
			int score = onePlayerGameToTheScoreForm();
			midlet.nameField.setString("Ann");
			midlet.commandAction(midlet.scoreOkCommand, midlet.scoreForm);
			waitFor("the upload form", () -> Display.getDisplay(midlet).getCurrent() == midlet.getUploadForm());
			// The uploader percent-encodes the & and the server decodes it, so the name arrives
			// whole.
			midlet.getPlayerIdField().setString("Ann & Bo");
			// The server's table starts empty in this test, so this score ranks 1.
			midlet.commandAction(midlet.getUploadOkCommand(), midlet.getUploadForm());
			assertEquals("score: game 34 user evan001 type 9 name \"Ann & Bo\" score " + score + " rank 1",
				printed.poll(10, TimeUnit.SECONDS));
			waitForTitle();

			midlet.showUploadForm();
			midlet.commandAction(midlet.getUploadExitCommand(), midlet.getUploadForm());
			assertEquals(1, SkankyBungee.gameState);
			assertNull("nothing sent", printed.poll(500, TimeUnit.MILLISECONDS));
		} finally {
			server.destroy();
			server.waitFor();
		}
		// With the server gone the upload fails, yet OK still returns to the title and the game
		// view.
		midlet.showUploadForm();
		midlet.commandAction(midlet.getUploadOkCommand(), midlet.getUploadForm());
		waitForTitle();
		waitFor("the game view", () -> Display.getDisplay(midlet).getCurrent() == view);
	}
}
