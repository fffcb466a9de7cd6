import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Implements a scrolling credits screen.
 */
public final class CreditsScreen extends Canvas implements Runnable {
    /** Current scroll offset of credits. */
    public int scrollOffset;

    /** Header and body fonts. */
    static final Font headerFont = WWE.boldFont;
    /**
     * Both fonts are the same bold font.
     */
    static final Font bodyFont = WWE.boldFont;

    /** Last key pressed, to facilitate scrolling. */
    public static int lastKey;
    
    /** Height of body text. */
    private int lineHeight;
    
    /** Text for title and body. */
    String title;
    String[] lines;
    
    /** Whether credits should automatically scroll. */
    boolean autoScroll;
    
    /** Whether an auto-scrolling screen has been stopped. */
    public boolean stopped;
    
    /**
     * Constructor.
     * @param title Title to display with credits.
     * @param body Body to scroll.
     * @param doAutoScroll Whether to automatically scroll credits.
     */
    CreditsScreen(String title, String body, boolean doAutoScroll) {
        // Calculate body height.
        try {
            wrapLines(body);
            // wrapLines must run first; lineHeight is the full body height, the line count times
            // the body font height.
            lineHeight = lines.length * bodyFont.getHeight();
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("*****" + body);
        }

        // Initialize.
        autoScroll = doAutoScroll;
        this.title = title;
        
        // Attach screen to command handler.
        setCommandListener(WWE.gameScreen);
    }

    /**
     * Processes a scroll step.
     */
    public void advance() {
        // Determine step size based on scroll mode and key pressed.
        int step = autoScroll ? 4 : 12;
        
        // Move scroll text in size determined by setup and key pressed.
        if (lastKey != 0) {
            // Manual scrolling moves 12 pixels and stops at lineHeight going down. Auto scrolling
            // moves 4 pixels and has no lower stop.
            if ((lastKey == Canvas.KEY_NUM8) || (getGameAction(lastKey) == Canvas.DOWN)) {
                if (autoScroll || (scrollOffset < lineHeight)) {
                    scrollOffset += step;
                }
                if (!autoScroll && (scrollOffset > lineHeight)) {
                    scrollOffset = lineHeight;
                }
            } else if ((lastKey == Canvas.KEY_NUM2) || (getGameAction(lastKey) == Canvas.UP)) {
                scrollOffset -= step;

                // Clamp at the top.
                if (autoScroll) {
                    if (scrollOffset < 76) {
                        scrollOffset = 76;
                    }
                } else {
                    if (scrollOffset < 153) {
                        scrollOffset = 153;
                    }
                }
            } else if (autoScroll) {
                // On an auto screen, any other held key keeps the normal 1-pixel drift.
                scrollOffset++;
            }
        } else {
            scrollOffset++;
        }

        // If done, jump to next item.  Otherwise, repaint.
        if (autoScroll && (scrollOffset > lineHeight + 153)) {
            // An auto screen ends once the offset passes lineHeight + 153. At that point a body
            // whose lines are spaced at the font height has moved entirely above y 17. It ends by
            // sending okCommand to the game screen, and the last step does not repaint.
            WWE.gameScreen.commandAction(WWE.okCommand, this);
        } else {
            repaint();
        }
    }
    
