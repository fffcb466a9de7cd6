import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A title run saved by an earlier start goes on at the next one. */
public class ResumeTest {
    @Test
    public void aSavedTitleRunResumesWithTheNextOpponent() {
        GameHarness.boot();
        // what an earlier start saved after its first win of a title run with fighter 0 over 1
        GameCanvas.leftIndex = 0;
        WWE.roundPhase = 2;
        WWE.lastMoves[0] = 1;
        WWE.totalScore = 150;
        WWE.gameInstance.saveProgress(false);
        WWE.roundPhase = 0;
        WWE.lastMoves[0] = -1;
        WWE.totalScore = 0;

        GameHarness.chooseLanguage(0);
        GameHarness.waitFor("the ring", new GameHarness.Check() {
            public boolean holds() {
                return WWE.screenState == 12 && WWE.display.getCurrent() == WWE.gameScreen;
            }
        });
        assertEquals(2, WWE.roundPhase);
        assertEquals(150, WWE.totalScore);
        assertEquals(0, WWE.playerOne.style);
        assertEquals(2, WWE.playerTwo.style);
    }
}
