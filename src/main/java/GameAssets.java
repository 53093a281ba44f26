/*
 * Holds the game's shared assets and settings in static fields and loads them. initSound copies
 * each MIDI resource to a writable file and creates a Player for it, then composes the jingles
 * that play starts by sound id when the sound flag is on. initImages loads each named sprite
 * through loadImage into the array that getSprite reads. loadOptions and saveOptions keep the
 * sound and vibrator flags in a record store. initSound must run before play has any jingle to
 * start, and initImages must run before getSprite.
 */
import com.siemens.mp.game.Melody;
import com.siemens.mp.game.MelodyComposer;
import com.siemens.mp.media.Manager;
import com.siemens.mp.media.Player;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Every member is static, so the class keeps no per-instance state and is used without being
 * constructed.
 */
public class GameAssets {
   

	public static boolean fullversion = true;
	public static ScoreScreen highscore = null;
	/**
	 * Built by initSound with a single localized text item and null until then.
	 */
	public static Form pleasewait = null;
	
	public static int screenWidth = 96;
	public static int screenHeight = 65;
	
	public static int WindowSizeWidth = 101;
	public static int WindowSizeHeight = 80;

	public static InputStream is = null;
	
	/**
	 * Both flags are written by saveOptions and restored by loadOptions. play checks sound before
	 * starting any jingle. Both stay on when no options record exists.
	 */
	static public boolean vibrator = true;
	static public boolean sound = true;
	
	/**
	 * Each jingle keeps its composer and the Melody it produced. All of them stay null until
	 * initSound builds them, and play starts the Melody that matches its sound id.
	 */
	public static MelodyComposer coinPickupJingleComposer = null;
	public static Melody coinPickupJingle = null;	
	
	public static MelodyComposer goCount1JingleComposer = null;
	public static Melody goCount1Jingle = null;
	
	public static MelodyComposer goCount2JingleComposer = null;
	public static Melody goCount2Jingle = null;
	
	public static MelodyComposer endLevelJingleComposer = null;
	public static Melody endLevelJingle = null;
	
	public static MelodyComposer gameOverJingleComposer = null;
	public static Melody gameOverJingle = null;

	public static MelodyComposer powerupJingleComposer = null;
	public static Melody powerupJingle = null;

	public static MelodyComposer introJingleComposer = null;
	public static Melody introJingle = null;

	/**
	 * Sound ids passed to play. Values 0 to 8 also index soundFileNames and soundPlayers in the
	 * same order, so coinup.mid is SOUND_COIN and powerup.mid is SOUND_POWERUP. SOUND_GAMEOVER (9)
	 * has no file entry.
	 */
	public static int SOUND_COIN = 0;
	public static int SOUND_GO1 = 1;
	public static int SOUND_GO2 = 2;
	public static int SOUND_DAMAGE = 3;
	public static int SOUND_ENDLEVEL = 4;
	public static int SOUND_ENGINE = 5;
	public static int SOUND_EXPLOSION = 6;
	public static int SOUND_INTRO = 7;
	public static int SOUND_POWERUP = 8;
	public static int SOUND_GAMEOVER = 9;
	
	/**
	 * play stops and clears this before anything else, so at most one player is tracked at a time.
	 */
	static public Player curplayer = null;

	

	private static String soundFileNames[] = {
		"coinup.mid",
		"countdown1.mid",
		"countdown2.mid",
		"damage.mid",
		"endtune.mid",
		"engine1.mid",
		"explosion.mid", 
		"intro.mid",
		"powerup.mid",
	};
	
	/**
	 * One player per sound file at the same index. An entry stays null if its load in initSound
	 * throws before the player is created.
	 */
	private static Player soundPlayers[] = new Player[soundFileNames.length];

		
	/**
	 * Sprite file stems indexed by sprite number, as the trailing comments show. initImages skips
	 * the empty entries at 0 and 1, so getSprite returns null for them.
	 */
	private static String imageNames[] =
	{ 
		""									,		//0
		""									,		//1
		"flag0"								,		//2
		"flag1"								,		//3
		"goal1"								,		//4
		"goal2"								,		//5
		"goal3"								,		//6
		"goal4"								,		//7
		"start1"							,		//8
		"start2"							,		//9
		"start3"							,		//10
		"start4"							,		//11
		"start5"							,		//12
		"coin11"							,		//13
		"powerup.0.1.1"						,		//14
		"jump1"								,		//15	
		"rock0"								,		//16	
		"rock1"								,		//17
		"rock2"								,		//18
		"rubble0"							,		//19
		"rubble1"							,		//20
		"rubble2"							,		//21
		"island0"							,		//22
		"island1"							,		//23
		"barrel"							,		//24
		"log0"								,		//25
		"log1"								,		//26
		"log2"								,		//27
		"shark"								,		//28
		"reef0"								,		//29
		"reef1"								,		//30
	};
	/**
	 * Filled by initImages. Before that it is null, and getSprite would throw a
	 * NullPointerException.
	 */
	private static Image sprites[] = null;        // images 
	

