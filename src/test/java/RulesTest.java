/*
 * Boots once for the whole class, then checks rules directly on game objects instead of through
 * menus. The rules are the rival's chances for a given difficulty, round phase and option, the
 * best-score rule of submitScore, line breaking in the text screen, the message box's line count
 * read back from drawn pixels, and the image cache's slots. The tests share static state, so each
 * one sets the fields it reads, and the chance test puts the difficulty option back to 0 at the
 * end.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules under the jobs: the rival's chances, the best score, text lines and the image cache. */
public class RulesTest {
    /**
     * Runs once, so static fields set by one test carry over to the next.
     */
    @BeforeClass
    public static void start() {
        GameHarness.startInEnglish("Ann");
    }

    @Test
    public void theRivalsChancesFollowDifficultyPhaseAndOption() {
        GameCanvas.optionIndices[0] = 0;
        assertArrayEquals(new int[] {35, 26, 23}, chances(3, 0));   // difficulty 3
        assertArrayEquals(new int[] {25, 18, 18}, chances(3, 1));   // phase 1 lowers it by one
        assertArrayEquals(new int[] {45, 33, 28}, chances(3, 5));   // phase 5 raises it by one
        // Phase 1 would take difficulty 0 to -1; the expected 5, 3 and 8 are the values for
        // difficulty 0 itself.
        assertArrayEquals(new int[] {5, 3, 8}, chances(0, 1));      // never below 0
        assertArrayEquals(new int[] {65, 48, 38}, chances(7, 0));
        assertArrayEquals(new int[] {82, 61, 47}, chances(12, 0));
        assertArrayEquals(new int[] {99, 74, 55}, chances(29, 2));  // 30 and up: the cap
        GameCanvas.optionIndices[0] = 1;                            // hard: 10 more below 90
        assertArrayEquals(new int[] {75, 56, 43}, chances(7, 0));
        // Phase 5 turns 13 into 14, and with hard the expected result equals that of difficulty 24
        // in phase 0, the next row.
        assertArrayEquals(new int[] {94, 70, 53}, chances(13, 5));
        assertArrayEquals(new int[] {94, 70, 53}, chances(24, 0));  // 90 and up: none
        assertArrayEquals(new int[] {99, 74, 55}, chances(40, 0));
        GameCanvas.optionIndices[0] = 0;

        // Resetting the player side is expected to give no chances at all and a starting x of 80.
        Fighter player = new Fighter();
        player.reset(true, (byte) 0);
        assertArrayEquals(new int[] {0, 0, 0}, new int[] {player.attackChance, player.blockChance, player.dodgeChance});
        assertEquals(80, player.x);
    }

    /**
     * Sets the static difficulty and phase, then resets a new fighter on the rival side with style
     * 1 and reads its three chances straight after.
     */
    static int[] chances(int difficulty, int phase) {
        Fighter.difficulty = difficulty;
        WWE.roundPhase = (byte) phase;
        Fighter rival = new Fighter();
        rival.reset(false, (byte) 1);
        return new int[] {rival.attackChance, rival.blockChance, rival.dodgeChance};
    }

    /**
     * A tie keeps the earlier holder: Bob's 200 leaves Ann as best. A lower 150 changes only the
     * last score, and 201 replaces both the name and the best.
     */
    @Test
    public void onlyAHigherScoreReplacesTheBest() {
        ScoreCanvas.bestScore = 0;
        ScoreCanvas.playerName = "Ann";
        WWE.scoreScreen.submitScore(200);
        ScoreCanvas.playerName = "Bob";
        WWE.scoreScreen.submitScore(200);
        assertEquals("Ann", ScoreCanvas.bestName);
        WWE.scoreScreen.submitScore(150);
        assertEquals(200, ScoreCanvas.bestScore);
        assertEquals(150, ScoreCanvas.score);
        WWE.scoreScreen.submitScore(201);
        assertEquals("Bob", ScoreCanvas.bestName);
        assertEquals(201, ScoreCanvas.bestScore);
    }

