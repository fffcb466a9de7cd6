/*
 * Stand-in for the leaderboard server that the wrestling game's score table (ScoreCanvas) sends
 * scores to; the real one cannot be had here. Start it with
 *
 *     java stubs/LeaderboardServer.java [port]
 *
 * (port 8765 by default, the one the JAD's URL-Leaderboard names; 0 takes any free port). It
 * prints the port it listens on, keeps the scores while it runs and answers every request
 * "?name=<%XXXX; per character>&value=<score>" with its top 20, highest first, one "<score> <name>"
 * line each, every character of the name written as "&#xXXXX;".
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public final class LeaderboardServer {
    private static final List<Integer> scores = new ArrayList<>();
    private static final List<String> names = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String name = null;
            int value = 0;
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("name=")) {
                    name = decode(pair.substring(5));
                } else if (pair.startsWith("value=")) {
                    value = Integer.parseInt(pair.substring(6));
                }
            }
            StringBuilder answer = new StringBuilder();
            synchronized (scores) {
                if (name != null) {
                    // after the equal and higher scores
                    int at = 0;
                    while (at < scores.size() && scores.get(at) >= value) {
                        at++;
                    }
                    scores.add(at, value);
                    names.add(at, name);
                }
                for (int i = 0; i < scores.size() && i < 20; i++) {
                    answer.append(scores.get(i)).append(' ').append(encode(names.get(i))).append('\n');
                }
            }
            byte[] body = answer.toString().getBytes("US-ASCII");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("leaderboard listening on port " + server.getAddress().getPort());
    }

    // "%0041;%006e;" -> "An"
    private static String decode(String sent) {
        StringBuilder name = new StringBuilder();
        for (int at = 0; at + 6 <= sent.length(); at += 6) {
            name.append((char) Integer.parseInt(sent.substring(at + 1, at + 5), 16));
        }
        return name.toString();
    }

    // "An" -> "&#x0041;&#x006e;"
    private static String encode(String name) {
        StringBuilder sent = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            sent.append(String.format("&#x%04x;", (int) name.charAt(i)));
        }
        return sent.toString();
    }
}
