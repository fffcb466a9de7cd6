import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main gameplay canvas for WWE Cage.
 * <p>
 * This canvas is responsible for:
 * <ul>
 *   <li>Rendering the game screen (menus, ring, health bars, scoreboard).</li>
 *   <li>Handling user input (keys) and mapping them to game actions.</li>
 *   <li>Running the main game loop (animation, timers, camera scrolling).</li>
 *   <li>Managing menu state navigation and command dispatch.</li>
 * </ul>
 * Based on {@link javax.microedition.lcdui.Canvas} and implements {@link Runnable}.
 * </p>
 */
final class GameCanvas extends Canvas implements CommandListener, Runnable {

    //--- State flags ------------------------------------------------------
    static boolean firstShow = true;
    /**
     * -1 means no key; otherwise it holds a keypad code from 1 to 10.
     */
    static int pressedKey = -1;
    static long holdCounter;
    static byte shakeAmount; // ring shake intensity
    static boolean shakeToggle = true;

    //--- Menu navigation state --------------------------------------------
    static byte[] optionIndices = new byte[3];      // selected option index per menu item
    public static PageImageLoader images = new PageImageLoader(); // loads and caches images
    static byte leftIndex;      // left wrestler index
    static byte rightIndex;     // right wrestler index
    public int scrollX;       // camera scroll X
    public int scrollY;       // camera scroll Y
    static boolean needsRepaint = true;
    /**
     * -100 means the end-of-round text is idle.
     */
    static int textY = -100; // text Y position for ring text
    static String message = ""; // current message

    //--- Resources --------------------------------------------------------
    public static Image splashImage;

    /**
     * Wrestler short names, used to build resource paths.
     */
    static final String[] shortNames = {"Kurt", "Bk", "Les", ""};

    /**
     * Full wrestler names for in-game display.
     */
    static final String[] fullNames = {"Angle", "Booker T", "Lesnar", "ERROR"};

    /**
     * Menu item text labels, indexed by menu screen ID (1–8) minus one.
     */
    public static String[][] menuItems = {
        {"", "", "", "", ""},
        {"", "", ""},
        {"", ""},
        {"", "", "", ""},
        {"", "", ""},
        {"", ""},
        {""},
        {""}
    };

    /**
     * Selectable values for each option row.
     */
    public static String[][] optionValues = {
        {"", ""},
        {"", ""},
        {"", ""},
        {"", ""}
    };

    boolean blinkToggle;

    // Saved clip region used by drawMirrored().
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;

    /**
     * Creates a new game canvas.
     *
     * @param app the main MIDlet application
     */
    GameCanvas(WWE app) {
        setCommandListener(this);
        addCommand(WWE.exitCommand);
    }

    /**
     * Handles command selections from the soft keys.
     * Dispatches to the MIDlet for state transitions.
     */
    public void commandAction(Command cmd, Displayable d) {
        // Every command clears the image cache, so the next paint reloads images through the
        // loader.
        images.clearImageCache(); // free memory
        if (cmd == WWE.exitCommand) {
            WWE.gameInstance.destroyApp(false);
        } else if (cmd == WWE.selectCommand) {
            WWE.gameInstance.advanceState();
        } else if (cmd == WWE.backCommand) {
            WWE.gameInstance.goBack();
        } else if (cmd == WWE.pauseCommand) {
            WWE.screenState = 4;
            WWE.gameInstance.setPausedCommands(false);
        } else if (cmd == WWE.okCommand) {
            WWE.gameInstance.dispatchState();
        } else if (cmd == WWE.yesCommand) {
            WWE.gameInstance.confirmReset();
        } else if (cmd == WWE.noCommand) {
            // Going back to menu screen 6 with the first item selected. firstShow keeps showNotify
            // from redirecting.
            WWE.pendingChoice = 0;
            WWE.screenState = 6;
            firstShow = true;
            WWE.display.setCurrent(WWE.gameScreen);
        } else if (cmd == WWE.sendCommand) {
            WWE.scoreScreen.uploadScore();
        }
        needsRepaint = true;
    }

    /**
     * Calculates the ring camera scroll from the first fighter's position
     * and places both fighters on screen.
     */
    public void layoutWrestlers(Fighter player1, Fighter player2) {
        // Perspective scale factor
        int scale = 7;
        int baseY = 121;
        int range = 38;
        // The depth scale grows 7 units over 38 pixels of depth from y 121. At y 121 it is 40 and
        // at y 159 it is 47, which is 1:1 with the /47 below. Integer division truncates.
        int localScale1 = (player1.posY + player1.offsetY - baseY) * scale / range + 40;
        int localScale2 = (player2.posY + player2.offsetY - baseY) * scale / range + 40;
        int verticalOffset = player2.posY + player2.offsetY - (player1.posY + player1.offsetY);
        // Example: y 121 and x 130 give 90 + 40*40/47 = 124, so scrollX ends at 124 - 78 = 46 and
        // is then clamped to 4.
        this.scrollX = 90 + (player1.x + player1.offsetX - 90) * localScale1 / 47;
        int horizontalOffset = 90 + (player2.x + player2.offsetX - 90) * localScale2 / 47 - this.scrollX;
        this.scrollX -= 78;
        scrollY = player1.posY + player1.offsetY - 162;
        //--- Clamp scroll to ring bounds --------------------------------
        if (this.scrollX < 0) {
            // add offset when at left edge
            player1.screenX = 78 + this.scrollX;
            this.scrollX = 0;
        } else if (this.scrollX > 4) {
            // At the right limit the excess above 4 moves the fighter instead: scrollX 10 gives
            // screenX 84.
            player1.screenX = 78 + (this.scrollX + 176 - 180);
            this.scrollX = 4;
        } else {
            player1.screenX = 78;
        }
        if (scrollY < 0) {
            // The screen baseline for player1 is normally 162. A scrollY of -10 gives screenY 152.
            player1.screenY = 162 + scrollY;
            scrollY = 0;
        } else if (scrollY > -22) {
            player1.screenY = 162 + (scrollY + 182 - 160);
            scrollY = -22;
        } else {
            player1.screenY = 162;
        }
        // player2 is placed relative to player1 with the scaled horizontal gap and the raw
        // vertical gap, so both share one camera.
        player2.screenX = player1.screenX + horizontalOffset;
        player2.screenY = player1.screenY + verticalOffset;
    }