    @Test
    public void linesBreakAtStarsNewlinesAndTheWidth() {
        // A star and a newline each end a line; a star, a space and a star give a line holding one
        // space.
        assertArrayEquals(new String[] {"A", "B", "C"}, lines("A*B\nC"));
        assertArrayEquals(new String[] {"A", " ", "B"}, lines("A* *B"));
        // a long text breaks at a space, which is dropped, and each line fits the screen
        String text = "aaaa bbbb cccc dddd eeee ffff gggg hhhh iiii jjjj kkkk llll mmmm";
        // Rejoining with single spaces must rebuild the text, so each break dropped exactly one
        // space; each line must also be narrower than 176 pixels.
        String[] wrapped = lines(text);
        String joined = wrapped[0];
        for (int i = 1; i < wrapped.length; i++) {
            joined += " " + wrapped[i];
        }
        assertEquals(text, joined);
        assertEquals(true, wrapped.length > 1);
        for (int i = 0; i < wrapped.length; i++) {
            assertEquals(true, CreditsScreen.bodyFont.stringWidth(wrapped[i]) < 176);
        }
        // a word wider than the line is cut where it passes the width, and no character is lost
        String word = "ABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZ";
        // "A" then a space keeps "A" alone on the first line; the cut pieces joined with no
        // separator must rebuild the whole word.
        String[] cut = lines("A " + word);
        assertEquals("A", cut[0]);
        joined = "";
        for (int i = 1; i < cut.length; i++) {
            assertEquals(true, CreditsScreen.bodyFont.stringWidth(cut[i]) < 176);
            joined += cut[i];
        }
        assertEquals(word, joined);
    }

    /**
     * Builds a text screen with an empty title and returns its wrapped lines.
     */
    static String[] lines(String text) {
        return new CreditsScreen("", text, false).lines;
    }

    @Test
    public void theMessageBoxCountsItsLines() {
        assertEquals(1, messageBoxLines("Ready"));
        assertEquals(1, messageBoxLines(""));
        assertEquals(2, messageBoxLines("Rival down!*Walk"));
        // A trailing star still opens a second, empty line, while the empty text above counts as
        // one line.
        assertEquals(2, messageBoxLines("A*"));
        // a newline further on wins over a star before it
        assertEquals(2, messageBoxLines("A*B\nC"));
        assertEquals(3, messageBoxLines("A\nB*C"));
    }

    /** Draws the box and counts the rows of its dark red fill, lineHeight * lines + 4 less the border. */
    static int messageBoxLines(String text) {
        // Draws into a 176 by 182 off-screen image and scans columns from the left. The first
        // column holding any fill pixels ends the scan, so the count is the fill's height in that
        // column.
        Image screen = Image.createImage(176, 182);
        Graphics g = screen.getGraphics();
        GameCanvas.paintMessageBox(g, text);
        int[] column = new int[182];
        int fill = 0;
        for (int x = 0; x < 176 && fill == 0; x++) {
            screen.getRGB(column, 0, 1, x, 0, 1, 182);
            for (int y = 0; y < 182; y++) {
                if ((column[y] & 0xFFFFFF) == 7929856) {
                    fill++;
                }
            }
        }
        // The fill is the box height less one border row, lineHeight * lines + 4 - 1, so adding 1
        // and taking 4 leaves lineHeight * lines. With a font height of 15 and two lines, the fill
        // is 33, and (33 + 1 - 4) / 15 = 2.
        return (fill + 1 - 4) / g.getFont().getHeight();
    }

    @Test
    public void theImageCacheStaysPackedAndAFullOneReplacesSlotFive() throws Exception {
        // The test expects seven slots. Image 3 takes slot 0 and a repeat request returns the same
        // object. Images 7 to 12 fill slots 1 to 6, and 13, arriving with all slots full, replaces
        // slot 5, which held 11. After clearImageCache, the next load takes slot 0 while slot 1
        // stays empty, so the cache fills from the front.
        PageImageLoader loader = new PageImageLoader();
        loader.loadHeader();
        Image[] images = (Image[]) field("cachedImages").get(loader);
        byte[] keys = (byte[]) field("cacheKeys").get(loader);

        Image three = loader.getCachedImage((byte) 3);
        assertSame(three, images[0]);
        assertNull(images[1]);
        assertSame(three, loader.getCachedImage((byte) 3));
        for (byte image = 7; image < 13; image++) {
            loader.getCachedImage(image);
        }
        assertArrayEquals(new byte[] {3, 7, 8, 9, 10, 11, 12}, keys);
        Image thirteen = loader.getCachedImage((byte) 13);
        assertArrayEquals(new byte[] {3, 7, 8, 9, 10, 13, 12}, keys);
        assertSame(thirteen, images[5]);
        // Slot 1 holds image 7, which is expected to be 40 pixels wide.
        assertEquals(40, images[1].getWidth());

        loader.clearImageCache();
        assertNull(images[0]);
        assertNotNull(loader.getCachedImage((byte) 1));
        assertEquals(1, keys[0]);
        assertNull(images[1]);
    }

    /**
     * The arrays are read once through reflection and checked after later calls, so the loader
     * must keep filling those same array objects in place.
     */
    static Field field(String name) throws Exception {
        Field field = PageImageLoader.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
