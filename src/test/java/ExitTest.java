import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Exit on the main menu ends the MIDlet and saves the score table. */
public class ExitTest {
    @Test
    public void exitSavesTheScoreTable() {
        GameHarness.startInEnglish("Ann");
        ScoreCanvas.playerName = "Zed";            // not saved yet
        GameHarness.command(WWE.exitCommand);      // Exit
        assertNull(WWE.gameInstance);
        ScoreCanvas.playerName = null;
        WWE.scoreScreen.loadScores();
        assertEquals("Zed", ScoreCanvas.playerName);
    }
}
