import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;

/** The first start: choosing English, then the name form. */
public class StartTest {
    @Test
    public void englishLoadsTheTextsAndTheNameFormKeepsTheName() {
        GameHarness.boot();
        GameHarness.chooseLanguage(0);
        GameHarness.waitForNameForm();
        assertEquals("OK", WWE.okCommand.getLabel());
        assertEquals("Pause", WWE.pauseCommand.getLabel());
        assertEquals("Play", GameCanvas.menuItems[0][0]);
        assertEquals("Hard", GameCanvas.optionValues[0][1]);
        assertEquals("Choose your superstar", GameStrings.gameText04);
        assertEquals("Loading ", GameStrings.gameText49);
        assertEquals("Score: ", LanguageMenu.loadedString14);

        // a name of blanks and newlines is empty: the form stays
        WWE.nameField.setString(" \n ");
        GameHarness.command(WWE.okCommand);
        assertEquals(30, WWE.screenState);
        assertTrue(WWE.display.getCurrent() instanceof Form);

        WWE.nameField.setString(" Ann\n");
        GameHarness.command(WWE.okCommand);
        GameHarness.waitFor("the main menu", new GameHarness.Check() {
            public boolean holds() {
                return WWE.screenState == 1 && WWE.display.getCurrent() == WWE.gameScreen;
            }
        });
        assertEquals("Ann", ScoreCanvas.playerName);
        // kept: the score table's store gives the name back
        ScoreCanvas.playerName = null;
        WWE.fightScreen.loadScores();
        assertEquals("Ann", ScoreCanvas.playerName);
        assertSame(WWE.nextCommand, GameHarness.commandsOf(WWE.gameScreen).elementAt(1));
    }
}
