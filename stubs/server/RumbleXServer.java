/*
 * Stand-in for the RumbleX online high-score table, a game's server that isn't rebuilt here. It
 * takes the score uploads of stubs/uploader/unnamed/RumbleXUploader.java (a form-encoded POST to
 * /score), keeps the table in memory, prints a line for each score and answers with its rank.
 * Start: java stubs/server/RumbleXServer.java [port]   (port 8034 by default)
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RumbleXServer {
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8034;
		List<Map<String, String>> table = new ArrayList<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/score", exchange -> {
			Map<String, String> entry = new HashMap<>();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : body.split("&")) {
				int at = pair.indexOf('=');
				if (at > 0) entry.put(pair.substring(0, at), URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
			}
			int rank;
			synchronized (table) {
				table.add(entry);
				table.sort((a, b) -> Long.compare(score(b), score(a)));
				rank = table.indexOf(entry) + 1;
			}
			System.out.println("score: game " + entry.get("gameId") + " user " + entry.get("userId") + " type "
				+ entry.get("scoreType") + " name \"" + entry.get("name") + "\" score " + entry.get("score") + " rank " + rank);
			byte[] answer = ("rank " + rank + "\n").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) { out.write(answer); }
		});
		server.start();
		System.out.println("RumbleX stand-in listening on http://localhost:" + port + "/score");
	}

	private static long score(Map<String, String> entry) {
		try { return Long.parseLong(entry.get("score")); } catch (RuntimeException e) { return 0; }
	}
}
