/*
 * Checks the five rows of the language menu by running each case as a child Java process that
 * executes this class's main with the row index. The test method reads all the child's merged
 * output as UTF-8, requires exit code 0 and looks for three printed lines: form, menu and texts.
 * The child boots the game, takes the row, prints the name form's text and command labels, and
 * submits a name. It then prints the main menu items with the game canvas's command labels,
 * followed by three loaded texts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * Each language of the language menu gives the name form and the main menu in that language.
 * Every case is a first start, so each boots the game in a JVM of its own.
 */
@RunWith(Parameterized.class)
public class LanguageTest {
    /**
     * The name pattern "{1}" names each case after its language column, e.g. "English".
     */
    @Parameters(name = "{1}")
    public static Collection languages() {
        // Each row holds the menu row, the language name, the expected form line, the expected
        // menu line with command labels in brackets, and three texts joined by ", ". The last text
        // keeps its trailing space, as in "Loading ".
        return Arrays.asList(new Object[][] {
            {Integer.valueOf(0), "English", "Welcome to the ring! [OK]", "Play, Player, Records, Settings, How to play [Select, Exit]", "Choose your superstar, Press a key, Loading "},
            {Integer.valueOf(1), "Français", "Bienvenue sur le ring ! [OK]", "Jouer, Joueur, Records, Réglages, Comment jouer [Choisir, Quitter]", "Choisis ta superstar, Appuie sur une touche, Chargement "},
            {Integer.valueOf(2), "Italiano", "Benvenuto sul ring! [OK]", "Gioca, Giocatore, Record, Impostazioni, Come giocare [Scegli, Esci]", "Scegli la tua superstar, Premi un tasto, Caricamento "},
            {Integer.valueOf(3), "Deutsch", "Willkommen im Ring! [OK]", "Spielen, Spieler, Rekorde, Einstellungen, Anleitung [Wählen, Ende]", "Wähle deinen Superstar, Drück eine Taste, Laden "},
            {Integer.valueOf(4), "Español", "¡Bienvenido al ring! [OK]", "Jugar, Jugador, Récords, Ajustes, Cómo jugar [Elegir, Salir]", "Elige tu superestrella, Pulsa una tecla, Cargando "},
        });
    }

    private final int row;
    private final String form;
    private final String menu;
    private final String texts;

    /**
     * The language argument is not stored; it only feeds the case name.
     */
    public LanguageTest(Integer row, String language, String form, String menu, String texts) {
        this.row = row.intValue();
        this.form = form;
        this.menu = menu;
        this.texts = texts;
    }

    @Test
    public void theChosenLanguageGivesItsTextsAndCommands() throws Exception {
        // java.home and java.class.path give the child the same runtime and classes as this JVM,
        // and headless AWT lets it run without a display.
        Process phone = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
            "-cp", System.getProperty("java.class.path"), "LanguageTest", String.valueOf(row)).redirectErrorStream(true).start();
        InputStream in = phone.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The output is drained to end of stream before waitFor, so the child never blocks on a
        // full pipe.
        for (int b = in.read(); b != -1; b = in.read()) {
            bytes.write(b);
        }
        String out = bytes.toString("UTF-8");
        // The whole output is the failure message, so a crashed child's stack trace appears in the
        // report.
        assertEquals(out, 0, phone.waitFor());
        assertTrue(out, out.contains("form: " + form + "\n"));
        assertTrue(out, out.contains("menu: " + menu + "\n"));
        assertTrue(out, out.contains("texts: " + texts + "\n"));
    }

    /** One case: takes row of the language menu, names the player and prints what the screens hold. */
    public static void main(String[] args) throws Exception {
        try {
            printScreens(Integer.parseInt(args[0]));
            System.exit(0);
        } catch (Throwable t) {
            t.printStackTrace();
            System.exit(1);
        }
    }

    private static void printScreens(int row) throws Exception {
        // An autoflushing UTF-8 stream keeps accented labels byte-exact for the parent, which
        // decodes them as UTF-8.
        PrintStream out = new PrintStream(System.out, true, "UTF-8");
        GameHarness.boot();
        GameHarness.chooseLanguage(row);
        GameHarness.waitForNameForm();
        // Gives, for English, "Welcome to the ring! [OK]": the form text followed by its command
        // labels.
        out.print("form: " + GameStrings.gameText11 + labels(WWE.display.getCurrent()) + "\n");
        WWE.nameField.setString("Ann");
        GameHarness.command(WWE.okCommand);
        GameHarness.waitForScreen(1, WWE.gameScreen);
        String items = "";
        // Joins row 0 of the menu items with ", ", so the first item has no leading separator.
        for (int i = 0; i < GameCanvas.menuItems[0].length; i++) {
            items += (i == 0 ? "" : ", ") + GameCanvas.menuItems[0][i];
        }
        out.print("menu: " + items + labels(WWE.gameScreen) + "\n");
        out.print("texts: " + GameStrings.gameText04 + ", " + LanguageMenu.loadedString13 + ", " + GameStrings.gameText49 + "\n");
    }

    /**
     * Builds " [A, B]" from the screen's commands in their order. With no commands the loop never
     * runs, so the result is just "]".
     */
    private static String labels(Displayable screen) {
        Vector commands = GameHarness.commandsOf(screen);
        String labels = "";
        for (int i = 0; i < commands.size(); i++) {
            labels += (i == 0 ? " [" : ", ") + ((Command) commands.elementAt(i)).getLabel();
        }
        return labels + "]";
    }
}
