/*
 * Keeps a 20-entry high-score table, shows it three rows at a time, stores it in the "Cage720"
 * record store and exchanges it with a score server over HTTP. The table arrays and the player's
 * name and score are static, so every instance shares them; the constructor resets the table to
 * placeholders and then loads the saved data over it. submitScore records a finished game and
 * saves. uploadScore starts run on a new thread, which replaces the table from the server's reply
 * or, on any failure, inserts the score locally, and then saves. The submitting flag blocks
 * scrolling and a second upload while a request runs, and it makes paint draw a message box.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class ScoreCanvas extends Canvas implements Runnable
{
  // server url
  public static String serverUrl;
  /**
   * Built by uploadScore and read by run on the request thread.
   */
  private static String requestUrl;

  private static boolean submitting;
  private static int[] scores;
  private static String[] names;
  public static int bestScore;
  static String bestName = GameStrings.gameText06;
  /**
   * Index of the first of the three visible rows; keyPressed keeps it in 0..18, and paint stops at
   * row 19.
   */
  private static int scrollOffset;
  public static int score;
  public static String playerName = GameStrings.gameText23;

  // constructor
  ScoreCanvas()
  {
    scores = new int[20];
    names = new String[20];

    for (int i = 0; i < 20; i++) {
      names[i] = GameStrings.gameText06;
      scores[i] = 0;
    }
    addCommand(WWE.backCommand);
    addCommand(WWE.sendCommand);

    loadScores();
  }

  /**
   * Save score data
   */
  public void saveScores()
  {
    try {
      // Record layout: 20 name and score pairs, then the best name and score, then the player's
      // name and score; loadScores reads them back in this same order.
      RecordStore rs = RecordStore.openRecordStore("Cage720", true);
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
      for (int i = 0; i < 20; i++) {
        dataOutputStream.writeUTF(names[i]);
        dataOutputStream.writeInt(scores[i]);
      }
      dataOutputStream.writeUTF(bestName);
      dataOutputStream.writeInt(bestScore);
      dataOutputStream.writeUTF(playerName);
      dataOutputStream.writeInt(score);
      byte data[] = byteArrayOutputStream.toByteArray();
      // The first save adds the record, which becomes record 1 in a new store; later saves
      // overwrite record 1.
      if (rs.getNumRecords() == 0) rs.addRecord(data, 0, data.length);
      else rs.setRecord(1, data, 0, data.length);
      dataOutputStream.close();
      byteArrayOutputStream.close();
      rs.closeRecordStore();
    } catch (Exception ex) { }
  }

  /**
   * Retrieve score data
   */
  void loadScores()
  {
    try {
      RecordStore rs = RecordStore.openRecordStore("Cage720", true);
      // An empty store leaves the constructor's defaults; a read that fails part-way leaves a mix
      // of loaded and default entries.
      if (rs.getNumRecords() == 0) {
        rs.closeRecordStore();
        return;
      }
      byte[] data = rs.getRecord(1);
      ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
      DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
      for (int i = 0; i < 20; i++) {
        names[i] = dataInputStream.readUTF();
        scores[i] = dataInputStream.readInt();
      }
      bestName = dataInputStream.readUTF();
      bestScore = dataInputStream.readInt();
      playerName = dataInputStream.readUTF();
      score = dataInputStream.readInt();
      dataInputStream.close();
      byteArrayInputStream.close();
      rs.closeRecordStore();
    } catch (Exception ex) { }
  }

  protected final void keyPressed(int keyCode)
  {
    if (!submitting) {
      // The offset stays within 0..18, and the list is frozen while a submission runs.
      if (keyCode == KEY_NUM8 || getGameAction(keyCode) == DOWN) {
        if (scrollOffset < 18) {
          scrollOffset++;
          repaint();
        }
      }
      else if ((keyCode == KEY_NUM2 || getGameAction(keyCode) == UP) && scrollOffset > 0) {
        scrollOffset--;
        repaint();
      }
    }
  }

  public void submitScore(int finalScore)
  {
    score = finalScore;
    // Only a strictly greater score replaces the best, so a tie keeps the earlier holder's name.
    if (score > bestScore) {
      bestScore = finalScore;
      bestName = playerName;
    }
    saveScores();
  }

  public void uploadScore()
  {
    if (!submitting) {
      // Only one request runs at a time; the name is sent hex-escaped, so "Al" becomes
      // %0041;%006c;.
      requestUrl = serverUrl + "?name=" + toHexEscaped(playerName) + "&value=" + score;
      submitting = true;
      new Thread(this).start();
    }
  }

  public void showNotify() {
    scrollOffset = 0;
    repaint();
  }

  /**
   * The back and send commands are removed while the request runs and restored afterwards, on
   * both the success and the failure path.
   */
  public void run()
  {
    submitting = true;
    removeCommand(WWE.sendCommand);
    removeCommand(WWE.backCommand);
    repaint();
    serviceRepaints();
    HttpConnection httpConnection = null;
    InputStream is = null;
    try {
      httpConnection = (HttpConnection)Connector.open(requestUrl);
      httpConnection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
      is = httpConnection.openInputStream();
      // The reply is read byte by byte as lines made of a score, a space and an encoded name. Only
      // the first space on a line ends the score, later spaces stay in the name, and blank lines
      // are skipped; "500 abc\n" sets score 500 and decodes "abc". Parsing stops after 20 names or
      // at the end of the stream.
      int scoreIndex = 0;
      boolean acceptWhitespace = true;
      String str = "";

      int n;
      while ((n = is.read()) != -1 && scoreIndex < 20) {
        if (n == ' ' && acceptWhitespace) {
          acceptWhitespace = false;
          scores[scoreIndex] = Integer.parseInt(str);
          str = "";
        }
        else if (n == '\n') {
          acceptWhitespace = true;
          if (str.trim().length() != 0) {
            names[scoreIndex] = toHexEscapedDecode(str);
            scoreIndex++;
          }
          str = "";
        }
        else {
          str = str + (char)n;
        }
      }
      // Rows the reply did not fill are reset to the placeholder.
      for (int pos = scoreIndex; pos < 20; pos++) {
        names[pos] = GameStrings.gameText06;
        scores[pos] = 0;
      }
      // The player's row is the first one with the same name and score; rank 0 gets its own
      // message, and other rows show a 1-based position, so index 2 shows as #3.
      for (int rank = 0; rank < 20; rank++) {
        if (names[rank].equals(playerName) && scores[rank] == score) {
          String s = GameStrings.gameText01;
          if (rank == 0) {
            s += GameStrings.gameText02;
          }
          else {
            s = s + "#" + (rank + 1) + GameStrings.gameText03;
          }
          CreditsScreen creditsDisplay = new CreditsScreen(GameStrings.gameText10, s, false);
          creditsDisplay.scrollOffset = 153;
          creditsDisplay.addCommand(WWE.okCommand);
          // The next screen state depends on whether the table was reached from state 20.
          if (WWE.screenState == 20) {
            WWE.screenState = 31;
          }
          else {
            WWE.screenState = 32;
          }
          WWE.display.setCurrent(creditsDisplay);
          break;
        }
      }
    }
    catch (Exception ex) {
      int scoreIndex;
      // Any failure, such as no connection or a non-numeric score, inserts the score locally at
      // the first row with a lower score, so ties stay above the player; scores 100, 80, 50 with
      // score 80 give index 2. Lower rows shift down and the last row is dropped; a score not
      // above any of the 20 is not inserted.
      for (scoreIndex = 0; scoreIndex < 20 && scores[scoreIndex] >= score; scoreIndex++) { }
      if (scoreIndex < 20) {
        for (int k = 19; k > scoreIndex; k--) {
          scores[k] = scores[k - 1];
          names[k] = names[k - 1];
        }
        scores[scoreIndex] = score;
        names[scoreIndex] = playerName;
      }
    }
    try {
      // Errors while closing are ignored, so the commands below are still restored.
      if (is != null) is.close();
      httpConnection.close();
    } catch (Exception ex) { }
    for (int i = 0; i < 20; i++) {
      // Names are cut to 10 characters, and saveScores stores the cut names.
      if (names[i].length() > 10) {
        names[i] = names[i].substring(0, 10);
      }
    }
    addCommand(WWE.backCommand);
    addCommand(WWE.sendCommand);
    submitting = false;
    // A repaint is only forced while the canvas is on screen.
    if (isShown()) {
      repaint();
      serviceRepaints();
    }
    saveScores();
  }

  public synchronized void paint(Graphics g)
  {
    CreditsScreen.drawHeader(g);
    CreditsScreen.drawTitle(g, GameStrings.gameText16);
    int dy = 18;
    g.setFont(WWE.boldSmallFont);
    int stringHeight = g.getFont().getHeight();
    // Each row is two font heights tall: rank and name on top, score label and score below.
    for (int n = scrollOffset; n < scrollOffset + 3 && n < 20; n++) {
      // A row is highlighted only when its name and score match the player's and the score is
      // positive, so a zero score highlights nothing.
      if (names[n].equals(playerName) && score > 0 && scores[n] == score) {
        g.setColor(8406000);
      }
      else {
        g.setColor(16777215);
      }
      String s = LanguageMenu.loadedString14 + scores[n];
      g.drawString(s, 1, dy + stringHeight + 1, Graphics.TOP | Graphics.LEFT);
      s = (n+1) + ". " + names[n];
      g.drawString(s, 1, dy, Graphics.TOP | Graphics.LEFT);
      dy += stringHeight * 2;
    }
    g.setColor(7929856);
    g.fillRect(0, 136, 176, 46);
    g.setColor(16776960);

    // When the label plus the name is wider than 171 pixels, only the name is drawn.
    if (WWE.boldSmallFont.stringWidth(GameStrings.gameText41 + playerName) > 171) {
      g.drawString(playerName, 1, 137, Graphics.TOP | Graphics.LEFT);
    }
    else {
      g.drawString(GameStrings.gameText41 + playerName, 1, 137, Graphics.TOP | Graphics.LEFT);
    }
    g.drawString(GameStrings.gameText47 + score, 1, 136 + stringHeight, Graphics.TOP | Graphics.LEFT);

    g.setClip(151, 157, 25, 25);
    // The 25x25 clip shows one tile of the image. The image shifts left 25 at the bottom offset
    // (18) and 50 at the top (0).
    g.drawImage(GameCanvas.images.getCachedImage((byte)0), 151 - 25 * (scrollOffset == 18 ? 1 : ((scrollOffset == 0) ? 2 : 0)), 182, Graphics.BOTTOM | Graphics.LEFT);

    if (submitting) {
      // The clip is widened again from the 25x25 tile so the message box can cover the whole
      // table.
      g.setClip(0, 0, 176, 182);
      GameCanvas.paintMessageBox(g, GameStrings.gameText40);
    }
  }
  
  // encodes every character as "%" + 4 hex digits + ";"
  private String toHexEscaped(String str) {
    // Each char becomes its code in lowercase hex, zero-padded to four digits, so 'A' (65) gives
    // %0041;.
    int charCount = str.length();
    String hexedString = "";
    for (int charIndex = 0; charIndex < charCount; charIndex++) {
      int charCode = str.charAt(charIndex);
      String s = Integer.toHexString(charCode);
      while (s.length() < 4) s = "0" + s;
      hexedString = hexedString + "%" + s + ";";
    }
    return hexedString;
  }
  
  // decodes 8-character escapes whose 4 hex digits start at offset 3
  private String toHexEscapedDecode(String str) {
    int charCount = str.length();
    String hexedString = "";
    // Reads four hex digits at offsets 3, 11, 19 and so on, one char for each eight-character
    // group, and ignores the other characters. Each group needs at least one character after it,
    // so a 16-character string yields two chars, from offsets 3 and 11. A non-hex group throws,
    // which in run leads to the local insertion.
    for (int charIndex = 3; charIndex + 4 < charCount; charIndex += 8) {
      int charCode = Integer.parseInt(str.substring(charIndex, charIndex + 4), 16);
      hexedString = hexedString + (char)charCode;
    }
    return hexedString;
  }
}
