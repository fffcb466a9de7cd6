/*
 * Shows a five-row language picker and loads the chosen language's text from a resource. Up and
 * Down move the static selectedIndex between 0 and 4 and swap which per-language select command is
 * attached. Fire, a release of key code 8, or the attached select command sets confirmed, which
 * nothing in this class clears. loadData then reads a fixed sequence of length-prefixed strings
 * into shared commands, menu tables, GameStrings.gameText04 to gameText49 and loadedString01 to
 * loadedString14, so the resource must list its strings in exactly that order.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Implements the language selection menu and loads the language resource.
 */
public class LanguageMenu extends Canvas implements Runnable, CommandListener {
    /** Whether to show a title at top of screen. */
    boolean showTitle = false;
    
    /** Text for title. */
    String titleText = "Language";
    
    /** Language labels. */
    String englishLabel = "English";
    /**
     * The label order fixes the row order: English is row 0 and Spanish row 4, matching the values
     * selectedIndex takes and the cases in paint.
     */
    String frenchLabel = "Français";
    String italianLabel = "Italiano";
    String germanLabel = "Deutsch";
    String spanishLabel = "Español";
    
    /** Index of currently selected language. */
    public static int selectedIndex = 0;
    
    /** Maximum index. */
    int maxIndex = 4; //5 languages total
    
    /** Top row of language selection. */
    int rowTop = 4;
    
    int columnSpacing = 2;
    
    /** Space between language rows. */
    int rowGap = 1;
    
    /** Dimensions used in display. */
    int titleHeight;

    /** Set when done with menu. */
    public boolean confirmed = false;
    
    /** Font for title. */
    Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    /** Font for displaying items. */
    Font itemFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /** Select commands, one per language. */
    Command[] firstCommands = new Command[5];
    /** Secondary commands, one per language. */
    Command[] secondCommands = new Command[5];
    
    /** Legal notices. */
    public static String legalNoticeA = "*The names of all Grand Ring Federation(TM) televised and live programming, talent names, images, likenesses, slogans and wrestling moves and all Grand Ring Federation(TM) logos are TM";
    /**
     * When the credits text is wrapped by CreditsScreen.wrapLines, each '*' ends a line. A leading
     * '*' ends the line before it only if this text is appended after other text; at the very
     * start of a wrapped body it is kept, because wrapLines takes each line's first character
     * without checking it.
     */
    public static String legalNoticeB = "*which are the exclusive property of Grand Ring Federation, Inc. (C) 2003 Grand Ring Federation, Inc. All Rights Reserved. Game (C) 2003 Northgate/Brightline Toys, LLC. Used under license by Northgate/Brightline Toys, LLC.";
    /**
     * The " *" between two '*' separators becomes a blank line when wrapped, which puts a gap
     * before the final line.
     */
    public static String trademarkNotice = "Brightline Toys and logo are TM of Brightline Toys, Inc.*Northgate, Northgate Mobile and the respective logos are trademarks and/or registered trademarks of Northgate Inc. All Rights Reserved.* *7-19575-73103-4";

    /**
     * These fourteen fields stay null until loadData reads them after gameText49. They are filled
     * in numeric order.
     */
    public static String loadedString01;
    public static String loadedString02;
    public static String loadedString03;
    public static String loadedString04;
    public static String loadedString05;
    public static String loadedString06;
    public static String loadedString07;
    public static String loadedString08;
    public static String loadedString09;
    public static String loadedString10;
    public static String loadedString11;
    public static String loadedString12;
    public static String loadedString13;
    public static String loadedString14;

    /** Credits text. */
    public static String creditsTeam = 
        "Northgate TEAM*"
            + " *Executive Producer:*Alan Brook*"
            + " *Associate*Producer:*Dana Hill*"
            + " *Lead Tester:*Sam Porter*"
            + " *Testers:*Kim Wells*Leo Marsh*Ray Conti*Tom Baker*Pat Young*"
            + " *"
            + " *DEVELOPMENT TEAM*"
            + " *Programmer:*Max Orlov*"
            + " *";

    /** Additional credits. */
    public static String creditsStaff = 
            "Artists:*Yuri Belov*Pavel Sokol*"
            + " *Art Director:*Neil Foster*"
            + " *Designer:*Chris Dale*"
            + " *Technical Writer:*Nina Rowe*"
            + " *Testers:*Irina Kova*Olga Mirza*"
            + " *Producers:*Boris Lenov*Chris Dale*"
            + " *Executive Producer:*Paul Grant";

