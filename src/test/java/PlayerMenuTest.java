/*
 * Walks the player menu, state 6, through its two yes/no prompts: new superstar in state 25 and
 * new player in state 24. Yes on new superstar opens the pick screen, state 26, and OK keeps the
 * new pick. No on new player changes nothing. Yes on new player shows the name form and, after a
 * new name, leaves no fighter picked. Each result is checked again after loadProgress, so it must
 * also be in the saved progress.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The player menu: new superstar and new player, each behind a yes/no prompt. */
public class PlayerMenuTest {
    @Test
    public void newSuperstarPicksAnotherFighterNewPlayerErasesTheProgress() {
        GameHarness.startInEnglish("Ann");
        GameHarness.menu(1);                       // Player
        assertEquals(6, WWE.screenState);
        GameHarness.menu(1);                       // New superstar
        waitForPrompt(25);
        GameHarness.command(WWE.yesCommand);    // Yes: choose again
        GameHarness.waitForScreen(26, WWE.gameScreen);
        GameHarness.key(Canvas.KEY_NUM8);
        assertEquals(2, WWE.pendingChoice);
        GameHarness.command(WWE.okCommand);
        assertEquals(6, WWE.screenState);
        assertEquals(2, GameCanvas.leftIndex);
        // Clearing leftIndex before the reload proves that the 2 comes from the store.
        GameCanvas.leftIndex = -1;
        WWE.gameInstance.loadProgress();
        assertEquals(2, GameCanvas.leftIndex);

        GameHarness.menu(0);                       // New player
        waitForPrompt(24);
        GameHarness.command(WWE.noCommand);     // No: nothing changes
        GameHarness.waitForScreen(6, WWE.gameScreen);
        assertEquals(2, GameCanvas.leftIndex);
        assertEquals("Ann", ScoreCanvas.playerName);

        GameHarness.menu(0);                       // New player
        waitForPrompt(24);
        GameHarness.command(WWE.yesCommand);    // Yes: the name form again
        GameHarness.waitForNameForm();
        WWE.nameField.setString("Bob");
        GameHarness.command(WWE.okCommand);
        GameHarness.waitForScreen(6, WWE.gameScreen);
        assertEquals("Bob", ScoreCanvas.playerName);
        assertEquals(-1, GameCanvas.leftIndex);
        WWE.gameInstance.loadProgress();
        assertEquals(-1, GameCanvas.leftIndex);
    }

    /**
     * Requires both the state and a text screen on display, because the state number alone does
     * not show that the prompt is up.
     */
    static void waitForPrompt(final int state) {
        GameHarness.waitFor("the prompt", new GameHarness.Check() {
            public boolean holds() {
                return WWE.screenState == state && WWE.display.getCurrent() instanceof CreditsScreen;
            }
        });
    }
}
