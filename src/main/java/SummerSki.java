/*
 * MIDlet that shows the splash, then loops between the main menu, a ski game and the high-score
 * screen until stop is set, showing queued SMS text between menu visits. The constructor loads
 * options, sound and the text table and builds the menu and score screen; startApp then drives
 * everything on its own thread. receiveData fills smsMessages and showSmsForms drains it under the
 * same lock, with the volatile showing flag, cleared by commandAction, ending each wait.
 */
import com.siemens.mp.game.Light;
import com.siemens.mp.io.Connection;
import com.siemens.mp.io.ConnectionListener;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class SummerSki extends MIDlet implements CommandListener, ConnectionListener {
 /// Fields
 // Statics
 public static int gameruns;
 public static SummerSki instance;
 // States
 public static MainMenu menu;
 public static SkiCanvas game;
 // Text table
 public static String text[] = new String[31];
 // Other globals
 public boolean stop    = false;
 public boolean forceUpload = false;
 private Command okCommand;
 public volatile boolean showing;
 String []smsMessages;
 public static int sms_cached;

 protected void destroyApp( boolean unconditional )
  {
   Display.getDisplay( this ).setCurrent( null );
   notifyDestroyed();
  }
 protected void pauseApp()
  {
   notifyPaused();
  }
 public void commandAction( Command c, Displayable s )
  {
   // Clearing showing releases the wait loop in showSmsForms for the form whose Ok was pressed.
   showing = false;
  }
 public SummerSki()
  {
   Localization.init();
   System.out.println( GameAssets.loadOptions() );
   System.out.println( GameAssets.sound );
   System.out.println( GameAssets.vibrator );
   GameAssets.initSound();
   instance = this;
   // Most slots take consecutive string ids from 70 upward, but slot 6 uses id 5, slot 25 uses id
   // 11, ids 88 and 95 are skipped, and slot 30 holds a literal title.
   text[0] = Localization.get( 70 );
   text[1] = Localization.get( 71 );
   text[2] = Localization.get( 72 );
   text[3] = Localization.get( 73 );
   text[4] = Localization.get( 74 );
   text[5] = Localization.get( 75 );
   text[6] = Localization.get( 5 );
   text[7] = Localization.get( 76 );
   text[8] = Localization.get( 77 );
   text[9] = Localization.get( 78 );
   text[10] = Localization.get( 79 );
   text[11] = Localization.get( 80 );
   text[12] = Localization.get( 81 );
   text[13] = Localization.get( 82 );
   text[14] = Localization.get( 83 );
   text[15] = Localization.get( 84 );
   text[16] = Localization.get( 85 );
   text[17] = Localization.get( 86 );
   text[18] = Localization.get( 87 );
   text[19] = Localization.get( 89 );
   text[20] = Localization.get( 90 );
   text[21] = Localization.get( 91 );
   text[22] = Localization.get( 92 );
   text[23] = Localization.get( 93 );
   text[24] = Localization.get( 94 );
   text[25] = Localization.get( 11 );
   text[26] = Localization.get( 96 );
   text[27] = Localization.get( 97 );
   text[28] = Localization.get( 98 );
   text[29] = Localization.get( 99 );
   text[30] = "Summer Ski";
   // Setup highscore screen
   GameAssets.highscore = new ScoreScreen( instance, text, 120311861, appID );
   HighScoreStore.RMSData();

   menu     = new MainMenu ();
  }
 public synchronized void receiveData(byte[] data)
  {
   // At most 20 messages are held, matching the array size; further ones are dropped.
   if (sms_cached>19) {
    return;
   }
   StringBuffer a = new StringBuffer();
   for (int i=0;i<data.length;i++)
   {
    // Masking with 0xFF maps each byte to a char from 0 to 255, so byte -23 becomes 233 rather
    // than a sign-extended value.
    a.append((char)(data[i] & 0xFF));
   }
   smsMessages[sms_cached] = a.toString();
   sms_cached++;
  }

 protected void showSmsForms()
  {
    okCommand = new Command("Ok",Command.OK,1);
   // Messages are taken from the end, so the newest is shown first; only the decrement and read
   // are locked, so receiveData is not blocked while a form waits.
   while (sms_cached>0) {
    Form smsForm = new Form("SMS form");
    synchronized (this) {
     sms_cached--;
     smsForm.append(smsMessages[sms_cached]);
    }
    smsForm.addCommand(okCommand);
    smsForm.setCommandListener(this);
    showing = true;

    Display.getDisplay( instance ).setCurrent( null );
    Display.getDisplay( this ).setCurrent( smsForm );
    // Wait until the user confirms the message
    while( showing )
    {
     try{ Thread.sleep(50); }catch( Exception e ){ ; }
    }
    smsForm = null;
   }
   okCommand = null;
  }
 protected void startApp()
  {

   Light.setLightOn();
   SplashScreen ss = new SplashScreen();
   Display.getDisplay( instance ).setCurrent( null );
   Display.getDisplay( this ).setCurrent( ss );
   // run blocks this thread for the whole splash before the game canvas is built.
   ss.run();
   ss.doSplash();
   ss = null;
   System.gc();

   game     = new SkiCanvas ();

   sms_cached=0;
   smsMessages = new String[20];
   registerListener();
   
   try { Thread.sleep( 100 ); } catch( Exception e ) { ; }
   menu.reset ();
   while(!stop)
   {
    System.out.println(" ");
    GameAssets.freeMem("menu.");
    // Pending SMS forms are shown before each menu visit, so messages wait until the user is back
    // at the menu.
    if (sms_cached!=0) showSmsForms();
    int status;

    Display.getDisplay( SummerSki.instance ).setCurrent( null );
    Display.getDisplay( SummerSki.instance ).setCurrent( menu );

    // Run the menu
    status = menu.run();

    // Start a game
    if( status == 0 )
    {
     // Reached for status 0; status 1 shows the scores and any other value just returns to the
     // menu on the next pass.
     GameAssets.freeMem("menu stop");
     if( !stop )
     {
      game.initialized = false;
      GameAssets.freeMem("reset");
      game.reset ();
      GameAssets.freeMem("reset after");
      Display.getDisplay( SummerSki.instance ).setCurrent( null );
      Display.getDisplay( SummerSki.instance ).setCurrent( game );
      game.run ();
      GameAssets.freeMem("game dead");
      game.dealloc ();
      GameAssets.freeMem("after game dealloc");
      // Scores are entered and shown only when the game set highscorevisible.
      if ( game.highscorevisible ) 
      {
       GameAssets.highscore.enterScore( game.score );
       GameAssets.highscore.displayScores();
      }
     }
    }
    else if( status == 1 ) GameAssets.highscore.displayScores();
   }
   // After stop, the completion screen appears only in the full version, on a first run or after a
   // completed game; options are then saved and the app destroyed.
   if (GameAssets.fullversion)
    if (HighScoreStore.firstRun || (game.completed))
     menu.completedScreen();
   System.out.println(GameAssets.saveOptions());
   destroyApp( true );
   Light.setLightOff();
  }
 
 public static final String appID = "120311861";
 private static Connection smsConnection;
 public static void registerListener(){
    // The null check makes registration happen once; killListener clears it so the next call opens
    // a new connection.
    if (smsConnection == null){
        smsConnection = new Connection( "SMS:0815:" + appID );
        smsConnection.setListener( instance );
    }
 }
 public static void killListener()
 {
   smsConnection.setListener( null );
   smsConnection = null;
 }
 
}