    /**
     * Displays a title with border.
     * @param g Graphics to use for drawing.
     * @param str String to draw.
     */
    static void drawTitle(Graphics g, String str) {
        // Set the font for the title.
        if (headerFont.stringWidth(str) < 176) {
            g.setFont(headerFont);
        } else {
            g.setFont(WWE.boldSmallFont);
        }
  
        // Draw title with border.
        g.setColor(0x000000);
        // A black copy one pixel up and left is drawn first, and the yellow copy on top gives a
        // shadowed title. Screen drawing assumes a width of 176 with its centre at 88.
        g.drawString(str, 88, -1, Graphics.HCENTER | Graphics.TOP);
        g.setColor(0xFFFF00);
        g.drawString(str, 89, 0, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Draws the screen header.
     * @param g Graphics to use for drawing.
     */
    static void drawHeader(Graphics g) {
        // Draw screen header.
        GameCanvas.paintBackground(g);
        g.setColor(0x790000);
        // The bar covers rows 0..16, and lines 14 to 16 are drawn over its lower edge. Its
        // 17-pixel height matches the top of the text clip.
        g.fillRect(0, 0, 176, 17);
        g.setColor(0xB9648B);
        g.drawLine(0, 16, 175, 16);
        g.setColor(0xD2ABBD);
        g.drawLine(0, 15, 175, 15);
        g.setColor(0x865F77);
        g.drawLine(0, 14, 175, 14);
    }
    
    /**
     * Paints credits onscreen.
     * @param g Graphics to use for drawing.
     */
    protected synchronized void paint(Graphics g) {
        // Check whether current screen is a default one.
        boolean defaultScreen = title.equals(GameStrings.gameText09) || title.equals(GameStrings.gameText10);
        
            // Draw header.
            drawHeader(g);
            drawTitle(g, title);
        
        // Set font for drawing body.
        g.setFont(bodyFont);
        
        // Clip area for scroller.
        if (autoScroll) {
            // The clip starts at 17, below the header. The auto area ends at 170 (153 tall), and
            // the manual area at 182 (165 tall).
            g.setClip(0, 17, 176, 153);
        } else {
            g.setClip(0, 17, 176, 165);
        }
        
        // Draw an extra image above the text on these screens.
        int y = 170 - scrollOffset;
        // Text starts at y = 170 - scrollOffset. An offset of 153 puts the first line at y 17,
        // just under the header, which is why manual scrolling cannot go above 153.
        int scanStart = 0;
        if (defaultScreen) {
            g.drawImage(GameCanvas.images.getCachedImage((byte) 13), 88,
            	y + 2, Graphics.HCENTER | Graphics.TOP);
            // The image takes 22 pixels above the first text line.
            y += 22;
        }
        
        // Calculate starting line to display.
        while (y + bodyFont.getHeight() < 17) {
            y += bodyFont.getHeight();
            scanStart++;
        }
        
        // Draw lines of body between bounds.
        if (scanStart < lines.length) {
            for (int i = scanStart; i < lines.length && y < 170; i++) {
                g.drawString(lines[i], 88, y, Graphics.HCENTER | Graphics.TOP);
                
                // Move to next line.
                if (defaultScreen) {
                    y += 14;
                } else {
                    y += 15;
                }
            }
        }

        // Draw arrows.
        if (!autoScroll && (lines.length > 5)) {
            // Set clip.
            g.setClip(151, 157, 25, 25);

            int imageIndex = 0;
            // The arrow image is a strip of 25-pixel frames, and shifting x by 25 per index brings
            // one frame into the 151..176 clip. Frame 1 is shown at the bottom, frame 2 at the top
            // and frame 0 in between. For index 2 the image is drawn at x 101.
            if (scrollOffset == lineHeight) {
                imageIndex = 1;
            } else if (scrollOffset == 153) {
                imageIndex = 2;
            }
            g.drawImage(GameCanvas.images.getCachedImage((byte) 0),
                151 - 25 * imageIndex, 157, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Starts thread on showNotify().
     */
    public void showNotify() {
        // This clears any key held on the previous screen so it does not scroll this one.
        lastKey = 0;
        
        // Start thread.
        if (autoScroll) {
            // stopped is cleared before the thread starts. Each run then advances one step and
            // queues itself with callSerially until hideNotify sets stopped.
            stopped = false;
            new Thread(this).start();
        }
    }
    
    /**
     * Stops thread on hideNotify().
     */
    public void hideNotify() {
        lastKey = 0;
        
        // Stop thread.
        stopped = true;
    }
    
    /**
     * Implements runnable interface.
     */
    public final void run() {
        advance();
        
        // Request next callback.
        if (!stopped) {
            WWE.display.callSerially(this);
        }
    }

    /**
     * Processes key events.
     * @param key Code for the key pressed.
     */
    protected final void keyPressed(int key) {
        lastKey = key;
        
        // Advance scroll position.
        if (lines.length > 5) {
            // Manual screens of five lines or fewer never scroll by key.
            advance();
        }
    }

    /**
     * Clears the last key when a key is released.
     * @param key Code for the key released.
     */
    protected final void keyReleased(int key) {
        lastKey = 0;
    }

    /*
     * Wraps text into discrete lines and stores them in lines.
     * @param text Text to wrap into lines.
     */
    void wrapLines(String text) {
        Vector offsets = new Vector();
        
        // Get offsets for each line.
        char ch;
        int width = 0;
        int offset, index = 0, newIndex = 0;
        boolean cut;
        int length = text.length();
        while (index < length) {
            // Start a new line.
            offset = index;
            width = 0;
            cut = false;
            index++;
            
            // Scan until a line break or the width limit.
            while (true) {
                if (index == length) {
                    newIndex = index;
                    break;
                }
                
                // Calculate width of characters, and perform linebreak if needed.
                ch = text.charAt(index);
                width += bodyFont.charWidth(ch);
                if (ch == ' ') {
                    // Long lines break at the last space seen before the width passes 164, and
                    // that space is dropped. A '\n' or '*' always ends the line and is also
                    // dropped. The first character of a line is taken without checks, so "A* *B"
                    // gives "A", " " and "B", and " *" in the credits makes a blank line. A word
                    // with no space before it on the line is cut before the character that passes
                    // the width, and that character starts the next line.
                    newIndex = index;
                } else if ((ch == '\n') || (ch == '*')) {
                    newIndex = index;
                    break;
                } else if (width > 164) {
                    if (newIndex <= offset) {
                        newIndex = index;
                        cut = true;
                    }
                    break;
                }
                
                index += 1;
            }
            
            // Add line and continue after the break.
            offsets.addElement(text.substring(offset, newIndex));
            index = cut ? newIndex : newIndex + 1;
        }
        
        // Copy lines into array.
        int size = offsets.size();
        lines = new String[size];
        for (int i = 0; i < size; i++) {
            lines[i] = (String)offsets.elementAt(i);
        }
    }
}