    /**
     * Forces a full repaint on the canvas.
     */
    void refresh() {
        repaint();
        serviceRepaints(); // immediate repaint
    }

    /**
     * Main game loop. Called repeatedly with {@code Display.callSerially()}.
     * Handles animation ticks, menu input, ring updates, and repaints.
     */
    public void run() {
        if (WWE.paused) {
            Thread.yield();
        } else if (isShown() && !WWE.paused) {
            switch (WWE.screenState) {
                //--- List menus -------------------------------------------
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8: {
                    int lastChoice = menuItems[WWE.screenState - 1].length - 1; // index of the last option
                    int secondChoice = 1; // lower bound before wrapping to the last option
                    // Ignore key repeats within 400 ms and frames without a key
                    if (WWE.bufferedKey == -1 && (System.currentTimeMillis() - WWE.stateTimestamp <= 400L || pressedKey == -1)) {
                        break;
                    }
                    if (WWE.bufferedKey == -1) {
                        WWE.bufferedKey = pressedKey;
                    }
                    needsRepaint = true;
                    // DOWN
                    if (WWE.bufferedKey == 8) {
                        if (WWE.screenState == 7) {
                            // On screen 7 the last item is never selected: down wraps before it
                            // and up from the top wraps to 0.
                            --lastChoice; // skip the last item
                        }
                        if (WWE.pendingChoice < lastChoice) {
                            ++WWE.pendingChoice;
                        } else {
                            WWE.pendingChoice = 0; // wrap to top
                        }
                    } else if (WWE.bufferedKey == 2) {
                        if (WWE.screenState == 7) {
                            lastChoice = 0;
                        }
                        // With secondChoice = 1, only choice 0 wraps to the bottom.
                        if (WWE.pendingChoice < secondChoice) {
                            WWE.pendingChoice = (byte) lastChoice; // wrap to bottom
                        } else {
                            --WWE.pendingChoice;
                        }
                    } else if (WWE.bufferedKey == 6 && WWE.screenState == 5) {
                        // Increase option value in current menu
                        if (optionIndices[WWE.pendingChoice] < optionValues[WWE.pendingChoice].length - 1) {
                            ++optionIndices[WWE.pendingChoice];
                        } else {
                            optionIndices[WWE.pendingChoice] = 0; // wrap
                        }
                    } else if (WWE.bufferedKey == 4 && WWE.screenState == 5) {
                        // Decrease option value in current menu
                        if (optionIndices[WWE.pendingChoice] > 0) {
                            --optionIndices[WWE.pendingChoice];
                        } else {
                            optionIndices[WWE.pendingChoice] = (byte) (optionValues[WWE.pendingChoice].length - 1); // wrap to end
                        }
                    } else {
                        needsRepaint = false; // no repaint for other keys
                    }
                    // The key is consumed so it is handled only once, and the timestamp starts the
                    // next 400 ms repeat window.
                    WWE.bufferedKey = -1;
                    WWE.stateTimestamp = System.currentTimeMillis(); // record state time
                    break;
                }
                //--- Wrestler selection -----------------------------------
                case 9:
                case 26: {
                    // Ignore key repeats within 400 ms and frames without a key
                    if (WWE.bufferedKey == -1 && (System.currentTimeMillis() - WWE.stateTimestamp <= 400L || pressedKey == -1)) {
                        break;
                    }
                    if (WWE.bufferedKey == -1) {
                        WWE.bufferedKey = pressedKey;
                    }
                    // Slots 0 and 1 form the top row and slot 2 is below. The slot equal to
                    // lastWinner is skipped, and -1 skips none. From slot 2, left or right jumps
                    // to 0 unless lastWinner is 0.
                    if (WWE.bufferedKey == 4 || WWE.bufferedKey == 6) {
                        // Toggle between the first two entries
                        if (WWE.pendingChoice == 0) {
                            if (1 != WWE.lastWinner) {
                                ++WWE.pendingChoice;
                            }
                        } else if (0 != WWE.lastWinner) {
                            WWE.pendingChoice = 0;
                        }
                        needsRepaint = true;
                    } else if (WWE.bufferedKey == 2 || WWE.bufferedKey == 8) {
                        // Switch between the top row and the bottom entry
                        if (WWE.pendingChoice < 2) {
                            if (2 != WWE.lastWinner) {
                                WWE.pendingChoice = 2;
                            }
                        } else if (0 != WWE.lastWinner) {
                            WWE.pendingChoice = 0;
                        } else {
                            WWE.pendingChoice = 1;
                        }
                        needsRepaint = true;
                    }
                    WWE.bufferedKey = -1;
                    WWE.stateTimestamp = System.currentTimeMillis(); // record state change
                    break;
                }
                //--- Wrestler selection excluding the left wrestler -------
                case 10: {
                    // Ignore key repeats within 400 ms and frames without a key
                    if (WWE.bufferedKey == -1 && (System.currentTimeMillis() - WWE.stateTimestamp <= 400L || pressedKey == -1)) {
                        break;
                    }
                    if (WWE.bufferedKey == -1) {
                        WWE.bufferedKey = pressedKey;
                    }
                    if (WWE.bufferedKey == 4 || WWE.bufferedKey == 6) {
                        // Toggle between first two options
                        if (WWE.pendingChoice == 0) {
                            if (1 != leftIndex) {
                                WWE.pendingChoice = 1;
                            }
                        } else if (WWE.pendingChoice == 1 && 0 != leftIndex) {
                            WWE.pendingChoice = 0;
                        }
                        needsRepaint = true;
                    } else if (WWE.bufferedKey == 2 || WWE.bufferedKey == 8) {
                        // Up/down among { Kurt, Booker, Lesnar }
                        if (WWE.pendingChoice == 2 && 0 != leftIndex) {
                            WWE.pendingChoice = 0;
                        } else if (WWE.pendingChoice == 2 && 1 != leftIndex) {
                            WWE.pendingChoice = 1;
                        } else if (WWE.pendingChoice < 2 && 2 != leftIndex) {
                            WWE.pendingChoice = 2;
                        }
                        needsRepaint = true;
                    }
                    WWE.bufferedKey = -1;
                    WWE.stateTimestamp = System.currentTimeMillis(); // record state change
                    break;
                }
                //--- Round play (active match) ----------------------------
                case 12: {
                    if (WWE.playerOne != null && WWE.playerTwo != null) {
                        if (WWE.countdown != 0) {
                            // The post-increment makes this true on exactly one frame, the one
                            // where holdCounter goes from 40 to 41. Only frames with a fighter in
                            // state 40 count, and the message needs playerTwo in state 40 with
                            // playerOne outside states 34, 35 and 38.
                            if ((WWE.playerOne.state == 40 || WWE.playerTwo.state == 40) && holdCounter++ == 40L && WWE.playerTwo.state == 40 && WWE.playerOne.state != 34 && WWE.playerOne.state != 35 && WWE.playerOne.state != 38) {
                                message = LanguageMenu.loadedString04;
                                needsRepaint = true;
                            }
                            // Advance both fighters while no message is shown
                            if (message.equals("")) {
                                Fighter.updateFighter(WWE.playerOne, WWE.playerTwo);
                                Fighter.updateFighter(WWE.playerTwo, WWE.playerOne);
                            }
                        }

                        // Round end: timer ran out or a fighter reached state 38
                        if (WWE.gameInstance.tickTimer() || WWE.playerOne.state == 38 || WWE.playerTwo.state == 38) {
                            // textY -100 means no text is moving. It is then set to 182 and rises
                            // 3 px per frame until it is clamped at -40: 222 / 3 = 74 frames. The
                            // round is resolved on the next frame.
                            if (textY > -40) {
                                // Animate text moving up the screen
                                textY -= 3;
                                if (textY < -40) {
                                    textY = -40;
                                }
                                needsRepaint = true;
                            } else if (textY == -100) {
                                // Start animation
                                textY = 182;
                            } else {
                                // Resolve end of round
                                Fighter winner = WWE.playerTwo.state != 40 ? WWE.playerTwo : WWE.playerOne;
                                WWE.gameInstance.resolveRound(winner);
                                textY = -100;
                            }
                        }
                    }
                    break;
                }
                //--- Loading screen (splash) ------------------------------
                case 33: {
                    if (WWE.screenState != 15) {
                        // Each frame runs one loading step and advances loadingStep, which also
                        // drives the progress bar.
                        loadStep(WWE.loadingStep++); // load next resource
                    }
                    // The splash is dropped after the first loading frame, and paint only draws it
                    // while it is non-null.
                    splashImage = null; // free memory
                    break;
                }
            }
            if (needsRepaint) {
                refresh();
                // Finite ring-shake effect.
                if (shakeAmount > 0) {
                    if (shakeToggle) {
                        shakeAmount -= 4;
                    }
                    shakeToggle = !shakeToggle;
                }
            }
        }
        // The loop queues itself again even while paused or hidden, so it never stops.
        WWE.display.callSerially(this); // repeat
    }

