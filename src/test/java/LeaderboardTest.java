/*
 * Starts the leaderboard server script from stubs/ in a child java process on port 0. The port is
 * read from the last word of its first output line, and the score table is pointed at it. Each
 * send pushes a score through the score table and waits for the ranking screen, whose title is the
 * ranking text and whose send has finished. It then joins that screen's lines with spaces and
 * dismisses it with OK.
 */
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;

/** The score table sends scores to the leaderboard stand-in (stubs/) and shows the rank it gives. */
public class LeaderboardTest {
    @Test
    public void twoScoresUnderTwoNamesGetTheirRanks() throws Exception {
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LeaderboardServer.java", "0")
            .redirectErrorStream(true).start();
        try {
            String listening = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            GameHarness.startInEnglish("Ann");
            ScoreCanvas.serverUrl = "http://localhost:" + listening.substring(listening.lastIndexOf(' ') + 1) + "/";

            assertEquals("You are the world's number one!", send("Ann", 300));
            assertEquals("You are #2 in the world ranking.", send("Bob", 200));
        } finally {
            // The child is destroyed even when an assertion fails, so it does not outlive the
            // test.
            server.destroy();
        }
    }

    /** Sends the score from the score table and reads the ranking screen. */
    static String send(String name, int score) {
        GameHarness.sendScore(name, score);
        GameHarness.waitFor("the ranking", new GameHarness.Check() {
            public boolean holds() {
                // The title is compared by reference, so it must be the same string object as the
                // ranking text.
                return WWE.display.getCurrent() instanceof CreditsScreen && ((CreditsScreen) WWE.display.getCurrent()).title == GameStrings.gameText10
                    && !GameHarness.sending();
            }
        });
        String[] lines = ((CreditsScreen) WWE.display.getCurrent()).lines;
        String rank = lines[0];
        for (int i = 1; i < lines.length; i++) {
            rank += " " + lines[i];
        }
        GameHarness.command(WWE.okCommand);
        return rank;
    }
}
