/*
 * Plays through both exhibition picks. Key 6 moves the first cursor to fighter 1, and select makes
 * it the left fighter. The opponent screen, state 10, then starts its cursor on 0 and must skip
 * the player's fighter. The last assertions expect the fight in state 12 with the two picked
 * styles on the two fighters.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** An exhibition: the player picks both fighters. */
public class ExhibitionTest {
    @Test
    public void theOpponentScreenSkipsThePlayersFighterAndTheFightHasBoth() {
        GameHarness.startInEnglish("Ann");
        GameHarness.menu(0);                       // Play
        GameHarness.menu(0);                       // Exhibition
        assertEquals(9, WWE.screenState);
        assertEquals(4, WWE.roundPhase);
        GameHarness.key(Canvas.KEY_NUM6);
        assertEquals(1, WWE.pendingChoice);
        GameHarness.command(WWE.selectCommand);
        assertEquals(10, WWE.screenState);
        assertEquals(1, GameCanvas.leftIndex);

        // the player's own fighter, 1, cannot be picked: right stays on 0, down goes to 2
        assertEquals(0, WWE.pendingChoice);
        GameHarness.key(Canvas.KEY_NUM6);
        assertEquals(0, WWE.pendingChoice);
        // Down from 0 would land on 1, the player's fighter, so the expected cursor is 2.
        GameHarness.key(Canvas.KEY_NUM8);
        assertEquals(2, WWE.pendingChoice);
        GameHarness.command(WWE.selectCommand);
        GameHarness.waitForScreen(12, WWE.gameScreen);
        assertEquals(1, WWE.playerOne.style);
        assertEquals(2, WWE.playerTwo.style);
        assertEquals(2, GameCanvas.rightIndex);
        assertEquals(4, WWE.roundPhase);
    }
}
