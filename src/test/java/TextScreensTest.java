import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** How to play, the credits and the about screen. */
public class TextScreensTest {
    @Test
    public void howToPlayCreditsAndAbout() {
        GameHarness.startInEnglish("Ann");
        GameHarness.menu(4);                       // How to play
        GameHarness.waitForScreen(13, WWE.howToPlayScreen);
        assertEquals("How to play", WWE.howToPlayScreen.title);
        assertTrue(WWE.howToPlayScreen.lines[0].startsWith("Keys 2, 4, 6 and 8 walk."));
        GameHarness.command(WWE.okCommand);
        GameHarness.waitForScreen(1, WWE.gameScreen);

        // the credits and the about screen scroll by themselves and return to the settings
        GameHarness.menu(3);                       // Settings
        GameHarness.menu(1);                       // Credits
        GameHarness.waitForScreen(2, WWE.gameScreen);
        assertScrolledThrough(WWE.creditsScreen);
        GameHarness.menu(2);                       // About
        GameHarness.waitForScreen(2, WWE.gameScreen);
        assertScrolledThrough(WWE.aboutScreen);
        assertEquals("Version 1.0.0", WWE.aboutScreen.lines[1]);
    }

    static void assertScrolledThrough(CreditsScreen screen) {
        assertTrue(screen.scrollOffset > screen.lines.length * CreditsScreen.bodyFont.getHeight() + 153);
    }
}