    /** Input stream for the language resource. */
    InputStream dataStream;
    
    /**
     * Constructor.
     */
    public LanguageMenu() {
        // Initialize permanent commands.
        firstCommands[0] = new Command("Select", Command.OK, 1);
        // Each entry is the select label in that row's language, so firstCommands[i] belongs to
        // row i. Only the entry for the current selectedIndex is meant to be attached at any time.
        firstCommands[1] = new Command("Select", Command.OK, 1);
        firstCommands[2] = new Command("Selez.", Command.OK, 1);
        firstCommands[3] = new Command("Auswa.", Command.OK, 1);
        firstCommands[4] = new Command("Selec.", Command.OK, 1);
        // Attaching entry 0 matches the highlight only while selectedIndex is 0. The index is
        // static, so a new menu keeps whatever row was chosen on an earlier one.
        addCommand(firstCommands[0]);
            // Calculate dimensions for display.
            if (showTitle) {
                titleHeight = titleFont.getHeight();
            } else {
                // showTitle is false from its initializer and the constructor does not change it,
                // so construction always takes this branch. rowTop is lowered from 4 to 2 here.
                titleHeight = 0;
                rowTop = 2;
            }
    }

    /**
     * Only requests a repaint, so passing this object to a thread or a serial call just refreshes
     * the menu.
     */
    public void run() {
        repaint();
    }
    
    public void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (showTitle) {
            g.setColor(0x0000FF);
            g.setFont(titleFont);
            g.drawString(titleText, getWidth()/2, 2,  Graphics.HCENTER | Graphics.TOP);
        }
        g.setColor(0x000000);
        g.setFont(itemFont);
        // Row i is drawn at y = rowTop + titleHeight + rowGap*(i+1) + fontHeight*i. With rowTop 2,
        // no title, rowGap 1 and an example font height of 14, the rows start at y = 3, 18, 33, 48
        // and 63.
        g.drawString(englishLabel, getWidth()/2, rowTop + titleHeight + rowGap*1, Graphics.HCENTER | Graphics.TOP);
        g.drawString(frenchLabel, getWidth()/2, rowTop + titleHeight + rowGap*2 + itemFont.getHeight(), Graphics.HCENTER | Graphics.TOP);
        g.drawString(italianLabel, getWidth()/2, rowTop + titleHeight + rowGap*3 + itemFont.getHeight()*2, Graphics.HCENTER | Graphics.TOP);
        g.drawString(germanLabel, getWidth()/2, rowTop + titleHeight + rowGap*4 + itemFont.getHeight()*3, Graphics.HCENTER | Graphics.TOP);
        g.drawString(spanishLabel, getWidth()/2, rowTop + titleHeight + rowGap*5 + itemFont.getHeight()*4, Graphics.HCENTER | Graphics.TOP);

