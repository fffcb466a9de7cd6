import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots the wrestling game in MicroEmulator's Headless runner, in this test JVM (surefire gives
 * each test class a JVM of its own), and drives it as a player does: keys through the emulator's
 * event queue, soft-key commands that the current screen holds.
 */
final class GameHarness {
    interface Check {
        boolean holds();
    }

    static void boot() {
        Thread phone = new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "WWE", "--propertiesjad", "WWE.jad"});
            }
        });
        phone.setDaemon(true);
        phone.start();
        waitFor("the language menu", new Check() {
            public boolean holds() {
                return WWE.display != null && WWE.display.getCurrent() instanceof LanguageMenu;
            }
        });
    }

    /** Moves the language menu down to row index and takes it with its select command. */
    static void chooseLanguage(int index) {
        LanguageMenu menu = (LanguageMenu) WWE.display.getCurrent();
        for (int row = 0; row < index; row++) {
            key(menu.getKeyCode(Canvas.DOWN));
        }
        command(menu.firstCommands[index]);
    }

    /** Boots, chooses English and, on the first start, gives the name form a name. */
    static void startInEnglish(String name) {
        boot();
        chooseLanguage(0);
        waitForNameForm();
        WWE.nameField.setString(name);
        command(WWE.okCommand);
        waitForScreen(1, WWE.gameScreen);
    }

    static void waitForNameForm() {
        waitFor("the name form", new Check() {
            public boolean holds() {
                return WWE.screenState == 30 && WWE.display.getCurrent() instanceof Form;
            }
        });
    }

    static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key on the phone's keypad. */
    static void key(int keyCode) {
        hold(keyCode, 120);
    }

    static void hold(int keyCode, long millis) {
        access().keyPressed(keyCode);
        pause(millis);
        access().keyReleased(keyCode);
        pause(120);
    }

    /** Fires a soft-key command, which must be one that the current screen shows. */
    static void command(Command command) {
        Displayable screen = WWE.display.getCurrent();
        if (!commandsOf(screen).contains(command)) {
            throw new AssertionError("the screen in state " + WWE.screenState + " has no " + (command == null ? null : command.getLabel()) + " command");
        }
        access().commandAction(command, screen);
        pause(150);
    }

    static Vector commandsOf(Displayable screen) {
        try {
            Method commands = Displayable.class.getDeclaredMethod("getCommands");
            commands.setAccessible(true);
            return (Vector) commands.invoke(screen);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Takes menu item index of the menu on screen: the cursor down, then the select command. */
    static void menu(int index) {
        for (int presses = 0; WWE.pendingChoice != index; presses++) {
            if (presses == 8) {
                throw new AssertionError("no item " + index + " on the menu of state " + WWE.screenState);
            }
            key(Canvas.KEY_NUM8);
        }
        command(WWE.selectCommand);
    }

    /** From the main menu: Play, Title run and the first superstar; returns in the ring. */
    static void startTitleRun() {
        menu(0);
        menu(1);
        command(WWE.selectCommand);
        waitForScreen(12, WWE.gameScreen);
    }

    /** Waits until the game is in state and screen is on the display. */
    static void waitForScreen(final int state, final Displayable screen) {
        waitFor("state " + state, new Check() {
            public boolean holds() {
                return WWE.screenState == state && WWE.display.getCurrent() == screen;
            }
        });
    }

    /**
     * Gives the player name and score, shows the score table as the records menu leads to it
     * (state 21) and sends the score with its select command.
     */
    static void sendScore(String name, int score) {
        ScoreCanvas.playerName = name;
        WWE.scoreScreen.submitScore(score);
        WWE.screenState = 21;
        WWE.display.setCurrent(WWE.scoreScreen);
        waitFor("the score table", new Check() {
            public boolean holds() {
                return WWE.display.getCurrent() == WWE.scoreScreen;
            }
        });
        command(WWE.sendCommand);
    }

    /** A private static field of the score table: names, scores or submitting. */
    static Object scoreTable(String field) {
        try {
            Field table = ScoreCanvas.class.getDeclaredField(field);
            table.setAccessible(true);
            return table.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Whether the score table's send is still running. */
    static boolean sending() {
        return ((Boolean) scoreTable("submitting")).booleanValue();
    }

    static void waitFor(String what, Check check) {
        long end = System.currentTimeMillis() + 30000;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (state " + WWE.screenState + ", screen " + WWE.display.getCurrent() + ")");
            }
            pause(20);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
