import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;

/** The first start's name form. */
public class NameFormTest {
    @Test
    public void aNameLeadsToTheMainMenuAndIsKeptAnEmptyOneLeavesTheForm() {
        GameHarness.boot();
        GameHarness.chooseLanguage(0);
        GameHarness.waitForNameForm();

        // a name of blanks and newlines is empty: the form stays
        WWE.nameField.setString(" \n ");
        GameHarness.command(WWE.okCommand);
        assertEquals(30, WWE.screenState);
        assertTrue(WWE.display.getCurrent() instanceof Form);

        WWE.nameField.setString(" Ann\n");
        GameHarness.command(WWE.okCommand);
        GameHarness.waitForScreen(1, WWE.gameScreen);
        assertEquals("Ann", ScoreCanvas.playerName);
        // kept: the score table's store gives the name back
        ScoreCanvas.playerName = null;
        WWE.scoreScreen.loadScores();
        assertEquals("Ann", ScoreCanvas.playerName);
    }
}
