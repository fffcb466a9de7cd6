/*
 * Points the score table at a port that was free a moment earlier, so every send finds nothing
 * listening, and checks the local sorting. Cy's 500 goes first. Bob's 300 goes after Ann's equal
 * 300, so arrival order holds among equal scores. Dee's 100 comes next, and the unused fifth row
 * stays "---" with 0. The score table is expected to stay on screen after the failed sends.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import java.net.ServerSocket;

import org.junit.Test;

/** The score table's local rules. */
public class ScoreTableTest {
    @Test
    public void withNothingListeningAScoreGoesAfterTheEqualAndHigherOnes() throws Exception {
        GameHarness.startInEnglish("Ann");
        // A server socket bound to port 0 gets a free port; once it is closed, nothing is bound
        // there.
        ServerSocket free = new ServerSocket(0);
        ScoreCanvas.serverUrl = "http://localhost:" + free.getLocalPort() + "/";
        free.close();

        sendUnanswered("Ann", 300);
        sendUnanswered("Bob", 300);
        sendUnanswered("Cy", 500);
        sendUnanswered("Dee", 100);
        String[] names = (String[]) GameHarness.scoreTable("names");
        assertArrayEquals(new String[] {"Cy", "Ann", "Bob", "Dee", "---"}, new String[] {names[0], names[1], names[2], names[3], names[4]});
        int[] scores = (int[]) GameHarness.scoreTable("scores");
        assertArrayEquals(new int[] {500, 300, 300, 100, 0}, new int[] {scores[0], scores[1], scores[2], scores[3], scores[4]});
        assertSame(WWE.scoreScreen, WWE.display.getCurrent());
    }

    /**
     * Waits until the name appears in the table and the send has also finished, so the next send
     * starts from a settled table.
     */
    static void sendUnanswered(final String name, int score) {
        GameHarness.sendScore(name, score);
        GameHarness.waitFor(name + " in the table", new GameHarness.Check() {
            public boolean holds() {
                String[] names = (String[]) GameHarness.scoreTable("names");
                for (int i = 0; i < names.length; i++) {
                    if (name.equals(names[i])) {
                        return !GameHarness.sending();
                    }
                }
                return false;
            }
        });
    }
}
