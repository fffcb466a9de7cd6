/*
 * Plays a title-run round in English until its clock runs out. A key starts the round, and once
 * the countdown starts ticking it is cut to two seconds. The test then checks that player one ends
 * in state 40, the rival is the recorded winner and the round phase is back to 0.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** A round whose clock runs out. */
public class TimeUpTest {
    @Test
    public void whenTheClockRunsOutThePlayerWithoutTheTitleLoses() {
        GameHarness.startInEnglish("Ann");
        GameHarness.startTitleRun();
        // The rival's index is saved before the fight so it can be compared with the recorded
        // winner at the end.
        final byte rival = GameCanvas.rightIndex;
        GameHarness.key(Canvas.KEY_NUM5);
        // The countdown is shortened only after it drops below 180, so the clock is already
        // running when it is cut.
        GameHarness.waitFor("the clock", new GameHarness.Check() {
            public boolean holds() {
                return WWE.countdown < 180;
            }
        });
        WWE.countdown = 2;                         // the last two seconds of the round
        GameHarness.waitFor("time up", new GameHarness.Check() {
            public boolean holds() {
                return WWE.countdown == 0 && WWE.playerOne.state == 40;
            }
        });
        GameHarness.waitForScreen(1, WWE.gameScreen);
        assertEquals(0, WWE.countdown);
        assertEquals(40, WWE.playerOne.state);
        assertEquals(rival, WWE.lastWinner);
        assertEquals(0, WWE.roundPhase);
    }
}
