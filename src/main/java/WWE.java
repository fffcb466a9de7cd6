/*
 * Runs a one-on-one fight game as a state machine over static fields that it shares with
 * GameCanvas, Fighter, ScoreCanvas and the text screens. startApp blocks until a language is
 * confirmed, loads that text, builds the canvas and starts its thread. screenState holds the
 * current screen code and pendingChoice the highlighted option. advanceState acts on select,
 * goBack on back and dispatchState on confirmation from a secondary screen, and each of them moves
 * screenState and swaps the canvas commands. resolveRound advances match progress after each
 * fight, and saveProgress stores it as one 14-byte record that loadProgress reads back in the same
 * order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class WWE extends MIDlet
  {

   /**
    * Set once by startApp and cleared by destroyApp. While it is non-null, startApp does nothing,
    * so a resume after pauseApp does not rebuild the game.
    */
   static WWE gameInstance = null;
   static Display display;
   static TextField nameField;

   
   /**
    * Builds one prefetched Player per entry of soundFiles, loading each from the JAR root as SMAF.
    * A file that fails leaves its slot null, which playSound skips. gameInstance must already be
    * set, since its class is used to reach the resources.
    */
   public static void initResources()
     {
     for(int index = 0; index < soundFiles.length; index++)
       {
       try
         {
         Player player = Manager.createPlayer(gameInstance.getClass().getResourceAsStream("/" + soundFiles[index]), "application/vnd.smaf");
         // prefetched, so that setMediaTime and start can run at once
         player.prefetch();
         players[index] = player;
         }
       catch(Exception ex)
         {
         }
       }
     }
   

   // Plays sound index from its start while the sound option holds its first value ("On").
   public static void playSound(int index)
     {
     if(GameCanvas.optionIndices[2] == 0 && players[index] != null)
       {
       try
         {
         // Stopping and rewinding first makes a sound that is still playing start over instead of
         // being left to finish.
         players[index].stop();
         players[index].setMediaTime(0);
         players[index].start();
         }
       catch(Exception ex)
         {
         }
       }
     }
     
     
   static GameCanvas gameScreen;
   static Fighter playerOne = new Fighter();
   static Fighter playerTwo = new Fighter();

   /**
    * When true, a name submitted in state 30 goes back to the main menu; otherwise it goes to
    * state 6. confirmReset clears it.
    */
   static boolean firstStart = false;
   static int bufferedKey = -1;
   /**
    * Time of the last one-second step of tickTimer; it is also set when a fight starts.
    */
   static long stateTimestamp;
   static boolean paused = false;
   /**
    * Index of the highlighted option on the current menu. Nearly every transition resets it to 0
    * or presets it.
    */
   static byte pendingChoice;
   /**
    * Current screen code: 1 is the main menu, 12 the fight with the pause command, 30 the name
    * form and 33 the state before the first menu.
    */
   static int screenState;
   static int loadingStep = 0;
   /**
    * Seconds left in the round: 180 when option 1 is at its first value, and -1 for a round with
    * no clock.
    */
   static int countdown;
   static boolean blinkPhase = false;
   /**
    * Steps from 0 toward 3. tickTimer plays gong 6 at 2 and gong 7 at 3, and it holds the round
    * clock still while this is below 3.
    */
   static int extraRoundTicks = 0;
   static int loadingSteps = 4;
   /**
    * Match progress: 0 for none, and 4 or 1 as chosen at state 3. resolveRound raises or clears it
    * after each fight, and resumeGame and advanceState read it to pick the next opponent.
    */
   static byte roundPhase = 0;
   /**
    * Fighter index that resolveRound records, the player's after certain wins and the opponent's
    * after certain losses; -1 means none. advanceState can force it as the next opponent and
    * otherwise excludes it from the random draw.
    */
   static byte lastWinner = -1;
   static boolean pickedInExhibition = false;
   /**
    * Opponent indices recorded during the match, -1 when clear. Only slot 0 is written here, and
    * it is excluded from the random opponent draw.
    */
   static byte[] lastMoves = new byte[2];
   /**
    * Match score, raised by roundScore plus a bonus of 10 for each summarised win.
    */
   static int totalScore = 0;
   static int roundScore = 0;
   
   public static Command selectCommand;
   public static Command okCommand;
   public static Command noCommand;
   public static Command exitCommand;
   public static Command pauseCommand;
   public static Command backCommand;
   public static Command sendCommand;
   public static Command yesCommand;
   
   public static String resourceUrl;
   
   public static CreditsScreen creditsScreen; 
   public static CreditsScreen aboutScreen;
   public static CreditsScreen howToPlayScreen;
   public static ScoreCanvas scoreScreen;
     
   final static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   final static Font boldSmallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
   final static Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
   
   /**
    * The order fixes the playSound indices: 0 plays on the main menu, and 6 and 7 are the gongs of
    * tickTimer. The file that appears at two indices gets two separate players.
    */
   final static String[] soundFiles = {"fight.mmf", "lose.mmf", "win_01.mmf", "knock.mmf", "down.mmf", "down.mmf", "gong01.mmf", "gong02.mmf"};
   // one player per entry of soundFiles; null where the sound could not be made
   static Player[] players = new Player[soundFiles.length];
   
   /**
    * Language menu shown first. startApp polls its confirmed flag, and the reference is dropped
    * once the text is loaded.
    */
   public LanguageMenu loadingScreen = new LanguageMenu();
   public boolean started = false;
   
   /**
    * The body runs only while gameInstance is null, so it runs once and every later call returns
    * at once.
    */
   protected void startApp()
	 {
	 if(gameInstance == null)
	   {    
       gameInstance = this;
       display = Display.getDisplay(this);
       initResources();
      
       if(!started)
	     {
	     started = true;
	     loadingScreen.setCommandListener(loadingScreen);
	     display.setCurrent(loadingScreen);
	     
	     // The loop blocks startApp in 50 ms sleeps until the language menu sets confirmed, so
	     // nothing below runs before a language is chosen.
	     while(!loadingScreen.confirmed)
	       {
	       try
		     {
		     Thread.sleep(50);
		     }
		   catch(Exception ex)
		     {
		     }
	       }
	     
	     // A selectedIndex outside 0..4 loads no text file.
	     switch(LanguageMenu.selectedIndex)
	       {
	       case 0:
	       loadingScreen.loadData("/en.txt");
	       break;
	     
	       case 1:
	       loadingScreen.loadData("/fr.txt");
	       break;
	     
	       case 2:
	       loadingScreen.loadData("/it.txt");
	       break;
	     
	       case 3:
	       loadingScreen.loadData("/de.txt");
	       break;
	       
	       case 4:
	       loadingScreen.loadData("/es.txt");
	       break;
	       }
	     
	     // Dropping the menu and requesting a collection lets its memory be reclaimed before the
	     // canvas and its images are allocated.
	     loadingScreen = null;
	     System.gc();
	     try
		   {
		   Thread.sleep(100);
		   }
		 catch(Exception ex)
		   {
	       }
	     }
              
       gameScreen = new GameCanvas(this);
       // 33 marks the state before any menu; resumeGame skips its reset only in this state.
       screenState = 33;
	   
	   try
	     {
         GameCanvas.splashImage = Image.createImage("/Cybiko.png");
	     }
	   catch(Exception e)
	     {
		 }
	   
	   GameCanvas.firstShow = true;
       display.setCurrent(gameScreen);
       
       // getAppProperty returns null when the descriptor lacks the key.
       ScoreCanvas.serverUrl = getAppProperty("URL-Leaderboard");
       resourceUrl = getAppProperty("URL-Resources");
       
       // From here the canvas's run method drives the game on its own thread.
       new Thread(gameScreen).start();
       }
     }
     
   protected void pauseApp()
     {
     paused = true;
     }
     
   /**
    * The null check means that scores are saved and notifyDestroyed is called at most once; state
    * 15 in dispatchState also comes through here.
    */
   protected void destroyApp(boolean destroying)
     {
     if(gameInstance != null)
       {
       if(scoreScreen != null)
         {
	     scoreScreen.saveScores();     
         }
         
	   notifyDestroyed();
	   gameInstance = null;
	   }
     }
     

   /**
    * Returns to the canvas and clears cached images. With quit it abandons the match: it records
    * the opponent as lastWinner unless the phase is 4 and lastWinner is not the player's fighter,
    * clears the match while keeping the player's fighter, and shows the main menu.
    */
   public void resetMatch(boolean quit)
     {
     pendingChoice = 0;
     if(quit)
       {
	   gameScreen.removeCommand(backCommand);
	   gameScreen.removeCommand(selectCommand);
       } 
                      
     GameCanvas.firstShow = true;
     display.setCurrent(gameScreen);
     GameCanvas.images.clearImageCache(); 
     
     if(quit)
       {   
	   // clearRoundState sets leftIndex to -1, so the pick is saved here and put back afterwards.
	   byte sub = GameCanvas.leftIndex;
	   
	   if(roundPhase != 4 | lastWinner == sub)
	     {
		 lastWinner = GameCanvas.rightIndex;       
		 }
	   
	   clearRoundState();
	   GameCanvas.leftIndex = sub;
	   
	   enterIdleState();
	   refreshCommands();

	   gameScreen.addCommand(selectCommand);
	   gameScreen.addCommand(exitCommand);
	   }
	 gameScreen.refresh();
     }
      
   
   /**
    * Any state but 33 first gets the non-quitting resetMatch. Phases 2, 3 and 5 go through state 9
    * in advanceState, which, with the fighter already set, draws the next opponent and starts the
    * fight at once. Phase 0 opens the main menu, and other phases only redisplay the canvas.
    */
   public void resumeGame()
     {
     pendingChoice = 0;
	 if(screenState != 33)
	   {
	   resetMatch(false);
	   }
	 
     if(roundPhase == 2 | roundPhase == 3 | roundPhase == 5)
       {
       screenState = 9;
       advanceState();
       }                      
     else if(roundPhase == 0)
       {
       enterIdleState();
       refreshCommands();
       gameScreen.addCommand(exitCommand);
       gameScreen.addCommand(selectCommand);
       }
     GameCanvas.firstShow = true;
     display.setCurrent(gameScreen);
     gameScreen.refresh();
     }
     

   /**
    * Switches the canvas between the in-fight command (pause) and the menu commands (select and
    * back).
    */
   public void setPausedCommands(boolean inRing)
     {
     if(inRing)
       {
       gameScreen.removeCommand(selectCommand);
       gameScreen.removeCommand(backCommand);
       refreshCommands();
       gameScreen.addCommand(pauseCommand);
       }
     else
       {
       gameScreen.removeCommand(pauseCommand);
       refreshCommands();
       gameScreen.addCommand(selectCommand);
       gameScreen.addCommand(backCommand);
       }
     }
     
 
   /**
    * Handles confirmation on a secondary screen according to the state that opened it. 13 and 14
    * return from help, 15 exits, 16 continues after a round, 18 and 19 return from credits or
    * about, 23 ends the match, 26 finishes a reset, 30 takes the entered name, and 31 or 32 open a
    * score list. Other states do nothing.
    */
   public void dispatchState()
     {
	 switch(screenState)
	   {
	   case 13:
	   enterIdleState();
	   GameCanvas.firstShow = true;
	   display.setCurrent(gameScreen);
	   break;

	   case 14:
       screenState = 4;
       pendingChoice = 0;
       GameCanvas.needsRepaint = true;
       GameCanvas.firstShow = true;
       display.setCurrent(gameScreen);
	   break;

	   case 15:
	   destroyApp(false);
	   break;

	   case 16:
	   resumeGame();
	   break;

	   case 18:
	   case 19:
	   screenState = 2;
	   pendingChoice = 0;
	   GameCanvas.needsRepaint = true;
	   GameCanvas.firstShow = true;
	   display.setCurrent(gameScreen);
	   break;
	      
	   case 23:
	   // Clearing roundPhase first makes resumeGame open the main menu, and the fighter choice is
	   // restored after clearRoundState.
	   roundPhase = 0;
	   byte sub = GameCanvas.leftIndex;
	   resumeGame();
	   clearRoundState();
	   GameCanvas.leftIndex = sub;	   
	   break;
	      
       // Finishes a reset. It zeroes the title defences and the match and keeps the fighter, or
       // takes the highlighted one if confirmReset cleared it. It then saves the blank progress
       // before returning to state 6.
       case 26:
       playerOne.titleDefences = 0;
	   clearRoundState();
       if(GameCanvas.leftIndex == -1)
         {
	     GameCanvas.leftIndex = pendingChoice;
         }
       saveProgress(true);
       gameScreen.removeCommand(okCommand);
	   refreshCommands();
	   gameScreen.addCommand(backCommand);
	   gameScreen.addCommand(selectCommand);

	   screenState = 6;
   	   pendingChoice = 0;
	   break;
	      
       case 30:
       // Newlines become spaces before trimming, so "  Bob\n" is stored as "Bob". An empty or
       // blank name leaves the form open with nothing changed.
       if(nameField.getString().replace('\n', ' ').trim().length() > 0)
	     {
	     scoreScreen.playerName = nameField.getString().replace('\n', ' ').trim();
		 scoreScreen.submitScore(0);
		 
		 // Clears lastWinner when it matches the player's chosen fighter or current style.
		 if(GameCanvas.leftIndex == lastWinner | playerOne.style == lastWinner)
		   {
		   lastWinner = -1;
		   }
			           
		 clearRoundState();
	     nameField = null;
		 
         if(firstStart)
           {
           enterIdleState();
		   refreshCommands();
		   gameScreen.addCommand(exitCommand);
		   gameScreen.addCommand(selectCommand);
           }
		 else
		   {
	       screenState = 6;
	   	   pendingChoice = 0;
		   }
         
         playerOne.titleDefences = 0;
		 GameCanvas.firstShow = true;
	     display.setCurrent(gameScreen);
         gameScreen.repaint();
	     saveProgress(true);
         scoreScreen.saveScores();		             
	     }	      
	   break;
	      
	   case 31:
	   case 32:
	   if(screenState == 31) {screenState = 20;}
	     else {screenState = 21;}
	   display.setCurrent(scoreScreen);
	   break;    
       }
     }

     
   /**
    * Acts on the choice made at state 6. From state 24 it opens the name form. Otherwise it enters
    * state 26 with only an OK command and clears the fighter, so that dispatchState takes the
    * highlighted one.
    */
   public void confirmReset( )
     {
     pendingChoice = 0;
     if(screenState == 24)
       {
       showNameForm();
       firstStart = false;
       }
     else
       {
       screenState = 26;
       // pendingChoice is 0 at this point, so this moves the highlight to 1 when lastWinner is
       // fighter 0.
       if(pendingChoice == lastWinner) {pendingChoice = 1;}
       
       gameScreen.removeCommand(backCommand);
	   gameScreen.removeCommand(selectCommand);
	   
	   refreshCommands();
	   gameScreen.addCommand(okCommand);
		      		          
       GameCanvas.firstShow = true;
	   display.setCurrent(gameScreen);
       GameCanvas.leftIndex = -1;
       }
     }
     

   /**
    * States 20 and 21, and 27 and 28, return to menus 8 or 7. States 2, 3, 6 and 7 go to the main
    * menu, 5 goes to 2, 8 to 4 and 9 to 3, and 4 resumes the fight in state 12. Other states are
    * ignored.
    */
   public void goBack() 
     { 
	 pendingChoice = 0;

	 switch(screenState)
	   {
	   case 20:
	   case 21:
	   if(screenState == 20)
	     {
		 screenState = 8;		    
		 }
	   else
	     {
		 screenState = 7;
		 }
	   GameCanvas.firstShow = true;
	   display.setCurrent(gameScreen);
	   break;
	         
	   case 2:
	   case 3:
	   case 6:
	   case 7:
	   enterIdleState();
	   gameScreen.removeCommand(backCommand);
	   refreshCommands();
	   gameScreen.addCommand(exitCommand);
	   break;
		    
	   case 5:
	   screenState = 2;
	   refreshCommands();
	   gameScreen.addCommand(selectCommand);
	   break;   
	    
       case 27:
	   case 28:
	   if(screenState == 27)
	     {
		 screenState = 8;		    
		 }
	   else
	     {
		 screenState = 7;
		 }
	   GameCanvas.firstShow = true;
	   display.setCurrent(gameScreen);
	   break;
	         
	   case 10:
	   // Back returns to fighter choice only when that choice was made on this pass. If the
	   // fighter came from earlier, back goes to the main menu.
	   if(pickedInExhibition)
	     {
		 screenState = 9;
		 pendingChoice = 0;
		 GameCanvas.leftIndex = -1;
		 pickedInExhibition = false;
		 }
	   else
	     {
		 enterIdleState();
		 gameScreen.removeCommand(backCommand);
		 refreshCommands();
		 gameScreen.addCommand(exitCommand);
		 }
	   break;
	   
	   case 8:
	   screenState = 4;
	   break;

	   case 4:
	   screenState = 12;
	   GameCanvas.needsRepaint = true;
	   setPausedCommands(true);
	   break;
	   
	   case 9:
	   screenState = 3;
	   break;
	   
	   default:
	   }
	  
	     
     }
     
   /**
    * Select handler for the current state, reading pendingChoice. States 3, 9 and 10 fall through
    * one another, so one select can go from mode choice to fight start when the earlier choices
    * are already made.
    */
   public void advanceState() { 

	 switch(screenState)
	   {
	   case 3:
	   // Option 0 sets phase 4, in which the opponent is chosen by hand at state 10. Any other
	   // option sets phase 1, in which the opponent is drawn.
	   if(pendingChoice == 0) {roundPhase = 4;}
	   else {roundPhase = 1;}
	   gameScreen.removeCommand(exitCommand);
	   gameScreen.addCommand(backCommand);
	   screenState = 9;
	   pendingChoice = 0;
	   if(GameCanvas.leftIndex == -1)
	     {
	     break;
	     }
	   // a fighter is already chosen: falls through to the opponent choice
	   
	   case 9:
	   if(GameCanvas.leftIndex == -1)
	     {
	     GameCanvas.leftIndex = pendingChoice;
	     if(roundPhase == 4) {pickedInExhibition = true;}
	     }
	   // Preselects an opponent different from the player: 0, or 1 when the player is fighter 0.
	   if(GameCanvas.leftIndex != 0) {pendingChoice = 0;}
	   else {pendingChoice = 1;}
	   if(roundPhase == 4)
	     {
	     screenState = 10;
	     break;
	     }
	   // falls through to start the fight
	   
	   case 10:
	   // A value of 9 here means the case was reached by falling through, so the opponent is not
	   // chosen by hand.
	   if(screenState == 9)
	     {
	     // && binds tighter than ||, so phase 5 always takes lastWinner, while phase 2 takes it
	     // only if it is set and is not the player's own fighter.
	     if(lastWinner != -1 && lastWinner != GameCanvas.leftIndex && roundPhase == 2 || roundPhase == 5)
	       {
	       GameCanvas.rightIndex = lastWinner;
	       }
	     else
	       {
	       do
	         {
             // randomPercent()/25 gives 0 to 3, and 3 becomes 2, so fighter 2 is drawn half the
             // time; for example, 80 gives 3, which is clamped to 2. The draw repeats until the
             // result differs from lastWinner, the player and lastMoves[0].
             GameCanvas.rightIndex = (byte) (randomPercent() / 25);
             if(GameCanvas.rightIndex > 2)
               {
               GameCanvas.rightIndex = 2;
               }
             }
           while(GameCanvas.rightIndex == lastWinner | GameCanvas.rightIndex == GameCanvas.leftIndex | GameCanvas.rightIndex == lastMoves[0]);
	       }
	     }
	   else
	     {
	     GameCanvas.rightIndex = pendingChoice;
	     }
	   
	   pickedInExhibition = false;
	   pendingChoice = 0;
	   GameCanvas.images.clearImageCache();
	   playerOne.animator.loadFighter(playerOne,GameCanvas.leftIndex);
	   
	   // Saved in the blank-progress layout, with the chosen fighter, before the opponent is
	   // loaded.
	   saveProgress(true);
	   playerTwo.animator.loadFighter(playerTwo,GameCanvas.rightIndex);

       if(screenState != 15)
         {
         playerOne.reset(true,GameCanvas.leftIndex);
         playerTwo.reset(false,GameCanvas.rightIndex);
         GameCanvas.needsRepaint = true;
         
		 // Fight start: state 12, the clock reference set to now, pause as the only game command,
		 // then a fresh round clock.
		 screenState = 12;
         stateTimestamp = System.currentTimeMillis();
		 gameScreen.removeCommand(backCommand);
         gameScreen.removeCommand(selectCommand);
         gameScreen.addCommand(pauseCommand);
         
         resetRoundState();
         }
       break;
     
       // Pause menu: 0 resumes the fight, 1 opens menu 8, 2 shows help as state 14 and 3 quits the
       // match.
       case 4:
       if(pendingChoice == 0)
         {
		 screenState = 12;
         GameCanvas.needsRepaint = true;
         setPausedCommands(true);
         }
       else if(pendingChoice == 1)
         {
		 screenState = 8;
   	     pendingChoice = 0;
         }
       else if(pendingChoice == 2)
         {
		 screenState = 14;
         howToPlayScreen.scrollOffset = 153;
		 display.setCurrent(howToPlayScreen);
         }
       else if(pendingChoice == 3)
         {
         resetMatch( true);
         }
       break;
       
       // Builds a yes/no warning for option 0 (state 24) or for any other option (state 25), with
       // its text joined from GameStrings in this order.
       case 6:
       String caution = GameStrings.gameText42;
       String title;
       if(pendingChoice == 0)
         {
		 screenState = 24;
         title = GameStrings.gameText17;
         caution += GameStrings.gameText43;
         }
       else
         {
	     screenState = 25;
         title = GameStrings.gameText18;
         caution += GameStrings.gameText44;
         }
         
       caution += GameStrings.gameText45 + GameStrings.gameText46;
               
       CreditsScreen prompt = new CreditsScreen(title, caution, false);
       prompt.addCommand(yesCommand);
       prompt.addCommand(noCommand);
       
	   GameCanvas.needsRepaint = true;
       prompt.scrollOffset = 153;
       
	   display.setCurrent(prompt);
       break;

       // Main menu: options 0 to 4 lead to states 3, 6, 7, 2 and help in 13, and any other value
       // stays in state 1. State 3 opens with option 1 highlighted.
       case 1:
       if(pendingChoice == 0)
         {
	     screenState = 3;
		    
		 gameScreen.removeCommand(exitCommand);
		 refreshCommands();
		 gameScreen.addCommand(backCommand);
         }
	   else if(pendingChoice == 1)
	     {
		 screenState = 6;
		        
		 refreshCommands();
		 gameScreen.removeCommand(exitCommand);
		 gameScreen.addCommand(backCommand);
		 }
	   else if(pendingChoice == 2)
		 {
	     screenState = 7;
		    
		 gameScreen.removeCommand(exitCommand);
		 refreshCommands();
		 gameScreen.addCommand(backCommand);
		 }
       else if(pendingChoice == 3)
	     {
	     screenState = 2;
		    
		 gameScreen.removeCommand(exitCommand);
		 refreshCommands();
		 gameScreen.addCommand(backCommand);
		 }
       else if(pendingChoice == 4)
         {
		 screenState = 13;
		   
         howToPlayScreen.scrollOffset = 153;
		 display.setCurrent(howToPlayScreen);
         }
	     
       if(screenState == 3) {pendingChoice = 1;}
       else {pendingChoice = 0;}
       break;
       
	   // Option 0 enters state 5 without the select command, and options 1 and 2 show the credits
	   // and about text.
	   case 2:
	   if(pendingChoice == 0)
	     {
		 screenState = 5;
		 gameScreen.removeCommand(selectCommand);
		 pendingChoice = 0;
		 }
	   else if(pendingChoice == 1)
	     {
		 screenState = 18;		    
		 creditsScreen.scrollOffset = 76;
		 display.setCurrent(creditsScreen);
		 }
	   else if(pendingChoice == 2)
	     {
		 screenState = 19;
         
		 aboutScreen.scrollOffset = 76;
		 display.setCurrent(aboutScreen);
		 }
	   break;
	        
       // Option 0 shows the best score and its holder as text (27 from 8, 28 from 7). Any other
       // option submits totalScore, counted as 0 when no fighter is chosen, and shows the score
       // screen (20 from 8, 21 from 7).
       case 8:
       case 7:
	   String message;
	   String name;
        
       if(pendingChoice == 0)
	     {
           if(screenState == 7)
		     {
			 screenState = 28;
             }
	       else
		     {
			 screenState = 27;
			 }

	          
           name = ScoreCanvas.bestName;
           
           message = GameStrings.gameText07 + ScoreCanvas.bestScore + GameStrings.gameText08 + name;
            
           CreditsScreen scoreList = new CreditsScreen(GameStrings.gameText09, message, false);
			 
           scoreList.scrollOffset = 153;
           scoreList.addCommand(backCommand);
		     
           display.setCurrent(scoreList);
		   }
	     else
		   {
           if(GameCanvas.leftIndex == -1)
             {
             totalScore = 0;
	         }

           scoreScreen.submitScore(totalScore);
             
           if(screenState == 7)
		     {
			 screenState = 21;
			 }
	       else
		     {
			 screenState = 20;
			 } 
	           
           display.setCurrent(scoreScreen);  
           }

	        
	   default:
	   break;
      }
     }

     
   /**
    * Shows a form with text, a name field of at most 10 characters prefilled with the stored name,
    * and OK. State 30 is the state in which dispatchState reads that field.
    */
   void showNameForm()
     {
	 Form form = new Form(null);
     form.setCommandListener(gameScreen);
     
     form.append(GameStrings.gameText11 + "\n\n");
     form.append(LanguageMenu.loadedString01 + "\n");
     form.append(LanguageMenu.loadedString02 + "\n");
     form.append(LanguageMenu.loadedString03 + "\n\n");
     
     nameField = new TextField(null, ScoreCanvas.playerName, 10, TextField.ANY);
     form.append(nameField);
    
     refreshCommands();
     form.addCommand(okCommand);
       
     display.setCurrent(form);
     screenState = 30;
     }
    
    
    /**
     * Uses a fresh Random per call and negates negative values, so results run from 0 to 99. The
     * exception is Integer.MIN_VALUE, which stays negative after negation and gives -48.
     */
    static int randomPercent()
      {
      int r = new Random().nextInt();
      if(r < 0)
        {
        r = -r;
	    }
      return(r % 100);
	  }
	  
	 
	public static void refreshCommands()
	  {
	  }
     

    /**
     * Main menu, state 1, with the first option highlighted; also plays sound 0.
     */
    void enterIdleState()
      { 
      pendingChoice = 0;

      screenState = 1;
      GameCanvas.needsRepaint = true;
      playSound(0);
      }
      

    /**
     * One step of the round clock, acting at most once a second, or on every call while countdown
     * is 0. It returns true only on a step with countdown at 0 and the gong count at 3. That step
     * forces state 40 on player one unless player one's style is lastWinner, and on player two
     * otherwise.
     */
    public boolean tickTimer()
      {
	  boolean advance = false;
      // -1 means no clock; the gong count then still advances once a second while it is 1 or 2.
      if(countdown != -1)
        {
        if(System.currentTimeMillis() - stateTimestamp >= 1000L | countdown == 0)
          {
          GameCanvas.needsRepaint = true;
          if(extraRoundTicks < 3)
          	 {
          	 // A count of 0 stays at 0. Once started, it steps 1→2 and then 2→3, and each step
          	 // plays a gong.
          	 if(extraRoundTicks != 0) extraRoundTicks++;
          	 
          	 if(extraRoundTicks == 2)
          	   {
          	   playSound(6);
          	   }
          	 else if(extraRoundTicks == 3)
          	   {
          	   playSound(7); 
          	   }
          	 }
          else if(countdown == 0)
            {
	    	advance = true;
	    	if(lastWinner != playerOne.style)
	    	  {
	    	  if(playerOne.state != 20 & playerOne.state != 5 & playerOne.state != 40 & playerOne.state != 16)
                {
	    	    playerOne.active = true;
                }
              playerOne.state = 40;
	       	  }
	       	else
	       	  {
	       	  if(playerTwo.state != 20 & playerTwo.state != 5 & playerTwo.state != 40 & playerTwo.state != 16)
                {
                playerTwo.active = true;
                }
              playerTwo.state = 40;
	          }
	       	}
	     else if(playerOne.state != 40 & playerTwo.state != 40)
	       	{ 
			// The count waits while either fighter is in state 40 or in any state from 35 up. With
			// 180 and no waits, the round lasts 180 one-second steps.
			if(playerOne.state < 35 & playerTwo.state < 35)
		 	  {
             countdown--;
		 	  } 
	       	}
             
          // Below 11 seconds, blinkPhase toggles on each step, so the display alternates each
          // second.
          if(countdown < 11)
		 	  {
              blinkPhase = !blinkPhase;
		 	  } 
            
          stateTimestamp = System.currentTimeMillis();
          }
        }
      else if(extraRoundTicks < 3 & extraRoundTicks > 0)
        {
        if(System.currentTimeMillis() - stateTimestamp > 1000L)
          {
          extraRoundTicks++;
          stateTimestamp = System.currentTimeMillis();
		  }
        }
        
      return advance;
      }
      
      
  /**
   * Starts a round: the scores and canvas counters are cleared, the gong count is set to 0, and
   * countdown is set to 180, or to -1 when option 1 is not at 0.
   */
  public void resetRoundState()
    {
    roundScore = 0;
	GameCanvas.holdCounter = 0;
	GameCanvas.textY = -100;
    blinkPhase = false;
	extraRoundTicks = 0;
    if(GameCanvas.optionIndices[1] == 0)
	  {
      countdown = 180;
	  }
    else
      {
      countdown = -1;
      }
    }


  /**
   * Integer.MIN_VALUE is returned unchanged and negative, since its negation overflows.
   */
  public static int absoluteValue(int val)
    {
    if(val < 0)
	  {
	  return -val;
	  }
    else
	  {
	  return val;
	  }
    }
        

  /**
   * Settles a finished fight. If player one is not in state 40, the fight is scored and the state
   * becomes 16. Otherwise the match ends in state 23. It then shows either a summary with OK or
   * goes straight into dispatchState.
   */
  public void resolveRound(Fighter winner)
    {
	String detail = "";
    String description = GameStrings.gameText32;
    boolean advanceState = true;
    
    if(playerOne.state != 40)
      {
  	  // Outside phases 2 and 5, a fight in which the player is not lastWinner gives no summary.
  	  // Phase 1 records the opponent and moves to 2, a phase in which the opponent is lastWinner
  	  // moves up by one, and any other phase returns to 0.
  	  if(playerOne.style != lastWinner & roundPhase != 2 & roundPhase != 5)
  	    {
  	    advanceState = false;
	    if(roundPhase == 1)
  	      {
  	      lastMoves[roundPhase - 1] = GameCanvas.rightIndex;
  	      roundPhase++;
  	      }
        else if(playerTwo.style == lastWinner)
          {
          roundPhase++;
          }
	    else
	      {
	      roundPhase = 0;
		  } 
  	    }
  	    
  	  if(countdown == 0 & playerOne.style != lastWinner)
        {
        advanceState = false;
		roundPhase = 0;
        screenState = 23;
        }

      if(playerOne.style == lastWinner)
		{
		playerOne.titleDefences++;
		}
  		
	  // For example, a roundScore of 35 shows 10, 35 and 45 and adds 45 to totalScore.
	  if(roundPhase != 0 & advanceState)
	    {	     
	    detail += GameStrings.gameText34 + 10 + "\n";
	    detail += GameStrings.gameText35 + roundScore + "\n";
	    detail += GameStrings.gameText36 + (roundScore + 10) + "\n";
	    detail += GameStrings.gameText37 + playerOne.titleDefences + "\n";

	    totalScore += roundScore + 10;
	    detail += GameStrings.gameText38 + totalScore;
	    
        if(roundPhase == 1)
          {
  	      lastMoves[roundPhase - 1] = GameCanvas.rightIndex;
  	      roundPhase++;  
	      }
	    else if(roundPhase == 2 | roundPhase == 5)
	      {
	      Fighter.difficulty++;
 		  lastWinner = playerOne.style;
  	      roundPhase = 0;
		  }
	    else
		  {
		  if(playerOne.style == lastWinner)
		    {
	        Fighter.difficulty++;
		    }
		   
		  roundPhase = 0;
		  }
		}

	  screenState = 16;
	  }
	else
	  {
      // A loss when the player is not lastWinner gives no summary, and in phases 1 to 3 the
      // opponent becomes lastWinner. A loss as lastWinner shows a final summary with the total and
      // hands lastWinner to the opponent.
      if(playerOne.style != lastWinner)
  	    {
  	    if(roundPhase == 1 | roundPhase == 2 | roundPhase == 3)
  	      {
  	      lastWinner = playerTwo.style;
  	      }
  	
  	    advanceState = false;
  	    }
      else
  	    {
  	    description = GameStrings.gameText31;
  	    detail += GameStrings.gameText39 + totalScore;
  	    
  	    lastWinner = playerTwo.style;
  	    }

	  roundPhase = 0;
      screenState = 23;
  	  }

  	// Both outcomes submit the total and save the full progress before the summary or
  	// dispatchState.
  	scoreScreen.submitScore(totalScore);
    saveProgress(false);
  	  
	gameScreen.removeCommand(pauseCommand);
	GameCanvas.needsRepaint = true;
        
    if(advanceState)
 	  {
      CreditsScreen summary = new CreditsScreen(description, detail, false);
      summary.addCommand(okCommand);
            
      summary.scrollOffset = 153;
	      
      display.setCurrent(summary);
      }  
    else dispatchState();
  	    
    }  	    
    

  /**
   * Clears the match progress and both fighter picks; lastWinner and titleDefences are kept.
   */
  public void clearRoundState()
    {
	 GameCanvas.leftIndex = -1;
	 GameCanvas.rightIndex = -1;
	 lastMoves[0] = -1;
	 lastMoves[1] = -1;
	 totalScore = 0;
	 Fighter.difficulty = 0;
	 roundPhase = 0;
     blinkPhase = false;
     extraRoundTicks = 0;
    }
    
   
   /**
    * True only if a store with exactly this name is listed. A null list, meaning no stores, or any
    * exception gives false.
    */
   public static boolean hasRecordStore(String name)
     {
	 try
	   {
	   if(RecordStore.listRecordStores() != null)
	     {
	     String[] list = RecordStore.listRecordStores();
	     for (int index = 0; index < list.length; index++)
	       {
	       if ((list[index]).equals(name))
			 {
			 return true;
			 }
		   }
		 return false;
	     }
	   else
	     {
		 return false;
	     }
	   }
	 catch(Exception ex)
	   {
	   return false;
	   }
     }   
   
     
    /**
     * Reads record 1 back field by field in saveProgress's order; both layouts are 14 bytes. A
     * shorter record throws partway through and is ignored, leaving the fields read so far
     * assigned.
     */
    public void loadProgress() 
      {
      try
        {
        RecordStore store = RecordStore.openRecordStore(GameStrings.progressStoreName, true);
        if(store != null)
          {
          // A newly created store has no record 1. Loading is then skipped and every field
          // stays unchanged.
          byte[] request = store.getNumRecords() == 0 ? null : store.getRecord(1 );
          if(request != null)
            {
            ByteArrayInputStream in = new ByteArrayInputStream(request);
            DataInputStream dis = new DataInputStream(in);
            
            GameCanvas.leftIndex = dis.readByte();
            roundPhase = dis.readByte();
            lastMoves[0] = dis.readByte();
            lastMoves[1] = dis.readByte();
            lastWinner = dis.readByte();
            totalScore = dis.readInt();
            Fighter.difficulty = dis.readByte();
			playerOne.titleDefences = dis.readByte();
			GameCanvas.optionIndices[0] = dis.readByte();
			GameCanvas.optionIndices[1] = dis.readByte();
			GameCanvas.optionIndices[2] = dis.readByte();
            scoreScreen.submitScore(totalScore);
            }
          store.closeRecordStore();
          }
        }
      catch(Exception e1)
        {
        }
     }


    /**
     * Writes one record, added when the store is empty and overwritten as record 1 afterwards.
     * With matchInput, progress is written as blank (phase 0, no moves, score 0, difficulty 0).
     * The lastWinner slot then holds lastWinner only in phase 4 when it is not the player's
     * fighter, and the current opponent otherwise. writeByte keeps the low 8 bits, so -1 reads
     * back as -1.
     */
    public void saveProgress(boolean matchInput)
      {
      try
        {
        RecordStore store = RecordStore.openRecordStore(GameStrings.progressStoreName, true);
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
   	    DataOutputStream dos = new DataOutputStream(bas);
    
        dos.writeByte(GameCanvas.leftIndex);
        if(matchInput)
          {
          dos.writeByte(0);
          dos.writeByte(-1);
          dos.writeByte(-1);
          
          if(roundPhase == 4 & lastWinner != GameCanvas.leftIndex)
            {
            dos.writeByte(lastWinner);
            }
          else
            {
            dos.writeByte(GameCanvas.rightIndex);
		    }
		     
          dos.writeInt(0);
          dos.writeByte(0);
          }
        else 
          {
          dos.writeByte(roundPhase);
          dos.writeByte(lastMoves[0]);
          dos.writeByte(lastMoves[1]);
		  dos.writeByte(lastWinner);
          dos.writeInt(totalScore);
          dos.writeByte(Fighter.difficulty);
	      }

		dos.writeByte(playerOne.titleDefences);
		dos.writeByte(GameCanvas.optionIndices[0]);
		dos.writeByte(GameCanvas.optionIndices[1]);
		dos.writeByte(GameCanvas.optionIndices[2]);
	    
		 byte[] result = bas.toByteArray();
                                    
         if(store.getNumRecords() == 0)
           {
           store.addRecord(result, 0, result.length);
           }
         else
           {
           store.setRecord(1, result, 0, result.length);
           }
                        
         store.closeRecordStore();
        }
      catch(Exception e1)
        {
        }
      }
    }