	/**
	 * Requests one garbage collection, since the loop runs once. The description argument is not
	 * used.
	 */
	public static void freeMem(String description)
	{

		for (int i=0; i<1; i++)
			Runtime.getRuntime().gc();
	}



	/**
	 * Stops and forgets the current player, then, when sound is on, plays the composed Melody
	 * matching val. Ids 3, 5 and 6 (damage, engine, explosion) match no branch and play nothing
	 * here. If initSound has not built a melody, the call throws a NullPointerException, which the
	 * catch prints instead of passing on.
	 */
	public static void play(int val)
	{
		if (curplayer != null )
		{
			// A failing stop is ignored so that the reference is still cleared below.
			try {
				curplayer.stop();
			}catch (Exception e)
			{
				
			}
			curplayer = null;
		}
		System.out.println(sound);
		
		if (!sound)
			return;
		try
		{
			// The checks are separate ifs, but the ids are distinct, so one value reaches at most
			// one play call.
			if (val == SOUND_INTRO)
				introJingle.play();
		
			if (val == SOUND_COIN)
				coinPickupJingle.play();
			
			if (val == SOUND_GO1)
				goCount1Jingle.play();		
			
			if (val == SOUND_GO2)
				goCount2Jingle.play();		

			if (val == SOUND_ENDLEVEL)
				endLevelJingle.play();
			
			if (val == SOUND_GAMEOVER)
				gameOverJingle.play();

			if (val == SOUND_POWERUP)
				powerupJingle.play();

			
			if (curplayer == null)
				return;
				
			curplayer.start();
		}catch (Exception e)
		{ System.out.println(e);
		}
	}
	public static void initSound()
	{
		pleasewait = new Form("Summer Ski");
		pleasewait.append(Localization.get(80));

		
		for (int i=0; i<soundFileNames.length; i++)
		{
			try
			{
				System.out.println("..............");
				//Create an input connection to get the resource we want to play
				String szFullResName = "resource://sound/"+soundFileNames[i];
				InputConnection fileConnection=(InputConnection)
				Connector.open(szFullResName);
				//Get an input stream for the connection
				InputStream fileInputStream=fileConnection.openInputStream();
				int flen = fileInputStream.available();
				// A stream may report no bytes available; the copy then takes 512 at a time.
				int bufsize = flen > 0 ? Math.min(flen, 512) : 512;
				//Open an output connection to write it somewhere to be able to play it
				String szWritableRes="file://"+ szFullResName.substring(szFullResName.lastIndexOf('/')+1);
				
				StreamConnection writable = (StreamConnection) Connector.open (szWritableRes);
				OutputStream writerStream=writable.openOutputStream();
				byte [] buffer=new byte[bufsize];
				int len = 0; //Transfer the bytes
				// Each read takes at most bufsize bytes, and only the len bytes actually read are
				// written. A return of -1 at end of stream ends the loop.
				while ((len= fileInputStream.read(buffer))>0)
				{
					writerStream.write(buffer, 0, len);
				}
				//Close all the connections
				fileInputStream.close();
				// The streams are closed before their connections, and only after the whole copy,
				// so the Player below reads a complete file.
				writerStream.close();
				fileConnection.close();
				writable.close();
				//Create the player from the writable resource previously stored
				soundPlayers[i]=Manager.createPlayer(szWritableRes);
				// A loop count of 1 plays the sound once per start.
				soundPlayers[i].setLoopCount(1);
			}
			catch (Exception e)
			{
				System.out.println("load: " + e);
			}
		}
	
		// All the melodies share one try. If a step throws, the jingles after it are not built and
		// the exception is dropped silently.
		try
		{
			
			coinPickupJingleComposer = new MelodyComposer();
			
			// Each jingle is set to 120 beats per minute and then built from appendNote pairs in
			// playing order. getMelody turns the composer's notes into the Melody that play uses.
			coinPickupJingleComposer.setBPM (120);

			coinPickupJingleComposer.appendNote (36,4);
			coinPickupJingleComposer.appendNote (24,4);
			
			coinPickupJingle = coinPickupJingleComposer.getMelody();
			
			goCount1JingleComposer = new MelodyComposer();
			goCount1JingleComposer.setBPM (120);

			goCount1JingleComposer.appendNote (17,3);
			goCount1JingleComposer.appendNote (58,4);

			goCount1Jingle = goCount1JingleComposer.getMelody();

			goCount2JingleComposer = new MelodyComposer();
			goCount2JingleComposer.setBPM (120);

			goCount2JingleComposer.appendNote (29,2);
			goCount2JingleComposer.appendNote (58,4);

			goCount2Jingle = goCount2JingleComposer.getMelody();

			
			endLevelJingleComposer = new MelodyComposer();
			endLevelJingleComposer.setBPM (120);

		
			endLevelJingleComposer.appendNote (26,4);
			endLevelJingleComposer.appendNote (38,4);
			endLevelJingleComposer.appendNote (58,4);
			endLevelJingleComposer.appendNote (38,4);
			endLevelJingleComposer.appendNote (58,4);
			endLevelJingleComposer.appendNote (38,4);
			endLevelJingleComposer.appendNote (58,4);			
			endLevelJingleComposer.appendNote (36,4);
			endLevelJingleComposer.appendNote (40,4);
			endLevelJingleComposer.appendNote (36,4);
			endLevelJingleComposer.appendNote (33,3);
			endLevelJingleComposer.appendNote (38,4);

			endLevelJingle = endLevelJingleComposer.getMelody();
			
			
			gameOverJingleComposer = new MelodyComposer();
			gameOverJingleComposer.setBPM (120);

			gameOverJingleComposer.appendNote (19,4);
			gameOverJingleComposer.appendNote (58,4);
			gameOverJingleComposer.appendNote (19,4);
			
			gameOverJingleComposer.appendNote (26,4);
			gameOverJingleComposer.appendNote (58,4);
			gameOverJingleComposer.appendNote (26,4);
			gameOverJingleComposer.appendNote (58,4);
			
			gameOverJingleComposer.appendNote (26,4);
			gameOverJingleComposer.appendNote (25,4);
			gameOverJingleComposer.appendNote (26,4);
			gameOverJingleComposer.appendNote (27,3);
			gameOverJingleComposer.appendNote (26,3);
			gameOverJingleComposer.appendNote (58,3);
			
			
			gameOverJingleComposer.appendNote (21,3);
			gameOverJingleComposer.appendNote (58,4);
			
			gameOverJingleComposer.appendNote (22,3);
			gameOverJingleComposer.appendNote (58,4);
			
			gameOverJingleComposer.appendNote (18,3);
			gameOverJingleComposer.appendNote (19,4);
			
			
			
			
			gameOverJingle = gameOverJingleComposer.getMelody();

			powerupJingleComposer = new MelodyComposer();
			powerupJingleComposer.setBPM (120);

			powerupJingleComposer.appendNote (27,4);
			powerupJingleComposer.appendNote (31,4);
			powerupJingleComposer.appendNote (34,4);
			powerupJingleComposer.appendNote (38,4);
			powerupJingleComposer.appendNote (39,4);
			powerupJingleComposer.appendNote (29,2);
			powerupJingleComposer.appendNote (58,4);
			
			powerupJingle = powerupJingleComposer.getMelody();
			
			
			
			introJingleComposer = new MelodyComposer();
			introJingleComposer.setBPM (120);

			introJingleComposer.appendNote(26,3);
			introJingleComposer.appendNote(26,4);
			introJingleComposer.appendNote(58,4);
			introJingleComposer.appendNote(26,3);
			introJingleComposer.appendNote(24,4);
			introJingleComposer.appendNote(26,3);
			introJingleComposer.appendNote(58,4);
			introJingleComposer.appendNote(26,4);

			introJingleComposer.appendNote(58,4);
			introJingleComposer.appendNote(26,3);
			introJingleComposer.appendNote(26,4);
			introJingleComposer.appendNote(24,4);
			introJingleComposer.appendNote(26,3);
			introJingleComposer.appendNote(26,4);
			introJingleComposer.appendNote(58,4);
			introJingleComposer.appendNote(25,3);
			
			
			
			introJingleComposer.appendNote(25,4);
			introJingleComposer.appendNote(58,4);
			introJingleComposer.appendNote(24,3);
			introJingleComposer.appendNote(24,4);
			introJingleComposer.appendNote(58,4);
			introJingleComposer.appendNote(29,3);

			introJingleComposer.appendNote(29,4);
			introJingleComposer.appendNote(58,4);
			introJingleComposer.appendNote(24,3);
			introJingleComposer.appendNote(24,4);
			introJingleComposer.appendNote(58,4);
			introJingleComposer.appendNote(24,3);

			introJingleComposer.appendNote(22,4);
			introJingleComposer.appendNote(24,3);
			introJingleComposer.appendNote(58,4);
			introJingleComposer.appendNote(24,4);
			introJingleComposer.appendNote(58,4);
			introJingleComposer.appendNote(24,3);

			introJingleComposer.appendNote(24,4);
			introJingleComposer.appendNote(22,4);
			introJingleComposer.appendNote(24,3);
			introJingleComposer.appendNote(24,4);
			introJingleComposer.appendNote(58,4);
			introJingleComposer.appendNote(23,3);

			introJingleComposer.appendNote(23,4);
			introJingleComposer.appendNote(58,4);
			introJingleComposer.appendNote(22,3);
			introJingleComposer.appendNote(22,4);
			introJingleComposer.appendNote(58,4);
			introJingleComposer.appendNote(27,3);

			introJingleComposer.appendNote(29,3);
			introJingleComposer.appendNote(58,4);
			
			
			introJingle = introJingleComposer.getMelody();
							
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Allocates one slot per name and loads each non-empty name as a .kspr file. For example,
	 * index 2, flag0, is read from /data/game_flag0.kspr. A failed load leaves its slot null
	 * because loadImage returns null.
	 */
	public static void initImages()
	{
		sprites = new Image[imageNames.length];
		for ( int i = 0; i < imageNames.length; i++ )
		{
			String imagefileName = imageNames[i];
			
			if ( !imagefileName.equals("") )
			{
					sprites[i] = loadImage("game_"+imagefileName+".kspr");
			}
		}
	}


	
	/**
	 * Names ending in .kspr are read as a raw image with one byte per pixel from /data. Any other
	 * name goes to Image.createImage from the same folder. Any exception is printed with the name,
	 * and the method returns null.
	 */
	public static Image loadImage(String name) {
		Image img = null;
		try {
			
			byte[] rgbData = null;
			
			if (name.endsWith(".kspr"))
			{
			
				// The lookup goes through the String class, but the leading slash makes /data/ an
				// absolute path, so the class's package does not matter.
				DataInputStream dis =
				    new DataInputStream(name.getClass().getResourceAsStream("/data/"+name));
	  
				// The first three bytes are skipped without being checked.
				dis.readByte();
				dis.readByte();
				dis.readByte();
					
				// Width and height are big-endian 16-bit values. For example, bytes 0x00 and 0x60
				// give 0*256 + 96 = 96.
				int width = dis.read()<<8;
				width += dis.read();
				
				int height = dis.read()<<8;
				height += dis.read();
	
				// One byte per pixel, so a 96 by 65 image needs 6240 bytes. readFully throws an
				// EOFException if the file is shorter, which ends in the catch.
				rgbData = new byte[width * height];
				
				dis.readFully(rgbData);
				
				img = com.siemens.mp.ui.Image.createRGBImage(rgbData, width, height, 5);

				// The buffer and stream references are dropped before System.gc, so their memory
				// can be reclaimed as soon as the image exists.
				rgbData = null;
				
				dis.close();
				dis = null;
				
				System.gc();
			}
			else
				img = Image.createImage("/data/"+name);
			
		} catch (Exception e) {
			System.out.println(e + " " + name);
			return null;
		}
		return img;
	}

	
	/**
	 * Returns the sprite loaded at index n, or null for an empty name or a failed load. An n
	 * outside 0 to 30 throws ArrayIndexOutOfBoundsException.
	 */
	public static Image getSprite(int n)
	{
		return sprites[n];
	}



	/**
	 * Reads record 1 of the store as two bytes, {sound, vibrator}; 1 means on and any other value
	 * means off. A new, empty store is closed again and it returns false; both flags keep their
	 * current values.
	 */
	public static boolean loadOptions() 
	{
	   try 
	   {
	      // Opening with true creates the store if it is absent, so a first run reaches the empty
	      // case.
	      RecordStore record = RecordStore.openRecordStore("Summer Ski Options", true);
	      int numrec = record.getNumRecords();
	      if (numrec == 0)
	      {
	         record.closeRecordStore();
	         return false;
	      }
	      
	      byte[] data = new byte[2];

	      // getRecord throws ArrayIndexOutOfBoundsException if record 1 is longer than the
	      // two-byte buffer. The catch then returns false before either flag changes.
	      record.getRecord(1, data, 0);   // 1-based recordid
	      
	      sound = data[0] == 1;
	      vibrator = data[1] == 1;
	      
	      System.out.println(data[0]);
	      System.out.println(data[1]);
	      
	      record.closeRecordStore();
	   } 
	   catch (Exception e) 
	   {
	      return false;
	   }

	   return true;
	}
	
	/**
	 * Writes the two flags as one record in the {sound, vibrator} layout that loadOptions reads,
	 * with 1 for on and 0 for off. Returns false if any store call throws.
	 */
	public static boolean saveOptions()
	{
	   try 
	   {
	      RecordStore record = RecordStore.openRecordStore("Summer Ski Options", true);

	      byte[] data = new byte[2];

	      data[0] = (byte)(sound?1:0);
	      data[1] = (byte)(vibrator ? 1 : 0);

	      // When one record exists, record 1 is overwritten. In a fresh store addRecord creates it
	      // instead, and the first record added gets id 1, which is the id loadOptions reads.
	      if (record.getNumRecords() == 1)
	        record.setRecord(1, data, 0, data.length);
	      else
	        record.addRecord(data, 0, data.length);
	  
	      record.closeRecordStore();
	   } 
	   catch (Exception e) 
	   {
	      return false;
	   }

	   return true;
	}


	

	
	// sine table by degree, scaled to 255
	static public int[] sineTable = {
		0, 4, 8, 13, 17, 22, 26, 31, 35, 39,
		44, 48, 53, 57, 61, 65, 70, 74, 78, 83,
		87, 91, 95, 99, 103, 107, 111, 115, 119, 123,
		127, 131, 135, 138, 142, 146, 149, 153, 156, 160,
		163, 167, 170, 173, 177, 180, 183, 186, 189, 192,
		195, 198, 200, 203, 206, 208, 211, 213, 216, 218,
		220, 223, 225, 227, 229, 231, 232, 234, 236, 238,
		239, 241, 242, 243, 245, 246, 247, 248, 249, 250,
		251, 251, 252, 253, 253, 254, 254, 254, 254, 254,
		255, 254, 254, 254, 254, 254, 253, 253, 252, 251,
		251, 250, 249, 248, 247, 246, 245, 243, 242, 241,
		239, 238, 236, 234, 232, 231, 229, 227, 225, 223,
		220, 218, 216, 213, 211, 208, 206, 203, 200, 198,
		195, 192, 189, 186, 183, 180, 177, 173, 170, 167,
		163, 160, 156, 153, 149, 146, 142, 138, 135, 131,
		127, 123, 119, 115, 111, 107, 103, 99, 95, 91,
		87, 83, 78, 74, 70, 65, 61, 57, 53, 48,
		44, 39, 35, 31, 26, 22, 17, 13, 8, 4,
		0, -4, -8, -13, -17, -22, -26, -31, -35, -39,
		-44, -48, -53, -57, -61, -65, -70, -74, -78, -83,
		-87, -91, -95, -99, -103, -107, -111, -115, -119, -123,
		-127, -131, -135, -138, -142, -146, -149, -153, -156, -160,
		-163, -167, -170, -173, -177, -180, -183, -186, -189, -192,
		-195, -198, -200, -203, -206, -208, -211, -213, -216, -218,
		-220, -223, -225, -227, -229, -231, -232, -234, -236, -238,
		-239, -241, -242, -243, -245, -246, -247, -248, -249, -250,
		-251, -251, -252, -253, -253, -254, -254, -254, -254, -254,
		-255, -254, -254, -254, -254, -254, -253, -253, -252, -251,
		-251, -250, -249, -248, -247, -246, -245, -243, -242, -241,
		-239, -238, -236, -234, -232, -231, -229, -227, -225, -223,
		-220, -218, -216, -213, -211, -208, -206, -203, -200, -198,
		-195, -192, -189, -186, -183, -180, -177, -173, -170, -167,
		-163, -160, -156, -153, -149, -146, -142, -138, -135, -131,
		-127, -123, -119, -115, -111, -107, -103, -99, -95, -91,
		-87, -83, -78, -74, -70, -65, -61, -57, -53, -48,
		-44, -39, -35, -31, -26, -22, -17, -13, -8, -4,
	};
	
	

	

		
}