        // Only the selected row is redrawn. A blue band starts 1 pixel above the row and is
        // fontHeight + 1 tall, two short white dashes are drawn, and the label is repainted in
        // white over the band. Any selectedIndex outside 0 to 4 leaves no highlight.
        switch (selectedIndex) {
            case 0: //english selection
            g.setColor(0x0000ff);
            g.fillRect(0, rowTop + titleHeight + rowGap*1 - 1, getWidth(), itemFont.getHeight() + 1);
            g.setColor(0xffffff);
            // The dashes are 5 pixels long, at half the text height, one fifth of the width in
            // from each edge. On a 176-pixel-wide canvas, 176/5 = 35, so they run from x 35 to 40
            // and from x 136 to 141.
            g.drawLine(getWidth()/5, rowTop + titleHeight + rowGap*1 + itemFont.getHeight()/2, getWidth()/5 + 5, rowTop + titleHeight + rowGap*1 + itemFont.getHeight()/2);
            g.drawLine((getWidth() - getWidth()/5) - 5, rowTop + titleHeight + rowGap*1 + itemFont.getHeight()/2, (getWidth() - getWidth()/5), rowTop + titleHeight + rowGap*1 + itemFont.getHeight()/2);
            g.drawString(englishLabel, getWidth()/2, rowTop + titleHeight + rowGap*1, Graphics.HCENTER | Graphics.TOP);
                break;
            // Cases 1 to 4 repeat case 0 with the row formula for that index. Changing the layout
            // means editing each case and the plain rows drawn above.
            case 1: //french selection
            g.setColor(0x0000ff);
            g.fillRect(0, rowTop + titleHeight + rowGap*2 + itemFont.getHeight() - 1, getWidth(), itemFont.getHeight() + 1);
            g.setColor(0xffffff);
            g.drawLine(getWidth()/5, rowTop + titleHeight + rowGap*2 + itemFont.getHeight() + itemFont.getHeight()/2, getWidth()/5 + 5, rowTop + titleHeight + rowGap*2 + itemFont.getHeight() + itemFont.getHeight()/2);
            g.drawLine((getWidth() - getWidth()/5) - 5, rowTop + titleHeight + rowGap*2 + itemFont.getHeight() + itemFont.getHeight()/2, (getWidth() - getWidth()/5), rowTop + titleHeight + rowGap*2 + itemFont.getHeight() + itemFont.getHeight()/2);
            g.drawString(frenchLabel, getWidth()/2, rowTop + titleHeight + rowGap*2 + itemFont.getHeight(), Graphics.HCENTER | Graphics.TOP);
                break;
            case 2: //Italian selection
            g.setColor(0x0000ff);
            g.fillRect(0, rowTop + titleHeight + rowGap*3 + itemFont.getHeight()*2 - 1, getWidth(), itemFont.getHeight() + 1);
            g.setColor(0xffffff);
            g.drawLine(getWidth()/5, rowTop + titleHeight + rowGap*3 + itemFont.getHeight()*2 + itemFont.getHeight()/2, getWidth()/5 + 5, rowTop + titleHeight + rowGap*3 + itemFont.getHeight()*2 + itemFont.getHeight()/2);
            g.drawLine((getWidth() - getWidth()/5) - 5, rowTop + titleHeight + rowGap*3 + itemFont.getHeight()*2 + itemFont.getHeight()/2, (getWidth() - getWidth()/5), rowTop + titleHeight + rowGap*3 + itemFont.getHeight()*2 + itemFont.getHeight()/2);
            g.drawString(italianLabel, getWidth()/2, rowTop + titleHeight + rowGap*3 + itemFont.getHeight()*2, Graphics.HCENTER | Graphics.TOP);
                break;
            case 3: //German selection
            g.setColor(0x0000ff);
            g.fillRect(0, rowTop + titleHeight + rowGap*4 + itemFont.getHeight()*3 - 1, getWidth(), itemFont.getHeight() + 1);
            g.setColor(0xffffff);
            g.drawLine(getWidth()/5, rowTop + titleHeight + rowGap*4 + itemFont.getHeight()*3 + itemFont.getHeight()/2, getWidth()/5 + 5, rowTop + titleHeight + rowGap*4 + itemFont.getHeight()*3 + itemFont.getHeight()/2);
            g.drawLine((getWidth() - getWidth()/5) - 5, rowTop + titleHeight + rowGap*4 + itemFont.getHeight()*3 + itemFont.getHeight()/2, (getWidth() - getWidth()/5), rowTop + titleHeight + rowGap*4 + itemFont.getHeight()*3 + itemFont.getHeight()/2);
            g.drawString(germanLabel, getWidth()/2, rowTop + titleHeight + rowGap*4 + itemFont.getHeight()*3, Graphics.HCENTER | Graphics.TOP);
                break;
            case 4: //Spanish selection
            g.setColor(0x0000ff);
            g.fillRect(0, rowTop + titleHeight + rowGap*5 + itemFont.getHeight()*4 - 1, getWidth(), itemFont.getHeight() + 1);
            g.setColor(0xffffff);
            g.drawLine(getWidth()/5, rowTop + titleHeight + rowGap*5 + itemFont.getHeight()*4 + itemFont.getHeight()/2, getWidth()/5 + 5, rowTop + titleHeight + rowGap*5 + itemFont.getHeight()*4 + itemFont.getHeight()/2);
            g.drawLine((getWidth() - getWidth()/5) - 5, rowTop + titleHeight + rowGap*5 + itemFont.getHeight()*4 + itemFont.getHeight()/2, (getWidth() - getWidth()/5), rowTop + titleHeight + rowGap*5 + itemFont.getHeight()*4 + itemFont.getHeight()/2);
            g.drawString(spanishLabel, getWidth()/2, rowTop + titleHeight + rowGap*5 + itemFont.getHeight()*4, Graphics.HCENTER | Graphics.TOP);
                break;
        }
    }
    
    /**
     * Only the raw key code 8 is matched here. It is compared directly, not through getGameAction,
     * and any other release does nothing.
     */
    public void keyReleased(int keyCode) {
        switch (keyCode) {
            case 8:
            confirmed = true;
            break;
        }
    }
    
    public void keyPressed(int keyCode) {
        int gameKey = 0;
        try {
            // In MIDP, getGameAction throws IllegalArgumentException for a code that is not a
            // valid key. That press is then ignored instead of being treated as game action 0.
            gameKey = getGameAction(keyCode);
        } catch (IllegalArgumentException iae) {
            return;
        }
        // Process key press by game key
        switch (gameKey) {
            // At row 0 nothing happens; the selection does not wrap to the last row.
            case Canvas.UP:
            // Check whether can move up.
            if (selectedIndex > 0) {
                // Remove first command.
                removeCommand(firstCommands[selectedIndex]);
                // Move up and redraw screen.
                selectedIndex--;
                // The command for the old row is removed before the index changes, so it is the
                // right one. The new row's command is then added, and only one select command
                // stays attached.
                addCommand(firstCommands[selectedIndex]);
                repaint();
            }
            break;
            // Stops at maxIndex, which is 4, so the last row stays selected on further Down
            // presses.
            case Canvas.DOWN:
            // Check whether can move down.
            if (selectedIndex < maxIndex) {
                // Remove first command.
                removeCommand(firstCommands[selectedIndex]);
                // Move down and redraw screen.
                selectedIndex++;
                addCommand(firstCommands[selectedIndex]);
                repaint();
            }
            break;
            // Fire confirms the current row without changing the commands or repainting.
            case Canvas.FIRE:
            confirmed = true;
            break;
        }
    }
    
    public void commandAction(Command c, Displayable d) {
        if (c == secondCommands[selectedIndex]) {
        }
        // Only the select command for the current row counts when a command reaches this object.
        // Since only that one is attached by the key handling, pressing the visible select command
        // confirms.
        if (c == firstCommands[selectedIndex]) {
            // Mark selection as confirmed.
            confirmed = true;
        }
    }
    
    /**
     * Loads data from resource stream.
     * @param dataFile Resource file path and name.
     */
    public void loadData(String dataFile) {
        // Any failure, such as a missing resource or a file that ends early, is caught below.
        // Fields read before the failure keep their new values, and the rest keep their old ones.
        try {
            // Open resource as stream.
            dataStream = this.getClass().getResourceAsStream(dataFile);
            // DataInputStream.readUTF reads a two-byte length followed by that many bytes of
            // modified UTF-8. Every record in the resource must use that layout.
            DataInputStream dis = new DataInputStream(dataStream);
            
            // Load menu commands.
            WWE.selectCommand = new Command(dis.readUTF(), Command.OK, 1);
            // Each command's type and priority are fixed here; only its label comes from the
            // resource. Because the shared command fields get new objects, code holding the old
            // Command objects will not match them.
            WWE.okCommand = new Command(dis.readUTF(), Command.OK, 1);
            WWE.noCommand = new Command(dis.readUTF(), Command.CANCEL, 2);
            WWE.exitCommand = new Command(dis.readUTF(), Command.BACK, 2);
            WWE.pauseCommand = new Command(dis.readUTF(), Command.SCREEN, 1);
            WWE.backCommand = new Command(dis.readUTF(), Command.BACK, 2);
            WWE.sendCommand = new Command(dis.readUTF(), Command.OK, 1);
            // In all, 95 strings are read: 8 commands, 21 menu items (5+3+2+4+3+2+1+1), 6 option
            // values, 46 game texts and 14 loaded strings. The resource must hold at least that
            // many records.
            WWE.yesCommand = new Command(dis.readUTF(), Command.OK, 1);
            
            // Load names of menu items.
            GameCanvas.menuItems = new String[][] {
                {
                    dis.readUTF(),
                    dis.readUTF(),
                    dis.readUTF(),
                    dis.readUTF(),
                    dis.readUTF(),
                },
                {
                    dis.readUTF(),
                    dis.readUTF(),
                    dis.readUTF(),
                },
                {
                    dis.readUTF(),
                    dis.readUTF(),
                },
                {
                    dis.readUTF(),
                    dis.readUTF(),
                    dis.readUTF(),
                    dis.readUTF(),
                },
                {
                    dis.readUTF(),
                    dis.readUTF(),
                    dis.readUTF(),
                },
                {
                    dis.readUTF(),
                    dis.readUTF(),
                },
                {
                    dis.readUTF(),
                },
                {
                    dis.readUTF(),
                },
            };
            
            // Load item choices for options.
            GameCanvas.optionValues = new String[][] {
                {
                    dis.readUTF(),
                    dis.readUTF(),
                },
                {
                    dis.readUTF(),
                    dis.readUTF(),
                },
                {
                    dis.readUTF(),
                    dis.readUTF(),
                },
            };
            
            // Load additional game strings.
            GameStrings.gameText04 = dis.readUTF();
            // Game texts start here at gameText04, since gameText01 to gameText03 keep their
            // built-in English. Inserting a record in the resource would shift every later field.
            GameStrings.gameText05 = dis.readUTF();
            GameStrings.gameText06 = dis.readUTF();
            GameStrings.gameText07 = dis.readUTF();
            GameStrings.gameText08 = dis.readUTF();
            // CreditsScreen compares its title with gameText09 and gameText10 to decide whether to
            // draw the extra image. Those two must be the exact strings passed as credits titles.
            GameStrings.gameText09 = dis.readUTF();
            GameStrings.gameText10 = dis.readUTF();
            GameStrings.gameText11 = dis.readUTF();
            GameStrings.gameText12 = dis.readUTF();
            GameStrings.gameText13 = dis.readUTF();
            
            GameStrings.gameText14 = dis.readUTF();
            GameStrings.gameText15 = dis.readUTF();
            GameStrings.gameText16 = dis.readUTF();
            GameStrings.gameText17 = dis.readUTF();
            GameStrings.gameText18 = dis.readUTF();
            GameStrings.gameText19 = dis.readUTF();
            GameStrings.gameText20 = dis.readUTF();
            GameStrings.gameText21 = dis.readUTF();
            GameStrings.gameText22 = dis.readUTF();
            GameStrings.gameText23 = dis.readUTF();
            GameStrings.gameText24 = dis.readUTF();
            GameStrings.gameText25 = dis.readUTF();
            GameStrings.gameText26 = dis.readUTF();
            GameStrings.gameText27 = dis.readUTF();
            GameStrings.gameText28 = dis.readUTF();
            GameStrings.gameText29 = dis.readUTF();
            GameStrings.gameText30 = dis.readUTF();
            GameStrings.gameText31 = dis.readUTF();
            GameStrings.gameText32 = dis.readUTF();
            GameStrings.gameText33 = dis.readUTF();
            GameStrings.gameText34 = dis.readUTF();
            GameStrings.gameText35 = dis.readUTF();
            GameStrings.gameText36 = dis.readUTF();
            GameStrings.gameText37 = dis.readUTF();
            GameStrings.gameText38 = dis.readUTF();
            GameStrings.gameText39 = dis.readUTF();
            GameStrings.gameText40 = dis.readUTF();
            GameStrings.gameText41 = dis.readUTF();
            GameStrings.gameText42 = dis.readUTF();
            GameStrings.gameText43 = dis.readUTF();
            GameStrings.gameText44 = dis.readUTF();
            GameStrings.gameText45 = dis.readUTF();
            GameStrings.gameText46 = dis.readUTF();
            GameStrings.gameText47 = dis.readUTF();
            GameStrings.gameText48 = dis.readUTF();
            GameStrings.gameText49 = dis.readUTF();
            
            // These fourteen records come right after gameText49, so their order depends on every
            // read above being kept in step.
            loadedString01 = dis.readUTF();
            loadedString02 = dis.readUTF();
            loadedString03 = dis.readUTF();
            loadedString04 = dis.readUTF();
            loadedString05 = dis.readUTF();
            loadedString06 = dis.readUTF();
            loadedString07 = dis.readUTF();
            loadedString08 = dis.readUTF();
            loadedString09 = dis.readUTF();
            loadedString10 = dis.readUTF();
            loadedString11 = dis.readUTF();
            loadedString12 = dis.readUTF();
            loadedString13 = dis.readUTF();
            loadedString14 = dis.readUTF();
            // Reached only if all 95 reads succeed.
            dis.close();
            
        } catch (Exception e) {
            // The error is only printed and not rethrown, so the caller cannot tell the load
            // failed. On a first load, a short resource leaves the fields after the last good
            // record null, for example loadedString14.
            e.printStackTrace();
        }
    }
}
