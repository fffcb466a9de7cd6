/*
 * Sets all three options on the options screen, state 5, and checks each index. It then starts a
 * title run to see the effect and reloads the saved progress to see that the values were stored.
 * Key 8 moves between rows, and keys 6 and 4 change a value.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The options: difficulty, round timer and sound. */
public class OptionsTest {
    @Test
    public void optionsChangeTheTimerOffLeavesNoClockAndTheyAreSaved() {
        GameHarness.startInEnglish("Ann");
        GameHarness.menu(3);                       // Settings
        GameHarness.menu(0);                       // Options
        assertEquals(5, WWE.screenState);
        GameHarness.key(Canvas.KEY_NUM6);          // difficulty: hard
        GameHarness.key(Canvas.KEY_NUM8);
        // Left from index 0 is expected to wrap to 1, the last value.
        GameHarness.key(Canvas.KEY_NUM4);          // round timer: off (left wraps)
        GameHarness.key(Canvas.KEY_NUM8);
        GameHarness.key(Canvas.KEY_NUM6);          // sound: off
        assertEquals(1, GameCanvas.optionIndices[0]);
        assertEquals(1, GameCanvas.optionIndices[1]);
        assertEquals(1, GameCanvas.optionIndices[2]);
        GameHarness.key(Canvas.KEY_NUM6);          // sound wraps back on, then off again
        assertEquals(0, GameCanvas.optionIndices[2]);
        // Left from 0 wraps to 1 again, so sound ends off, which the reload below expects.
        GameHarness.key(Canvas.KEY_NUM4);
        GameHarness.command(WWE.backCommand);
        assertEquals(2, WWE.screenState);
        GameHarness.command(WWE.backCommand);
        assertEquals(1, WWE.screenState);

        GameHarness.startTitleRun();
        GameHarness.key(Canvas.KEY_NUM5);
        // After 2.5 seconds in the ring the countdown is expected to be -1, with no round clock
        // running.
        GameHarness.pause(2500);
        assertEquals(-1, WWE.countdown);
        // hard: the rival's chances from difficulty 0 are 5 + 10
        assertEquals(15, WWE.playerTwo.attackChance);

        // Zeroing the indices first proves that the 1s after the reload come from the store, not
        // from memory.
        GameCanvas.optionIndices[0] = 0;
        GameCanvas.optionIndices[1] = 0;
        GameCanvas.optionIndices[2] = 0;
        WWE.gameInstance.loadProgress();
        assertEquals(1, GameCanvas.optionIndices[0]);
        assertEquals(1, GameCanvas.optionIndices[1]);
        assertEquals(1, GameCanvas.optionIndices[2]);
    }
}