    /**
     * Handles incremental loading tasks driven by {@link #run()}.
     *
     * @param step current loading step index
     */
    public void loadStep(int step) {
        // Memory is collected before every loading step.
        System.gc();
        if (step == 0) {
            images.loadHeader();
        } else if (step == 1) {
            WWE.playerOne.animator.collectGarbageIfMissing(new StringBuffer().append("/").append(shortNames[1]).toString());
        } else if (step == 2) {
            WWE.playerOne.animator.collectGarbageIfMissing(new StringBuffer().append("/").append(shortNames[3]).toString());
        } else if (step == 3) {
            WWE.scoreScreen = new ScoreCanvas();
            WWE.scoreScreen.setCommandListener(this);
            // With no saved record store, the round state is cleared.
            if (!WWE.hasRecordStore(GameStrings.progressStoreName)) {
                WWE.gameInstance.clearRoundState();
            }
        } else {
            // Initialize remaining screens and UI
            WWE.howToPlayScreen = new CreditsScreen(GameStrings.gameText13, new StringBuffer().append(LanguageMenu.loadedString05).append(LanguageMenu.loadedString06).append(LanguageMenu.loadedString07).append(LanguageMenu.loadedString08).toString(), false);
            WWE.howToPlayScreen.addCommand(WWE.okCommand);
            WWE.creditsScreen = new CreditsScreen(GameStrings.gameText14, new StringBuffer().append(LanguageMenu.creditsTeam).append(LanguageMenu.creditsStaff).toString(), true);
            WWE.creditsScreen.addCommand(WWE.okCommand);
            WWE.aboutScreen = new CreditsScreen(GameStrings.gameText15, new StringBuffer().append("WWE(TM) Cage*Version ").append(WWE.gameInstance.getAppProperty("MIDlet-Version")).append(LanguageMenu.legalNoticeA).append(LanguageMenu.legalNoticeB).append(LanguageMenu.trademarkNotice).toString(), true);
            WWE.aboutScreen.addCommand(WWE.okCommand);
            // Once loading is done the exit command is removed.
            removeCommand(WWE.exitCommand);
            // Saved progress: resume, otherwise show the summary form
            if (WWE.hasRecordStore(GameStrings.progressStoreName)) {
                WWE.gameInstance.loadProgress();
                needsRepaint = true;
                WWE.gameInstance.resumeGame();
            } else {
                try {
                    Thread.sleep(100L);
                } catch (Exception ignored) {
                }
                WWE.firstStart = true;
                WWE.gameInstance.showNameForm();
            }
            WWE.stateTimestamp = System.currentTimeMillis();
        }
        // The progress bar is only redrawn while the loading screen is current and not paused.
        if (WWE.screenState == 33 && !WWE.paused) {
            refresh();
        }
    }

