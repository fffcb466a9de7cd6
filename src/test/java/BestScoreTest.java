/*
 * Checks that a submitted score and its holder's name show on the best-score screen from two
 * places: the records entry of the main menu and the records entry of the pause menu.
 * bestScoreShown selects the focused item, waits for a text screen, then checks the state and the
 * title and joins the screen's first two lines. The main-menu path expects state 28 and the pause
 * path state 27. Back returns each one to its own menu state, 7 or 8.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The best-score screen, from the main menu and from the pause menu. */
public class BestScoreTest {
    @Test
    public void theBestScoreAndItsHolderShowFromBothMenus() {
        GameHarness.startInEnglish("Ann");
        WWE.scoreScreen.submitScore(420);
        GameHarness.menu(2);                       // Records
        assertEquals(7, WWE.screenState);
        assertEquals("Best score: 420 by Ann", bestScoreShown(28));
        GameHarness.command(WWE.backCommand);
        GameHarness.waitForScreen(7, WWE.gameScreen);
        GameHarness.command(WWE.backCommand);
        assertEquals(1, WWE.screenState);

        // The title run puts the game in the ring, where the pause command is offered.
        GameHarness.startTitleRun();
        GameHarness.command(WWE.pauseCommand);
        GameHarness.menu(1);                       // Records
        assertEquals(8, WWE.screenState);
        assertEquals("Best score: 420 by Ann", bestScoreShown(27));
        GameHarness.command(WWE.backCommand);
        GameHarness.waitForScreen(8, WWE.gameScreen);
    }

    /** Takes the best-score item and reads the screen it shows in state. */
    static String bestScoreShown(int state) {
        GameHarness.command(WWE.selectCommand);
        GameHarness.waitFor("the best score", new GameHarness.Check() {
            public boolean holds() {
                return WWE.display.getCurrent() instanceof CreditsScreen;
            }
        });
        assertEquals(state, WWE.screenState);
        CreditsScreen screen = (CreditsScreen) WWE.display.getCurrent();
        assertEquals(GameStrings.gameText09, screen.title);
        return screen.lines[0] + " " + screen.lines[1];
    }
}
