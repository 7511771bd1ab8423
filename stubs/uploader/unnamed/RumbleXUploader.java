package unnamed;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Stand-in for the RumbleX score-upload client, which can't be had: a small replacement with
 * only the members the MIDlet calls. It posts the score to the score server on its own thread;
 * ready turns true when that request has ended, whether it reached the server or not. The
 * server's address is the system property rumblex.url, by default this machine
 * (http://localhost:8034/score); stubs/server/RumbleXServer.java stands in for the server.
 */
public class RumbleXUploader implements Runnable {
	private static int gameId, scoreType;
	private static String userId;
	public static volatile boolean ready;
	private String body;

	private RumbleXUploader(String body) { this.body = body; }

	public RumbleXUploader() { }

	public static void setGameId(int id) { gameId = id; }
	public static void setUserId(String id) { userId = id; }
	public static void setScoreType(int type) { scoreType = type; }

	// the server takes the number; scoreText, the same score as text, isn't sent
	public static void submitScore(String name, int score, String scoreText) {
		ready = false;
		new Thread(new RumbleXUploader("gameId=" + gameId + "&userId=" + encode(userId) + "&scoreType="
			+ scoreType + "&name=" + encode(name) + "&score=" + score)).start();
	}

	// each submitScore carries its own request, so nothing is left to clear; ready is the
	// running request's and stays as it is
	public void reset() { }

	public void run() {
		HttpConnection connection = null;
		try {
			String url = System.getProperty("rumblex.url");
			connection = (HttpConnection) Connector.open(url != null ? url : "http://localhost:8034/score");
			connection.setRequestMethod(HttpConnection.POST);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.openOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			System.out.println("RumbleX upload: HTTP " + connection.getResponseCode());
		} catch (Exception e) {
			System.out.println("RumbleX upload failed: " + e);
		} finally {
			try { if (connection != null) connection.close(); } catch (Exception e) { }
			ready = true;
		}
	}

	// form encoding of the UTF-8 bytes
	private static String encode(String text) {
		StringBuffer encoded = new StringBuffer();
		try {
			byte[] bytes = text.getBytes("UTF-8");
			for (int i = 0; i < bytes.length; i++) {
				int b = bytes[i] & 0xff;
				if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')) encoded.append((char) b);
				else encoded.append('%').append(Integer.toHexString(0x100 | b).substring(1));
			}
		} catch (java.io.UnsupportedEncodingException e) { }
		return encoded.toString();
	}
}
