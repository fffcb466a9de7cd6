/*
 * Pauses a title-run fight into state 4, resumes to the ring with the pause command back, then
 * pauses again and quits the match. Quitting is expected to reach the main menu with exit offered,
 * left fighter 0, right fighter -1, and the menu cursor following key 8 again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The pause menu in a fight. */
public class PauseMenuTest {
    @Test
    public void pauseResumesAndQuitsToTheMainMenu() {
        GameHarness.startInEnglish("Ann");
        GameHarness.startTitleRun();
        GameHarness.command(WWE.pauseCommand);
        assertEquals(4, WWE.screenState);
        GameHarness.menu(0);                       // Resume
        assertEquals(12, WWE.screenState);
        assertTrue(GameHarness.commandsOf(WWE.gameScreen).contains(WWE.pauseCommand));

        GameHarness.command(WWE.pauseCommand);
        GameHarness.menu(3);                       // Quit match
        GameHarness.waitForScreen(1, WWE.gameScreen);
        assertTrue(GameHarness.commandsOf(WWE.gameScreen).contains(WWE.exitCommand));
        assertEquals(0, GameCanvas.leftIndex);
        assertEquals(-1, GameCanvas.rightIndex);
        GameHarness.key(Canvas.KEY_NUM8);         // the main menu follows the keys again
        assertEquals(1, WWE.pendingChoice);
    }
}
