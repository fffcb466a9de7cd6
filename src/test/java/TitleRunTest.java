import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** A title-run fight started from the menus, played to its end, saved and read back. */
public class TitleRunTest {
    @Test
    public void aTitleRunFightIsFoughtResolvedAndSaved() {
        GameHarness.startInEnglish("Ann");
        GameHarness.menu(0);                       // Play
        assertEquals(3, WWE.screenState);
        GameHarness.menu(1);                       // Title run
        assertEquals(9, WWE.screenState);
        GameHarness.command(WWE.selectCommand);      // the first superstar
        assertEquals(12, WWE.screenState);
        assertEquals(1, WWE.roundPhase);
        assertEquals(0, GameCanvas.leftIndex);
        final byte rival = GameCanvas.rightIndex;
        assertTrue(rival == 1 || rival == 2);

        // both fighters come from their packs
        assertEquals(0, WWE.playerOne.style);
        assertEquals(rival, WWE.playerTwo.style);
        assertEquals(4, WWE.playerOne.moveFrames[0]);
        assertEquals(12, WWE.playerTwo.victoryFrames[0]);
        assertNotNull(WWE.playerOne.animator.getCachedImage(WWE.playerOne.frameImages[WWE.playerOne.fallFrames[1]]));
        assertEquals(56, WWE.playerTwo.animator.getCachedImage(WWE.playerTwo.frameImages[WWE.playerTwo.frame]).getHeight());

        // the first key starts the round; the gong strokes come first, then the clock runs
        GameHarness.key(Canvas.KEY_NUM5);
        GameHarness.waitFor("the clock", new GameHarness.Check() {
            public boolean holds() {
                return WWE.countdown < 179;
            }
        });

        // with the loop held, each of two paints in a row lays the fighters out, the skipped one too
        WWE.paused = true;
        GameHarness.pause(200);
        Graphics g = Image.createImage(176, 182).getGraphics();
        for (int call = 0; call < 2; call++) {
            WWE.playerOne.screenY = 0;
            GameCanvas.needsRepaint = true;
            WWE.gameScreen.paint(g);
            assertTrue(WWE.playerOne.screenY != 0);
        }
        WWE.paused = false;

        // the player goes down for good: the rival climbs out and the round ends
        WWE.playerOne.stamina = 0;
        WWE.playerOne.state = 40;
        GameHarness.waitFor("the end of the round", new GameHarness.Check() {
            public boolean holds() {
                return WWE.screenState == 1;
            }
        });
        assertEquals(38, WWE.playerTwo.state);
        assertEquals(rival, WWE.lastWinner);
        assertEquals(0, WWE.roundPhase);

        WWE.lastWinner = -1;
        GameCanvas.leftIndex = -1;
        WWE.gameInstance.loadProgress();
        assertEquals(rival, WWE.lastWinner);
        assertEquals(0, GameCanvas.leftIndex);
        assertEquals(0, WWE.roundPhase);
        assertEquals(-1, WWE.lastMoves[0]);
    }
}