    /**
     * Handles paint callbacks from the system.
     * Determines which screen to draw based on the current state.
     */
    protected synchronized void paint(Graphics g) {
        // Every paint starts with the 176×182 screen clip.
        g.setClip(0, 0, 176, 182); // main screen region
        if (WWE.screenState == 12) {
            paintRing(g);
        } else if (WWE.screenState == 33) {
            // Loading splash
            if (splashImage != null) {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 176, 182);
                g.drawImage(splashImage, 88, 0, Graphics.HCENTER | Graphics.TOP);
            }
            paintProgressBar(g);
        } else if (WWE.screenState < 12 || WWE.screenState == 26) {
            // Main menus
            paintMenu(g);
        }
        // needsRepaint is cleared after every paint, whichever screen was drawn.
        needsRepaint = false;
    }

    /**
     * Draws the main menu screen.
     */
    protected void paintMenu(Graphics g) {
        paintBackground(g);
        g.setFont(WWE.boldFont);
        // Draw the WWE logo
        if (WWE.screenState != 9 && WWE.screenState != 10 && WWE.screenState != 26) {
            g.drawImage(images.getCachedImage((byte) 9), 88, 0, Graphics.HCENTER | Graphics.TOP);
        }
        int fontHeight = g.getFont().getHeight();
        switch (WWE.screenState) {
            //--- Menu screen 3 ---------------------------------------------
            case 3: {
                for (int i = 0; i < menuItems[2].length; ++i) {
                    if (i == WWE.pendingChoice) {
                        g.setColor(16725504);
                        // The selected item is drawn 1 px down and to the right first, then the
                        // brighter text is drawn over it.
                        g.drawString(menuItems[2][i], 89, 35 + i * 25 + 10, Graphics.HCENTER | Graphics.TOP);
                        g.setColor(16759296);
                    } else {
                        g.setColor(16776960);
                    }
                    g.drawString(menuItems[2][i], 88, 34 + i * 25 + 10, Graphics.HCENTER | Graphics.TOP);
                    System.out.println(new StringBuffer().append("menu_button[2][i] = ").append(menuItems[2][i]).toString());
                }
                if (WWE.lastWinner == -1) {
                    g.setColor(16777215);
                    g.drawString(LanguageMenu.loadedString12, 88, 160, Graphics.HCENTER | Graphics.TOP);
                    g.drawString(LanguageMenu.loadedString11, 88, 145, Graphics.HCENTER | Graphics.TOP);
                    g.drawString(LanguageMenu.loadedString10, 88, 130, Graphics.HCENTER | Graphics.TOP);
                }
                break;
            }
            //--- Options ---------------------------------------------------
            case 5: {
                int y = 36;
                for (int i = 0; i < menuItems[4].length; ++i) {
                    if (i != WWE.pendingChoice) {
                        g.setColor(16776960);
                    } else {
                        g.setColor(255, 0, 0);
                    }
                    g.drawString(new StringBuffer().append(menuItems[4][i]).append(":").toString(), 88, y, Graphics.HCENTER | Graphics.TOP);
                    if (i != WWE.pendingChoice) {
                        g.setColor(16776960);
                    } else {
                        g.setColor(16777215);
                    }
                    // Each option row has its label at y, the value fontHeight + 4 below, and the
                    // next row fontHeight + 8 further down.
                    int valueY = y + (fontHeight + 4);
                    g.drawString(optionValues[i][optionIndices[i]], 88, valueY, Graphics.HCENTER | Graphics.TOP);
                    y = valueY + (fontHeight + 8);
                }
                break;
            }
            //--- Wrestler selection ----------------------------------------
            case 9:
            case 10:
            case 26: {
                g.setColor(16777215);
                // title
                if (WWE.screenState == 10) {
                    g.drawString(GameStrings.gameText05, 88, 3, Graphics.HCENTER | Graphics.TOP);
                } else {
                    g.drawString(GameStrings.gameText04, 88, 3, Graphics.HCENTER | Graphics.TOP);
                }
                //wrestler selection options
                int[] arrX = {25, 99, 62, 0};
                int[] arrY = {65, 65, 110, 0};
                //wrestler selection menu option images
                for (int i = 0; i < 3; ++i) {
                    g.setColor(5263440);
                    g.fillRect(arrX[i] + 1, arrY[i] + 1, 52, 36);
                    // The selected slot and leftIndex's slot are drawn 1 px up and to the left
                    // with a frame. Image 12 marks lastWinner.
                    if (i != WWE.pendingChoice && i != leftIndex) {
                        g.drawImage(images.getCachedImage((byte) (1 + i)), arrX[i], arrY[i], Graphics.TOP | Graphics.LEFT);
                        if (WWE.lastWinner == i) {
                            g.drawImage(images.getCachedImage((byte) 12), arrX[i] + 27, arrY[i] + 16, Graphics.TOP | Graphics.LEFT);
                        }
                        continue;
                    }
                    g.drawImage(images.getCachedImage((byte) (1 + i)), arrX[i] - 1, arrY[i] - 1, Graphics.TOP | Graphics.LEFT);
                    if (WWE.lastWinner == i) {
                        g.drawImage(images.getCachedImage((byte) 12), arrX[i] - 1 + 27, arrY[i] - 1 + 16, Graphics.TOP | Graphics.LEFT);
                    }
                    // setColor(int) uses only the low 24 bits, so this gives 0xFFFFFF.
                    g.setColor(-1996488705);
                    g.drawRect(arrX[i] - 1, arrY[i] - 1, 52, 36);
                }
                // label over the left wrestler's slot
                if (WWE.screenState == 10) {
                    g.setColor(16777215);
                    // The label is centred on the 52×36 slot: half of 52 is 26 and half of 36 is
                    // 18.
                    g.drawString(GameStrings.gameText23, arrX[leftIndex] + 26, arrY[leftIndex] + 18, Graphics.HCENTER | Graphics.TOP);
                }
                break;
            }
            default: {
                try {
                    //initial button position
                    int index = WWE.screenState - 1;
                    // Shorter menus start lower and are spread out more. Five items start at 34
                    // with a 30 px gap; two items start at 64 with a 36 px gap.
                    int y = 34 + 10 * (5 - menuItems[index].length);
                    //set menu buttons for opening screen
                    for (int i = 0; i < menuItems[index].length; ++i) {
                        if (i == WWE.pendingChoice) {
                            g.setColor(16725504);
                            g.drawString(menuItems[index][i], 89, y + 1, Graphics.HCENTER | Graphics.TOP);
                            g.setColor(16759296);
                        } else {
                            g.setColor(16776960);
                        }
                        g.drawString(menuItems[index][i], 88, y, Graphics.HCENTER | Graphics.TOP);
                        //space between buttons
                        y += 30 + 2 * (5 - menuItems[index].length);
                    }
                    break;
                } catch (Exception e) {
                    System.out.println("MM EXCEPTION");
                    break;
                }
            }
        }
    }

    /**
     * Draws the active ring view with both wrestlers, scoreboard,
     * environment, and text overlays.
     * Handles ring scrolling, shaking, and health bars.
     */
    protected void paintRing(Graphics g) {
        // MicroEmulator paints twice for each refresh, and the first call may be the skipped one.
        if (needsRepaint) {
            // The camera follows playerTwo while it is in state 34, 35 or 38. The arguments
            // are swapped because layoutWrestlers writes screenX and screenY for both fighters.
            if (WWE.playerTwo.state == 34 || WWE.playerTwo.state == 35 || WWE.playerTwo.state == 38) {
                layoutWrestlers(WWE.playerTwo, WWE.playerOne);
            } else {
                layoutWrestlers(WWE.playerOne, WWE.playerTwo);
            }
        }
        // Only every other call draws anything.
        blinkToggle = !blinkToggle;
        if (!blinkToggle) {
            return; // draw every other frame
        } else {
            g.setColor(100, 114, 166);
            g.fillRect(0, 0, 176, 182);
            // Background tiles are 40 px wide. firstTile is scrollX rounded down to a tile edge
            // and tileCount the number of tiles. With scrollX 4, five go from x -4 to 196.
            int firstTile = (this.scrollX / 40) * 40;
            int tileCount = (this.scrollX + 176) / 40 + 1;
            // On alternating frames the whole scene moves down by shakeAmount pixels.
            if (shakeToggle) {
                scrollY -= shakeAmount;
            }
            int i;
            // Draw repeating background tiles
            for (i = 0; i < tileCount; ++i) {
                g.drawImage(images.getCachedImage((byte) 7), -this.scrollX + firstTile + i * 40, -scrollY, Graphics.TOP | Graphics.LEFT);
            }
            Image img = images.getCachedImage((byte) 5);
            Image pole = images.getCachedImage((byte) 6);
            // Draw ring parts, mirrored halves via drawMirrored
            drawMirrored(g, pole, -this.scrollX + 30, -scrollY + 45, Graphics.TOP | Graphics.LEFT);
            g.drawImage(img, -this.scrollX + 39, -scrollY + 45, Graphics.TOP | Graphics.LEFT);
            drawMirrored(g, img, -this.scrollX + 39 + 51 - 1, -scrollY + 45, Graphics.TOP | Graphics.LEFT);
            g.drawImage(pole, -this.scrollX + 141, -scrollY + 45, Graphics.TOP | Graphics.LEFT);
            // Blink text during countdown
            if (WWE.blinkPhase) {
                g.setColor(0, 0, 0);
            } else {
                g.setColor(255);
            }
            // Countdown timer
            if (WWE.countdown != -1) {
                g.setFont(WWE.boldFont);
                // Seconds are shown as m:ss, so 125 gives "2:05".
                g.drawString(new StringBuffer().append("").append(WWE.countdown / 60).append(":").append(WWE.countdown % 60 / 10).append(WWE.countdown % 60 % 10).toString(), 88, 0, Graphics.HCENTER | Graphics.TOP);
            }
            g.setFont(WWE.boldSmallFont);
            g.setColor(16776960);
            g.setColor(255, 0, 0);
            // The names come from leftIndex and rightIndex, not from the fighters.
            g.drawString(fullNames[leftIndex], 4, 3, Graphics.TOP | Graphics.LEFT);
            g.drawString(fullNames[rightIndex], 172, 3, Graphics.TOP | Graphics.RIGHT);
            // Stamina bars
            paintHealthBar(g, WWE.playerOne.stamina, 3);
            paintHealthBar(g, WWE.playerTwo.stamina, 128);
            // Draw wrestlers with depth order based on Y position
            if (WWE.playerOne.posY < WWE.playerTwo.posY) {
                paintWrestler(g, WWE.playerOne);
                paintWrestler(g, WWE.playerTwo);
            } else {
                paintWrestler(g, WWE.playerTwo);
                paintWrestler(g, WWE.playerOne);
            }
            // The full-screen clip is restored before the overlays.
            g.setClip(0, 0, 176, 182);
            // Round start message
            if (WWE.extraRoundTicks < 3) {
                //starting round text
                String string = GameStrings.gameText22;
                if (WWE.extraRoundTicks == 0) {
                    string = LanguageMenu.loadedString13;
                } else if (WWE.extraRoundTicks == 1) {
                    string = GameStrings.gameText24;
                }
                paintMessageBox(g, string);
            } else if (!message.equals("")) {
                paintMessageBox(g, message);
            }
            g.setColor(255, 0, 0);
            g.setFont(WWE.boldFont);
            // End-round text
            if (WWE.countdown == 0) {
                if (WWE.playerOne.titleDefences == 0) {
                    g.drawString(GameStrings.gameText29, 88, textY, Graphics.HCENTER | Graphics.TOP);
                    g.drawString(GameStrings.gameText19, 88, textY + 17, Graphics.HCENTER | Graphics.TOP);
                    g.drawString(GameStrings.gameText20, 88, textY + 34, Graphics.HCENTER | Graphics.TOP);
                } else {
                    g.drawString(GameStrings.gameText21, 88, textY, Graphics.HCENTER | Graphics.TOP);
                    g.drawString(GameStrings.gameText30, 88, textY + 17, Graphics.HCENTER | Graphics.TOP);
                }
            } else if (WWE.playerOne.state == 38) {
                g.setClip(0, 0, 176, 180);
                if (WWE.roundPhase == 2 || WWE.roundPhase == 5) {
                    if (WWE.playerOne.style != WWE.lastWinner) {
                        g.drawString(GameStrings.gameText31, 88, textY, Graphics.HCENTER | Graphics.TOP);
                        g.drawString(GameStrings.gameText30, 88, textY + 15, Graphics.HCENTER | Graphics.TOP);
                    } else {
                        g.drawString(GameStrings.gameText21, 88, textY, Graphics.HCENTER | Graphics.TOP);
                        g.drawString(GameStrings.gameText30, 88, textY + 15, Graphics.HCENTER | Graphics.TOP);
                    }
                } else if (WWE.playerOne.style != WWE.lastWinner) {
                    String playerName = fullNames[WWE.playerOne.style];
                    if (LanguageMenu.selectedIndex == 4) {
                        // inverted exclamation mark prefix for language 4
                        playerName = new StringBuffer().append("¡").append(playerName).toString();
                    }
                    g.drawString(playerName, 88, textY, Graphics.HCENTER | Graphics.TOP);
                    g.setFont(WWE.boldSmallFont);
                    g.drawString(GameStrings.gameText26, 88, textY + 15, Graphics.HCENTER | Graphics.TOP);
                } else {
                    g.drawString(GameStrings.gameText21, 88, textY, Graphics.HCENTER | Graphics.TOP);
                    g.drawString(GameStrings.gameText30, 88, textY + 15, Graphics.HCENTER | Graphics.TOP);
                }
            } else {
                g.drawString(GameStrings.gameText27, 88, textY, Graphics.HCENTER | Graphics.TOP);
                g.drawString(new StringBuffer().append(fullNames[WWE.playerTwo.style]).append(GameStrings.gameText25).toString(), 88, textY + 15, Graphics.HCENTER | Graphics.TOP);
            }
        }

    }

    /**
     * Draws a single wrestler and its shadow on the screen.
     *
     * @param g the graphics context
     * @param fighter the wrestler to draw
     */
    protected void paintWrestler(Graphics g, Fighter fighter) {
        // Pick the current animation frame image
        Image image = fighter.animator.getCachedImage(fighter.frameImages[fighter.frame]);
        // Horizontal positions for normal and mirrored drawing
        int x = fighter.screenX + fighter.frameOffsets[fighter.frame] + fighter.offsetX;
        // Mirrored x is x reflected about screenX. It is paired with the 1-px shift from
        // drawMirrored.
        int mirroredX = fighter.screenX - (image.getWidth() + fighter.frameOffsets[fighter.frame]) + fighter.offsetX;
        // The sprite's bottom sits 2 px above the baseline, moved by offsetY.
        int y = fighter.screenY - image.getHeight() - 2 + fighter.offsetY;
        // Extra offset for state 27 when facing 1
        if (fighter.state == 27 && fighter.facing == 1) {
            x += 10;
        }
        g.setClip(0, 0, 176, 182);
        int shadowY = fighter.screenY;
        byte shadow = 10; // shadow image index
        // Shadow image 10 is used for states 20, 5 and 16, and for state 40 while inactive. All
        // other cases use 11.
        if (fighter.state != 20 && fighter.state != 5 && (fighter.state != 40 || fighter.active) && fighter.state != 16) {
            shadow++;
        }
        // With a negative offsetY the sprite rises and the shadow drops by the same amount. An
        // offsetY of -6 puts the shadow 6 px below screenY.
        if (fighter.offsetY < 0) {
            shadowY -= fighter.offsetY;
        }
        g.drawImage(images.getCachedImage(shadow), fighter.screenX - images.getCachedImage(shadow).getWidth() / 2 + fighter.offsetX, shadowY - images.getCachedImage(shadow).getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        if (fighter.state != 20 && (fighter.state != 33 || fighter.hitDirection == 0) && (fighter.state != 23 || fighter.hitDirection == 0)) {
            // Choose normal or mirrored drawing based on state and facing direction
            if (fighter.state != 22 && fighter.state != 34) {
                if (fighter.state == 5 && fighter.stepX == 8) {
                    g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
                } else if (fighter.state == 5 && fighter.stepX == -8) {
                    drawMirrored(g, image, mirroredX, y, Graphics.TOP | Graphics.LEFT);
                } else if (fighter.facing != 0 && fighter.state != 38) {
                    drawMirrored(g, image, mirroredX, y, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
                }
            } else if (fighter.x < 90) {
                drawMirrored(g, image, mirroredX, y, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
            }
        } else if (fighter.hitDirection == 2 || fighter.hitDirection == 3) {
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            drawMirrored(g, image, mirroredX, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws a health bar for a wrestler based on current stamina.
     */
    protected void paintHealthBar(Graphics g, int stamina, int x) {
        // Stamina 0–200 maps to 0–43 px: 200 gives 43, 100 gives 21 and 1 gives 0, which is raised
        // to 1. A bar is only filled when stamina is above 0.
        int barWidth = 43 * (100 * stamina / 200) / 100;
        if (barWidth == 0) {
            barWidth = 1;
        }
        if (stamina > 0) {
            int redWidth = 13; // width of the red part
            g.setColor(255, 0, 0);
            // The first 13 px are red and the rest yellow. The line at x + 14 marks that
            // boundary, and the 44-wide outline holds the full 43-px bar.
            if (barWidth > redWidth) {
                // Bar length beyond `redWidth` is drawn in yellow
                g.fillRect(x + 1, 25, redWidth, 4);
                g.setColor(255, 255, 0);
                g.fillRect(x + redWidth + 1, 25, barWidth - redWidth, 4);
            } else {
                g.fillRect(x + 1, 25, barWidth, 4);
            }
        }
        g.setColor(0, 255, 0);
        g.drawRect(x, 24, 44, 5);
        g.setColor(0, 5, 255);
        g.drawLine(x + 14, 23, x + 14, 31);
    }

    /**
     * Draws the progress bar during loading (red->green).
     */
    static void paintProgressBar(Graphics g) {
        g.setColor(255, 0, 0);
        int height = 182; // screen height
        g.fillRect(0, height - 26, 176, 26);
        // Bar width and percentage both come from loadingStep / loadingSteps, so loadingSteps must
        // be nonzero. For example, 2 of 5 gives 69 px and 40 %.
        int barWidth = 174 * WWE.loadingStep / WWE.loadingSteps;
        g.setColor(0, 255, 0);
        g.fillRect(1, height - 25, barWidth, 24);
        g.setFont(WWE.boldSmallFont);
        String str = new StringBuffer().append(GameStrings.gameText49).append(WWE.loadingStep * 100 / WWE.loadingSteps).append(" %").toString();
        // The label is drawn twice. The first pass uses the bar colour across the full width. The
        // second uses red, clipped to the filled part, so the text stays readable on both halves.
        for (int i = 0; i < 2; ++i) {
            g.drawString(str, 88, height - 22, Graphics.HCENTER | Graphics.TOP);
            if (i == 0) {
                g.setColor(255, 0, 0);
                g.setClip(1, height - 24, barWidth, 24);
            }
        }
    }

    /**
     * Draws a message box.
     * <p>This method centers a message box on screen with visible borders
     * and displays multiple lines if needed.</p>
     *
     * @param g the graphics context to draw to
     * @param string the message text to display (may include newline or '*' line break char)
     */
    static void paintMessageBox(Graphics g, String string) {
        int lineStart = 0, lineEnd, width = 0;
        int lineCount = 0;
        // Strings longer than 30 characters switch to the small font.
        if (string.length() > 30) {
            g.setFont(WWE.boldSmallFont);
        } else {
            g.setFont(WWE.boldFont);
        }
        int lineHeight = g.getFont().getHeight();
        // Measure the widest line and count lines
        while (lineStart <= string.length()) {
            // A newline is looked for first, so '*' only ends a line when no newline follows the
            // current position. The loop runs while lineStart <= length, so an empty string counts
            // as one line and a trailing separator adds an empty line.
            lineEnd = string.indexOf('\n', lineStart);
            if (lineEnd == -1) {
                lineEnd = string.indexOf('*', lineStart);
            }
            if (lineEnd == -1) {
                lineEnd = string.length();
            }
            String substring = string.substring(lineStart, lineEnd);
            int substringWidth = g.getFont().stringWidth(substring);
            if (width < substringWidth) {
                width = substringWidth;
            }
            lineStart = lineEnd + 1;
            ++lineCount;
        }
        //center messages
        width += 8;
        int boxHeight = lineHeight * lineCount + 4;
        int bottomHeight = 182;
        int x = (176 - width) / 2;
        int y = (bottomHeight - boxHeight) / 2;
        g.setColor(5263440);
        g.fillRect(x + 2, y + 2, width + 3, boxHeight + 3);
        g.setColor(7929856);
        g.fillRect(x, y, width, boxHeight);
        int color = 16776960;
        for (int i = 0; i < 3; ++i) {
            g.setColor(color);
            g.drawRect(x - i, y - i, width + i * 2, boxHeight + i * 2);
            // The border colour is shifted left a byte on each pass, with int overflow: 0xFFFF00
            // becomes 0xFF0000, then 0. So the borders are drawn from the inside out in those
            // three colours.
            color = 256 * color % -16777216;
        }
        x = 88;
        // The first line starts so that the block of text is centred vertically.
        y = bottomHeight / 2 - lineCount * lineHeight / 2;
        lineStart = 0;
        g.setColor(16776960);
        //--- Multiline text rendering ---------------------------------
        while (lineStart <= string.length()) {
            lineEnd = string.indexOf('\n', lineStart);
            if (lineEnd == -1) {
                lineEnd = string.indexOf('*', lineStart);
            }
            if (lineEnd == -1) {
                lineEnd = string.length();
            }
            String substring = string.substring(lineStart, lineEnd);
            g.drawString(substring, x, y, Graphics.HCENTER | Graphics.TOP);
            lineStart = lineEnd + 1;
            y += lineHeight;
        }
    }

    /**
     * Draws the background tiles for the menu screen.
     * Tiles the base background image across the canvas.
     */
    static void paintBackground(Graphics g) {
        // 18×19 tiles of 10 px cover 180×190. The clip is set taller than the screen.
        g.setClip(0, 0, 176, 222);
        for (int i = 0; i < 19; ++i) {
            for (int j = 0; j < 18; ++j) {
                g.drawImage(images.getCachedImage((byte) 8), 10 * j, 10 * i, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Handles key press events.
     * Maps both keypad and game action codes to input codes.
     */
    protected void keyPressed(int keyCode) {
        pressedKey = -1;
        if (WWE.screenState == 12) {
            // In the ring, the first non-negative key code or game action only moves
            // extraRoundTicks to 1 and is otherwise ignored.
            if (WWE.extraRoundTicks == 0 && (keyCode > -1 || this.getGameAction(keyCode) > 0)) {
                WWE.extraRoundTicks = 1;
                WWE.stateTimestamp = System.currentTimeMillis();
                return;
            }
            if (!message.equals("")) {
                message = "";
            }
        }
        // Digit key codes are '0'–'9'. Game actions LEFT, RIGHT, DOWN and UP match 4, 6, 8 and 2.
        // Key 9 gives 7, key 7 gives 9, and 0 gives 10.
        if (keyCode == KEY_NUM4 || this.getGameAction(keyCode) == LEFT) {
            pressedKey = 4; // left
        } else if (keyCode == KEY_NUM6 || this.getGameAction(keyCode) == RIGHT) {
            pressedKey = 6; // right
        } else if (keyCode == KEY_NUM8 || this.getGameAction(keyCode) == DOWN) {
            pressedKey = 8; // down
        } else if (keyCode == KEY_NUM2 || this.getGameAction(keyCode) == UP) {
            pressedKey = 2; // up
        } else if (keyCode == KEY_NUM3) {
            pressedKey = 3;
        } else if (keyCode == KEY_NUM1) {
            pressedKey = 1;
        } else if (keyCode == KEY_NUM9) {
            pressedKey = 7;
        } else if (keyCode == KEY_NUM7) {
            pressedKey = 9;
        } else if (keyCode == KEY_NUM0) {
            pressedKey = 10;
        } else if (keyCode == KEY_NUM5) {
            pressedKey = 5;
        }
        // An unmapped key still stores -1 here.
        WWE.bufferedKey = pressedKey;
    }

    /**
     * Handles key release events.
     * Resets the pressed key and clears buffered input while the player is in state 13.
     */
    protected void keyReleased(int keyCode) {
        pressedKey = -1;
        // A buffered press is dropped on release only while playerOne is in state 13. Otherwise a
        // quick tap is still handled by run().
        if (WWE.playerOne.state == 13) {
            WWE.bufferedKey = -1;
        }
    }

    /**
     * Called when the canvas becomes visible.
     * Switches to menu state 4 when returning to an interrupted match.
     */
    public void showNotify() {
        WWE.bufferedKey = -1; // reset input buffer
        pressedKey = -1;
        // Coming back to the canvas in the middle of a match switches to menu state 4. This is
        // skipped on the first show and after noCommand sets firstShow.
        if (!firstShow && WWE.screenState == 12) {
            WWE.screenState = 4;
            WWE.pendingChoice = 0;
            WWE.gameInstance.setPausedCommands(false);
        }
        WWE.paused = false;
        firstShow = false;
        images.clearImageCache();
    }

    /**
     * Called when the canvas is hidden.
     * Flushes the image cache to free memory.
     */
    public void hideNotify() {
        WWE.bufferedKey = -1; // reset input buffer
        pressedKey = -1;
        // The paused flag makes run() only yield until showNotify clears it.
        // MicroEmulator sends hideNotify after showNotify when the shown canvas is set again.
        WWE.paused = !isShown();
        images.clearImageCache();
    }

    /**
     * Draws an image flipped horizontally using repeated 1px blits.
     * Used for left-facing sprites and mirrored ring parts.
     */
    public static void drawMirrored(Graphics g, Image img, int x, int y, int mode) {
        // The caller's clip is kept in static fields and put back after the loop, because every
        // column pass overwrites it.
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
        // Mirrors the image one column at a time. Each pass clips to a 1-pixel column at x + width
        // - b and draws the image so that source column b lands there. With width 3, column 0 goes
        // to x+3 and column 2 to x+1, so the copy sits one pixel right of a plain draw. The byte
        // counter only works for images up to 127 pixels wide.
        for (byte b = 0; b < img.getWidth(); ++b) {
            g.setClip(x + (img.getWidth() - b), y, 1, img.getHeight());
            g.drawImage(img, x + img.getWidth() - b * 2, y, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
