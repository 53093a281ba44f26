/*
 * Runs a side-scrolling jetski race on a GameCanvas. run() is the loop: each pass sleeps 50 ms,
 * advances the countdown, race and race-ending states, moves the level's elements and the player,
 * and requests a repaint. paint() and repaintOffscreen() draw the water colour, the level elements
 * and a LayerManager that holds the HUD, the jetski and the effects. Key callbacks only record
 * state (keysDown, pause, trick arrows) for the loop to read, and commandAction drives an in-game
 * menu whose open time is added back to the timers on resume. reset(), which loads the first level
 * through nextLevel(), has to run before run(), because the loop reads level on every pass.
 */
import com.siemens.mp.color_game.GameCanvas;
import com.siemens.mp.color_game.LayerManager;
import com.siemens.mp.color_game.Sprite;
import com.siemens.mp.color_game.TiledLayer;
import com.siemens.mp.game.Vibrator;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class SkiCanvas extends GameCanvas implements CommandListener {

	/**
	 * Set on the first pass of run() that updates the game; until then repaintOffscreen() draws
	 * nothing, so no frame appears with unplaced sprites.
	 */
	public boolean initialized = false;
	private Sprite spareSprite;
	
	private WaterBackground background;
	/**
	 * Speed lost per frame while the craft coasts to a halt after health drops below zero. It is
	 * speed/64 + 1, so from the top speed of 512 it is 9 and the stop takes 57 frames.
	 */
	private int fadeStep;
	private boolean showingBanner = false;
	private boolean exitRequested = false;
	/**
	 * True only when nextLevel() runs out of levels, that is after the last level's race ends.
	 */
	public boolean completed = false;
	
    // Sprite types for looking up collision behavior
	public static int TYPE_ROCK = 16;
	/**
	 * Type codes are compared with the bytes in elementTypes. Rock, barrel, shark, both flags and
	 * both islands all count as obstacles in updateElements().
	 */
	public static int TYPE_COIN = 13;
	public static int TYPE_POWERUP = 14;
	public static int TYPE_JUMP = 15;	
	public static int TYPE_BARREL = 24;	
	public static int TYPE_SHARK = 28;
	
	/**
	 * Milliseconds a collected powerup stays active; run() clears it once the time since
	 * powerupStartTime exceeds this.
	 */
	public static int POWERUP_RUNTIME = 10000;
	
	public static int DAMAGE_BLINK_RUNTIME = 100;
	
	public static int TYPE_FLAG0 = 2;
	public static int TYPE_FLAG1 = 3;
	public static int TYPE_LOG2 = 27;	
	

	/**
	 * Values of gameState. run() also uses -1, which ends its loop at the end of the current pass.
	 */
	public static int STATE_GETREADY = 1;
	public static int STATE_GAME = 2;
	public static int STATE_PAUSE = 3;
	public static int STATE_RACEENDING = 4;
	public static int STATE_EFFECT1 = 5;
	public static int STATE_SPLASH = 6;
	
	private int gameState;
	
	/**
	 * Start of the countdown. keyPressed and commandAction add the pause or menu duration to it,
	 * so the countdown does not jump ahead after a break.
	 */
	private long stateStartTime;

	private LevelLoader level;
	
	private Sprite jetski;
	/**
	 * Indexed by powerupType 0 to 2 and drawn in the corner while powerupType is not -1.
	 */
	private Image powerupImages[]= new Image[3];
	private Image damageImage;
	private Sprite extraSprite;
	
	/**
	 * Health bar of 14 cells; setDamage() puts tile i+1 into lit cells and tile 0 into lost ones.
	 */
	private TiledLayer damageIndicator;
	
	/**
	 * One invisible probe per element layer, placed where the jetski is in that layer's scrolled
	 * coordinates, so each element is tested only against the probe of its own layer.
	 */
	private Sprite collisionSprites[];
	private Sprite smoke;
	private int spareCounter;
	
	private long gameOverStartTime;
	
	// Jump mechanics
    private boolean airborne=false;
    /**
     * Frames since leaving a jump ramp. The craft lands once this passes 40, and it does not
     * advance while a trick plays.
     */
    private int airTime;
    private int jumpHeight;
    /**
     * Frame of arrowSprite and the key the player must press: 0 up, 1 right, 2 down, 3 left.
     */
    private int arrowDirection;
    private int arrowPresses;
    
    private Sprite arrowSprite;
    
	public static int TYPE_ISLAND1 = 22;
	public static int TYPE_ISLAND2 = 23;	

	private boolean powerupActive = false;
	private int powerupType;
	
	private long powerupStartTime;
	
	/**
	 * Health in 1/256 units: 14*256 is full, and the game is over once it goes below zero.
	 */
	private int health = (14*256);
	
	/**
	 * Points earned; score trails it by one per frame so the HUD counts up.
	 */
	private int points;
	
	private boolean hitThisFrame=false;
	private long hitStartTime;
	private int blinkPhase;
	
	private int inputLocked; 
	
	/**
	 * Player position in whole pixels: scrollX is the screen x taken from lateralSpeed, and
	 * scrollY is the 0 to 100 vertical position taken from lateralPosition.
	 */
	private int scrollX;
	private int scrollY;
	
	private boolean vibrating = false;
	
	private Random random = new Random ();
	
	private int levelNumber;
	
	public long starttime = System.currentTimeMillis();
	public  int fps;
	
	private int frameCount;
	
	private int keyRight = Canvas.RIGHT;
	private int keyLeft = Canvas.LEFT;
	private int keyUp = Canvas.UP;
	private int keyDown = Canvas.DOWN;
	
	/**
	 * Held state per game action; the ten slots cover UP, LEFT, RIGHT, DOWN and FIRE, and the key
	 * handlers skip codes of 10 and above.
	 */
	private boolean keysDown[] = new boolean[10];

	// Sprites fuer die Anzeige
	private Sprite coinIcon;

	/**
	 * Four HUD digits, left aligned; frame 10 is blank.
	 */
	private Sprite scoreDigits[];
	
	private Sprite splashSprite;
	
	private Sprite countdownSprites[];
	/**
	 * Next countdown second whose sound has not yet played, so each sound plays once instead of on
	 * every frame of that second.
	 */
	private int countdownSoundIndex; 
	
	private boolean finished = false;
	
	/**
	 * Score shown on the HUD, counting up toward points. After the loop, checkHighscore() sets it
	 * to points and it is compared with the stored high score.
	 */
	public int score;
	private int spareValue;
	
	private LayerManager layers;
	
	private List menuList;
	
	private boolean paused = false;
	
	private boolean gameOverShown = false;
	
    private Sprite explosionSprite;
    /**
     * Explosion position at impact: element x plus the layer offset at that moment
     * (explosionOffset), kept with 16 fraction bits so repaintOffscreen() can follow the layer as
     * it scrolls on.
     */
    private int explosionX;
    private int explosionLayer;	
    private int explosionOffset;	
	
	private long spareTime;
	
	private Image spareImageA;
	private Image spareImageB;
	
	private int elementCount;
	
	/**
	 * Parallel per-element arrays taken from the level's element holder and cached for the
	 * per-frame loop; entry i of each describes element i.
	 */
	private byte elementLayers[];
	private byte elementTypes[];
	private int elementX[];
	private int layerPositions[];
	private byte elementWidths[];
	private Sprite elementSprites[];
	private GameLayers elementHolder;
	
    private int jetskiWidth;
    private int jetskiHeight;

    private boolean menuOpen;
    private long menuOpenTime;

    private long pauseStartTime;

    /**
     * Added to speed on each racing frame; resetLevel() sets it to zero.
     */
    private int acceleration;
    private int speed;
    /**
     * 128 while powerup 0 is active; it is added to every move of the world and the player.
     */
    private int speedBoost;

    /**
     * Horizontal position in 1/256 pixels, clamped by steering to the range 0 to 24*256.
     */
    private int lateralSpeed;
    /**
     * Vertical position in 1/256 pixels, clamped to the range 0 to 100*256.
     */
    private int lateralPosition;	

    private boolean explosionActive;
    private long explosionStartTime;
    /**
     * Set right after nextLevel() inside run(), so the rest of that pass does not move the player
     * and world from freshly reset state; cleared at the top of the next pass.
     */
    private boolean levelChanging = false;

    // Farben der Hintergruende
	private int backgroundColors[] = new int[]{0x4FC5E9, 0x4FC5E9, 0x91895A};

	/**
	 * While set, the jetski shows trick frames 4 and up, and airTime stops advancing.
	 */
	private boolean trickActive; 
	private int trickFrame;

	private Form highscoreForm;
	public boolean highscorevisible;
	
	/**
	 * Copies points straight into score, so the final total does not depend on how far the HUD
	 * counter had got, then clears exitRequested.
	 */
	public void checkHighscore() {

		score = points;

		exitRequested = false;
	}
	
	/**
	 * Builds every sprite once and appends it to the LayerManager. The first layer appended is
	 * drawn on top, so the countdown, health bar, arrows and score cover the splash, explosion,
	 * jetski and smoke.
	 */
	public SkiCanvas () {
		super (true);
		
		GameAssets.initImages();
		
		background = new WaterBackground();
		background.setTheme(0);
		
		layers = new LayerManager();
		
		layers.setViewWindow(0,0,GameAssets.WindowSizeWidth,GameAssets.WindowSizeHeight);
		
		countdownSprites = new Sprite[4];
		
		for (int i=0;i<4;i++) {
			countdownSprites[i] = new Sprite (GameAssets.loadImage("go" + i + ".kspr"));
			// Centres each countdown image in a 75-pixel span that starts at x 13; a 35-pixel
			// image lands at (75-35)/2+13 = 33.
			countdownSprites[i].setPosition((75-countdownSprites[i].getWidth())/2+13,24);
			countdownSprites[i].setVisible(true);
			layers.append(countdownSprites[i]);
		}
		
		for (int i=0;i<3;i++)
			powerupImages[i] =  GameAssets.loadImage("powerup" + i + ".kspr");
		
		damageImage =  GameAssets.loadImage("game_damage.kspr");
		
		
		Image damageIndicatorImage =  GameAssets.loadImage("game_damage_indikator.kspr");
		damageIndicator = new TiledLayer(14,1,damageIndicatorImage,4,10);
		
		damageIndicator.setPosition(damageImage.getWidth()+1,GameAssets.WindowSizeHeight-damageImage.getHeight());
		damageIndicator.setVisible(true);
		layers.append(damageIndicator);
		
		arrowSprite = new Sprite (GameAssets.loadImage("arrows.kspr"),18,18);
		arrowSprite.setPosition(83,0);
		arrowSprite.setVisible(false);

		layers.append(arrowSprite);

		coinIcon = new Sprite (GameAssets.loadImage("coin.kspr"),7,7);
		coinIcon.setPosition(0,0);
		coinIcon.setVisible(true);
		layers.append(coinIcon);

		scoreDigits = new Sprite[4];
		for (int i=0;i<4;i++) {
			scoreDigits[i] = new Sprite (GameAssets.loadImage("scorefont.kspr"),10,10);
			// Digits sit 8 pixels apart, at x 8, 16, 24 and 32, to the right of the coin icon.
			scoreDigits[i].setPosition(8+7*i+i,0);
			scoreDigits[i].setVisible(true);
			scoreDigits[i].setFrame(9);
			
			layers.append(scoreDigits[i]);
		}
		
		background.addForeground(layers);
		
		splashSprite = new Sprite (GameAssets.loadImage("jetski_splash.kspr"),32,20);
		splashSprite.setVisible(true);

		layers.append(splashSprite);

	    explosionSprite = new Sprite(GameAssets.loadImage("explosion.kspr"),33,20);
	    explosionSprite.setVisible(false);
	    layers.append(explosionSprite);

	    // Item order matters: commandAction treats index 0 as resume, 1 as instructions, 2 as
	    // options and 3 as quit.
	    menuList=new List("Summer Ski", Choice.IMPLICIT);
	    
	    // Create out list
	    menuList.append(Localization.get(0), null);
	    menuList.append(Localization.get(8), null);
	    menuList.append(Localization.get(10), null);
	    menuList.append(Localization.get(11), null);
	    
	    menuList.setCommandListener(this);	    	    	    
		
		jetski = new Sprite (GameAssets.loadImage("jetski.kspr"),34,20);
		jetski.setVisible(true);
		
		jetskiWidth = jetski.getWidth();
		jetskiHeight = jetski.getHeight();
		
		
		layers.append(jetski);
		
		smoke = new Sprite (GameAssets.loadImage("smoke.kspr"),24,24);
		smoke.setVisible(false);
		layers.append(smoke);
		
		Image spacerImage = GameAssets.loadImage("spacer.kspr");
		
		collisionSprites = new Sprite[7];

		for (int i=0;i<collisionSprites.length;i++) {
			collisionSprites[i] = new Sprite (spacerImage);
			// The probes are never drawn, but collidesWith skips hidden sprites.
			collisionSprites[i].setVisible(true);
			
			// Only a 20x6 strip near the bottom of each probe counts in collisions.
			collisionSprites[i].setCollisionRectangle(1,13,20,6);
		}		
	}
	
	/**
	 * Returns the player to the start of a level: stopped, at the left edge, vertically at 15872 =
	 * 62*256, with the countdown showing and the bar redrawn from the current health, which
	 * carries over between levels.
	 */
	public void resetLevel() {
		speedBoost = 0;
		vibrating = false;
		acceleration = 0;
		speed = 0;
		lateralSpeed = 0;
		lateralPosition = 15872;
		
		
		scrollX = 0;
		scrollY = 0;
		
		countdownSprites[0].setVisible(true);
		
		// Rounds health to whole cells. Full health 3584 gives 14 and numRed 0, and 1792 gives 7
		// and numRed 7. Anything below 128 gives 0 and numRed 14, which is clamped to 13, so one
		// cell always stays lit.
		int barlength = ((health + 128) >> 8);

		int maxbarlength = ((13*256 + 128) >> 8 );
		
		int numRed= maxbarlength-(barlength-1);
		if (numRed > maxbarlength) numRed = maxbarlength;
		
		setDamage (numRed);

		smoke.setVisible(false);
		
		hitThisFrame = false;
		jumpHeight=0;
		
		background.reset();
		
		gameState = STATE_GETREADY;
		countdownSoundIndex = 0;
	}

	/**
	 * damage is the number of cells, counted from the right end, to show as lost; callers keep it
	 * between 0 and 13.
	 */
	public void setDamage(int damage) {
		for (int i=0;i<14;i++)
			damageIndicator.setCell(i,0,i+1);
		
		// Starts at 14 - damage, so with damage 0 the loop does not run.
		for (int i=14-damage;i<14;i++)
			damageIndicator.setCell(i,0,0);
		
	}
	
	public void dealloc () {
		if (level != null) level.dealloc();
		
		elementHolder = null;
		elementLayers = null;
		elementTypes = null;
		elementX = null;
		layerPositions = null;
		elementWidths = null;
		elementSprites = null;
		
		level = null;
		
	}
	
	/**
	 * Tears down the current level and loads the next one from "level<n>.lkg", where n comes from
	 * levelNumber. Once levelNumber exceeds 3 it instead sets gameState -1, exitRequested and
	 * completed, so run() ends after that pass.
	 */
	public void nextLevel () {

		elementLayers = null;
		elementTypes = null;
		elementX = null;
		layerPositions = null;
		elementWidths = null;
		
		GameAssets.freeMem("before dealloc");
		
		dealloc ();
		
		GameAssets.freeMem("after dealloc");
		completed = false;
		if (levelNumber > 3) {
			
			gameState = -1;
			
			exitRequested = true;
			
			completed = true;
			
			return;
		}
		
		arrowSprite.setVisible(false);
		
		airborne=false;
		
		powerupType = -1;
		powerupActive = false;
		powerupStartTime = 0;
		
		splashSprite.setVisible(true);
		jetski.setFrame(0);
		
		GameAssets.freeMem("level reset");
		
		level = null;
		
		GameAssets.freeMem("level create");
		
		// Post-increment: the first call after reset() loads level1.lkg and leaves levelNumber at
		// 2.
		level = new LevelLoader("level" + (levelNumber++) +".lkg", background.waterspeed);
		
		GameAssets.freeMem("level created");
		
		background.setTheme(level.theme);
		
		System.gc();
		
		
		level.gameholder.reset();
		
		// Points survive the level change, and score is set to them so the counter does not replay
		// from an older value.
		int savedPoints = points;
		resetLevel();
		
		points = savedPoints;
		
		score = points;
		
		stateStartTime = System.currentTimeMillis();
		
		// Caches the element data once per level, because updateElements() reads these fields on
		// every frame.
		elementHolder = level.gameholder;
		
		elementCount = elementHolder.numelements;
		
		elementLayers = elementHolder.gameelement_layer;
		elementTypes = elementHolder.gameelement_type;
		elementX = elementHolder.gameelement_x;
		layerPositions = elementHolder.layerposition;
		elementWidths = elementHolder.gameelement_width;
		elementSprites = elementHolder.gameelement_sprite;
	}


	
	/**
	 * Starts a new game with full health, zero points and level 1, then nextLevel() loads it.
	 */
	public void reset () {
		
		paused = false;
		
		health = (14*256);
		gameOverStartTime = 0;
		
		score = 0;
		points = 0;
		
		levelNumber = 1;
		
		finished = false;
		
		nextLevel ();
		
	}
	
	protected void keyPressed(int keyCode) {
		
		// Pause game
		if (keyCode == Canvas.KEY_NUM0) {
			
			// Resuming shifts the countdown and powerup start times by the paused duration, so
			// neither runs out during the pause.
			if (paused) {
				long pause = System.currentTimeMillis() - pauseStartTime;
				
				stateStartTime += pause;
				
				if (powerupActive)
					powerupStartTime += pause;
				
				paused=false;
			} else {
				paused=true;
				pauseStartTime = System.currentTimeMillis();
				
				Vibrator.stopVibrator();
			}
		}
		
		
		// After the crash, pause is the only key that takes effect.
		if (health < 0) return;
		
		// In the air the only input is the arrow prompt. Returning here keeps steering keys out of
		// keysDown during the jump.
		if (airborne) {

			int pressedkey = getGameAction(keyCode);
			
			// The press is correct when its game action matches arrowDirection (0 up, 1 right, 2
			// down, 3 left).
			if (((pressedkey == Canvas.UP) && arrowDirection == 0) || ((pressedkey == Canvas.LEFT) && (arrowDirection == 3) || ((pressedkey == Canvas.DOWN) && (arrowDirection == 2) || (pressedkey == Canvas.RIGHT) && (arrowDirection == 1)))) {
				int oldArrowDirection = arrowDirection;
				// The new arrow is drawn from 0 to 2 and moved up by one if it repeats, so it
				// always differs from the last one; 3 comes up only when 2 repeats.
				arrowDirection = Math.abs(random.nextInt()) % 3;
				
				if (oldArrowDirection == arrowDirection) arrowDirection++;
				arrowSprite.setFrame(arrowDirection);
				arrowPresses++;
				
				// arrowPresses is at least 1 here, so the first correct press hides the arrow and
				// starts a trick.
				if (arrowPresses > 0) {
					arrowSprite.setVisible(false);
					trickActive = true;
					trickFrame = 0;
					
				}
			}
			return;
		}
		
		
		
		// Pressed key... waiting
		if (gameState == STATE_GAME) {
			// Number keys 2, 4, 6 and 5 set the up, left, right and down slots directly, and the
			// key's own game action is set as well.
			int gamekey = getGameAction(keyCode);
			
			// Show menu if not airborne
			
			if (keyCode == '2') 
				keysDown[Canvas.UP] = true;
			
			if (keyCode == '4') 
				keysDown[Canvas.LEFT] = true;
			
			if (keyCode == '6') 
				keysDown[Canvas.RIGHT] = true;

			if (keyCode == '5') 
				keysDown[Canvas.DOWN] = true;
			
			// Bounds check for keysDown; a key with no game action gives 0 and only sets slot 0.
			if (gamekey < 10)
				keysDown[gamekey] = true;
		
			// Soft keys
			if (keyCode == -12 || keyCode == -4)
			{
				
				{
					// The loop in run() waits while menuOpen is set, so the race freezes behind
					// the menu list.
					Vibrator.stopVibrator ();
					
					menuOpen  = true;
					menuOpenTime = System.currentTimeMillis();
					
					Display.getDisplay(SummerSki.instance).setCurrent(menuList);
				}
			}
		}
		
		super.keyPressed(keyCode);
	}
	
	protected void keyReleased(int keyCode) {
		
		int gamekey = getGameAction(keyCode);
		
		// Mirrors keyPressed, but it also runs while airborne or after the crash, so keys let go
		// during a jump are still cleared.
		if (keyCode == '2') 
			keysDown[Canvas.UP] = false;
		
		if (keyCode == '4') 
			keysDown[Canvas.LEFT] = false;
		
		if (keyCode == '6') 
			keysDown[Canvas.RIGHT] = false;

		if (keyCode == '5') 
			keysDown[Canvas.DOWN] = false;
		
		if (gamekey < 10)
			keysDown[gamekey] = false;
		
		super.keyReleased(keyCode);
	}
	
	/**
	 * Runs once per frame from run(). It positions the collision probes, applies coin, ramp,
	 * obstacle and powerup hits for on-screen elements, steps element animations, and ends the hit
	 * feedback on a frame with no contact. While airborne it returns at once, so a jump passes
	 * over everything below it.
	 */
	private void updateElements () {
        
        if (airborne) return;
        
        long ANIMSPEED = 250;
        
        long animTime = System.currentTimeMillis();
        
        // Animation clock in 250 ms ticks, shared by all elements.
        animTime /= ANIMSPEED;
        
        // Probe i takes the jetski's screen x plus the distance layer i has scrolled
        // (layerposition grows negative as it moves and has 16 fraction bits), and scrollY as its
        // y.
        for (int i=0;i<collisionSprites.length;i++)
        	collisionSprites[i].setPosition((scrollX + (-level.gameholder.layerposition[i]>>16)),scrollY);

        hitThisFrame = false;
        
        for (int i=0;i<elementCount;i++) {
        	
        	byte layer = elementLayers[i];
        	
        	Sprite sprite = elementSprites[i];
        	
        	// Layers 10 and above are neither tested nor animated here.
        	if (layer >= 10) continue;

        	int sx = ((elementX[i] + layerPositions[layer]) >> 16);
        	
        	byte width = elementWidths[i];
        	
        	// Elements wholly outside the window are neither tested nor animated.
        	if (sx >= GameAssets.WindowSizeWidth || sx+width < 0) continue;        	
        	
        	// After the crash no further hits count, and these elements are not animated either.
        	if (health < 0) continue;
        	
        	if (collisionSprites[layer].collidesWith(sprite,false)) {
        		
        		// A coin is worth 10 or 11 points.
        		if (elementTypes[i] == TYPE_COIN) {    		
        			// Coin
        			
        			points += ( (Math.abs(random.nextInt()) % 2) + 10);
        			
        			if (GameAssets.sound) 
        				GameAssets.play(GameAssets.SOUND_COIN);
        			
        			elementHolder.remove(i);

        		} else
        			
        			// Jump ahead
        			
        			if (elementTypes[i] == TYPE_JUMP) {
        				// Starts a jump and a random arrow prompt from 0 to 3 for keyPressed to
        				// check.
        				airborne = true;
        				airTime = 0;
        			    splashSprite.setVisible(false);
        			    arrowDirection = Math.abs(random.nextInt()) % 4;
        			    arrowPresses = 0;
        			    arrowSprite.setFrame(arrowDirection);
        			    arrowSprite.setVisible(true);
        			    
        			} else
        				
        				// Hit an enemy
					if (elementTypes[i] == TYPE_ROCK		|| 					
							elementTypes[i] == TYPE_SHARK		||
							elementTypes[i] == TYPE_BARREL		||
						    elementTypes[i] == TYPE_FLAG0		||
						    elementTypes[i] == TYPE_FLAG1		||
							elementTypes[i] == TYPE_ISLAND1		||
							elementTypes[i] == TYPE_ISLAND2		) {
						
						// Hit only when powerup 1 is not active
						if (!powerupActive || powerupType != 1) {
							// hitStartTime marks the first frame of contact and is cleared on the
							// first frame without any.
							if (hitStartTime == 0) {
								hitStartTime = System.currentTimeMillis();
							}
							
							if (!vibrating) {
								vibrating = true;
								if (GameAssets.vibrator)
									Vibrator.startVibrator ();
							}
							hitThisFrame = true;
							
							// A barrel costs 7*256, half the bar, at once. Other obstacles cost 30
							// for every frame of overlap, so about 8.5 frames take one cell.
							if (elementTypes[i] == TYPE_BARREL) {
								health-=7*256;
							} else health-=30;
							
							// Same cell rounding as in resetLevel().
							int barlength = ((health + 128) >> 8);
							
							int maxbarlength = ((13*256 + 128) >> 8 );
							
							int numRed= maxbarlength-(barlength-1);		    			
							
							if (numRed > maxbarlength) numRed = maxbarlength;		
							
							setDamage (numRed);
						}

						// If a barrel was hit, big explosion!
						if (elementTypes[i] == TYPE_BARREL) {
							// The explosion goes off even under powerup 1, which blocks only the
							// damage.
							explosionActive = true;
							explosionStartTime = System.currentTimeMillis();
							explosionLayer = elementLayers[i];
							explosionOffset = layerPositions[explosionLayer];
							explosionX = elementX[i]+explosionOffset;
							
							explosionSprite.setVisible(true);
							explosionSprite.setFrame(0);
							
		        			elementHolder.remove(i);
						}
						
					} else if (elementTypes[i] == TYPE_POWERUP) {
        				
        				// Activate a powerup
        				
        				powerupActive = true;
        				powerupStartTime = System.currentTimeMillis();
        				// 0 is a speed boost, 1 is protection from obstacle damage, and 2 adds
        				// 7*256 health, capped at full.
        				powerupType = Math.abs(random.nextInt()) % 3;
        				
        				// Life!
        				if (powerupType == 2) {
        					health += 7 * 256;
        					if (health > (14*256)) health = (14*256);
        					int barlength = ((health + 128) >> 8);
        					
        					int maxbarlength = ((13*256 + 128) >> 8 );

        					int numRed= maxbarlength-(barlength-1);
        					
        		    			if (numRed > maxbarlength) numRed = maxbarlength;
        	    			setDamage (numRed);
        				} else
        					
        					// Speedboost!
        					if (powerupType == 0) speedBoost = 128; 

        				
        				if (GameAssets.sound) 
        					GameAssets.play(GameAssets.SOUND_POWERUP);
        				
        				elementHolder.remove(i);
        			}
        		}

        	Sprite currentSprite = elementSprites[i];
        	
        		
    	// Coins and powerups cycle through 3 frames, sharks through 8 and barrels through 2, all
    	// on the 250 ms clock.
    	if (elementTypes[i] == TYPE_COIN) {
    		currentSprite.setFrame((int)(animTime%3));
    	} else      		
        if (elementTypes[i] == TYPE_POWERUP) {
    		currentSprite.setFrame((int)(animTime%3));
    	} else      		
        if (elementTypes[i] == TYPE_SHARK) {
    		currentSprite.setFrame((int)(animTime & 7));
    	} else      		
        if (elementTypes[i] == TYPE_BARREL) {
    		currentSprite.setFrame((int)(animTime & 1));
    	}      		
        }
        
        // On a frame with no contact, vibration stops, the hit timer resets and the bar is shown
        // again, since repaintOffscreen() blinks it only while hitThisFrame is set.
        if (!paused)
	        if (!hitThisFrame) {
	        	if (hitStartTime != 0) {
	           		damageIndicator.setVisible(true);
	           	}
	    		if (vibrating) {
	    			vibrating = false;
	    			Vibrator.stopVibrator();
	    		}       	
				hitStartTime = 0;
	        }
        
        
        
	}
	
	public void commandAction(Command c, Displayable d) {
		
		if (d == highscoreForm) {
			highscorevisible = false;
			return;
		}
		
		if (d == menuList) {

			
			// get the selected item's index
			int index = menuList.getSelectedIndex();

			if (index == 0) {

				// Resume: returns to the canvas and adds the menu time to the countdown and
				// powerup timers.
				Display.getDisplay(SummerSki.instance).setCurrent(this);
				long menuTime = System.currentTimeMillis() - menuOpenTime;
				
				stateStartTime += menuTime;
				
				if (powerupActive)
					powerupStartTime += menuTime;

				menuOpen = false;
				
				return;
			}

			if (index == 1) {
				
				// While shown from the game, the screen's listener points here, so its command
				// brings back menuList; the branches below hand the listener back to
				// SummerSki.menu.
				SummerSki.menu.instructions.setCommandListener(this);
				Display.getDisplay(SummerSki.instance).setCurrent(SummerSki.menu.instructions);
				return;
			}

			
			if (index == 2) {
				SummerSki.menu.options.setCommandListener(this);
				Display.getDisplay(SummerSki.instance).setCurrent(SummerSki.menu.options);
				
				return;
			}

			if (index == 3) {
				// Quit: clearing menuOpen releases the wait in run(), and its loop then ends
				// because finished is set.
				menuOpen = false;
				
				Display.getDisplay(SummerSki.instance).setCurrent(null);
				
				finished = true;
				exitRequested = true;
				return;
			}
		} else  {
			if (d == SummerSki.menu.instructions) {
				SummerSki.menu.instructions.setCommandListener(SummerSki.menu);
				Display.getDisplay(SummerSki.instance).setCurrent(menuList);
				return;
			}
			
			if (d == SummerSki.menu.options) {
				// Checkbox 0 controls sound and checkbox 1 controls vibration.
				SummerSki.menu.optionFlags[0] = SummerSki.menu.options.isSelected(0);
				SummerSki.menu.optionFlags[1] = SummerSki.menu.options.isSelected(1);
				
		 		GameAssets.sound = SummerSki.menu.optionFlags[0];
		 		GameAssets.vibrator = SummerSki.menu.optionFlags[1];

				SummerSki.menu.options.setCommandListener(SummerSki.menu);
				Display.getDisplay(SummerSki.instance).setCurrent(menuList);
			}
		}
	}
	
	/**
	 * Game loop that runs on the calling thread. It returns once finished is set by quitting, by
	 * game over or by running out of levels, then decides whether a high score is to be shown.
	 */
	public void run () {
		
		gameState = STATE_GETREADY;
		stateStartTime = System.currentTimeMillis();
		
		while (!finished) {
			
			random.nextInt();
			
			if (levelChanging == true) {
				levelChanging = false;
			}
			
			try {
				// A fixed 50 ms delay per pass; the time spent in the pass is not subtracted.
				if (!paused)
					Thread.sleep (50);

			} catch (Exception err) { }
			
			long time = System.currentTimeMillis();
			
			while (menuOpen) { // Menu open?
			    try {
			        Thread.sleep(50);
			    } catch( Exception e ) {}
			}
			
			// While paused nothing moves, but the screen keeps being flushed and repainted so
			// paint() can show the pause box.
			while (paused) { // Pause open?
			    try {
			        Thread.sleep(100);
			    } catch( Exception e ) {}
			    
			    flushGraphics();
				serviceRepaints();			    
			}
			
			// If we still run
			if (!paused) {
				
		        if (gameState == STATE_GAME || gameState == STATE_GETREADY || gameState == STATE_RACEENDING) {
		        	
		        	
		        	// Frames per second times 1000, so 18 frames in 1000 ms give 18000; the count
		        	// restarts once more than a second has passed.
		        	fps = (int)(frameCount * 1000 * 1000 / Math.max(1, time-starttime));
					if (time-starttime > 1000) {
						starttime = time;
						frameCount = 0;	
					}
					
		        	
		        	if (powerupActive)
		        		if (System.currentTimeMillis() - powerupStartTime > POWERUP_RUNTIME) { 
							powerupActive = false;
							speedBoost = 0;
							powerupType = -1;
						}
					
					// Crash sequence: smoke shows and speed drops by fadeStep each frame. At zero
					// the game-over box stays up for 2 s, blocking this loop, and then gameState
					// -1 ends it.
					if (health < 0) {
						if (gameOverStartTime == 0) {
							gameOverStartTime = System.currentTimeMillis();
							
							smoke.setVisible(true);
							
							fadeStep = speed/64;
							
							fadeStep++;
							
							
						}
						// Smoke steps every 250 ms. Step values above 1 are shifted back by two
						// before the %3, so the sprite shows frames 2, 3, 2, 3, 4, 2, 3, 4 and so
						// on.
						int frame = (int)((System.currentTimeMillis() - gameOverStartTime) / 250);

						speed -= fadeStep;
						
						if (speed <= 0) {
							speed = 0; 
							smoke.setVisible(false);
							
							boolean stop = false;
							long startTime = System.currentTimeMillis();
							
							
							if (GameAssets.sound)
								GameAssets.play(GameAssets.SOUND_GAMEOVER);

							

							gameOverShown = true;
							
							while (!stop) {
								long current = System.currentTimeMillis(); 
								if (current - startTime > 2000) {
									stop = true;
									
									
								}

								try {
						            Thread.sleep( 50 );
						        } catch( Exception e ) {}
								
								repaint ();
								serviceRepaints ();
							}

							gameOverShown = false;
							
							gameState = -1;
							
							exitRequested = true;

						} 
						
						if (frame > 1) frame -= 2;
						
						smoke.setFrame(((frame%3)+2));
					}

					
		        	{
			        	// A score of 57 shows 5 and 7 in the first two slots and blanks in the
			        	// other two; a score of 10000 or more leaves all four blank.
			        	int s0,s1,s2,s3;
				    	
				    	coinIcon.setFrame ((int)((System.currentTimeMillis()/250)%3));
				    	
				    	// Score count
				    	
				    	if (points > score) score++;
				    	
				    	// Integer aufsplitten
				    	
				    	s0 = (score)%10;
						s1 = (score/10)%10;
						s2 = (score/100)%10;
						s3 = (score/1000)%10;
						
						
						for (int i=0;i<4;i++) {
							scoreDigits[i].setFrame(10);
						}
						
						if (score < 10) {
							scoreDigits[0].setFrame(s0);							
						} else if (score < 100) {
							scoreDigits[0].setFrame(s1);
							scoreDigits[1].setFrame(s0);
						} else if (score < 1000) {
							scoreDigits[0].setFrame(s2);
							scoreDigits[1].setFrame(s1);
							scoreDigits[2].setFrame(s0);
						} else if (score < 10000) {
							scoreDigits[0].setFrame(s3);
							scoreDigits[1].setFrame(s2);
							scoreDigits[2].setFrame(s1);
							scoreDigits[3].setFrame(s0);
						}
		        	}
		        	
					if (gameState == STATE_GETREADY) {
						
						if (!paused) {
							
							
							// Whole seconds since stateStartTime: 0 to 3 pick go0 to go3, and
							// after 3 the race starts at speed 512.
							int currentState = (int)((time - stateStartTime) / 1000);
							
							if (currentState > 3) {

								speed = 512;
								
								countdownSprites[0].setVisible(false);
								countdownSprites[1].setVisible(false);
								countdownSprites[2].setVisible(false);
								countdownSprites[3].setVisible(false);
								
								gameState = STATE_GAME;
								
							} else
								if (currentState >= 0) {
									countdownSprites[0].setVisible(false);
									countdownSprites[1].setVisible(false);
									countdownSprites[2].setVisible(false);
									countdownSprites[3].setVisible(false);
																	
									countdownSprites[currentState].setVisible(true);

									// Each second's sound plays once, when countdownSoundIndex
									// equals it: SOUND_GO1 for seconds 0 to 2 and SOUND_GO2 for
									// second 3.
									if ((countdownSoundIndex == currentState) && GameAssets.sound) {
										if (countdownSoundIndex < 3) {
											GameAssets.play(GameAssets.SOUND_GO1);
										} else GameAssets.play(GameAssets.SOUND_GO2);
			        					countdownSoundIndex ++;
									}
								}
						}
					} else if (gameState == STATE_RACEENDING) {
						
		        		// After the finish the world no longer scrolls, and the jetski drives
		        		// right 2 pixels a frame; past x 133 the next level loads.
		        		scrollX += 2;
		        		
		        		if (airborne) {
		        		
		        			if (trickActive) { 
		        				// Trick frames start at 4 and advance every 8 frames, as far as
		        				// the sprite has frames. The trick lasts 32 frames and adds one
		        				// point per frame, 32 in all.
		        				if (4+trickFrame/8 < jetski.getRawFrameCount())
		        					jetski.setFrame (4+trickFrame/8);
		        				trickFrame++;
		        				points++;
		        				if ((trickFrame/8) > 3) trickActive = false;
		        			} else {
			        			airTime++;
			        			
			        			// The jump rises half a pixel per frame to 12 at airTime 25, then
			        			// follows GameAssets.sineTable until landing after frame 40.
			        			if (airTime <= 25)  jumpHeight = (airTime/2);
			        			else
			        				jumpHeight = 14-((GameAssets.sineTable[((airTime-25)*3)&255] * 14)>>8);
			        			
			        			if (airTime > 40) {
			        				airborne = false;
			        				arrowSprite.setVisible(false);
			        				
			        				jumpHeight=0;
			        			}
		        			}
		        		}
		        		
		        		if (scrollX > 133) {
		        			// levelNumber has already been incremented, so this is the end of
		        			// level 3, the last one; the banner shows for 1.5 s before nextLevel()
		        			// ends the game.
		        			if (levelNumber-1 == 3) {
		        				// Display winning info
		        				showingBanner = true;
		       				
		       				boolean stop = false;
		       				long stopTime = System.currentTimeMillis();
		       				
		       				while (!stop) {
								long current = System.currentTimeMillis(); 
								if (current - stopTime > 1500) {
									stop = true;
								}

								try {
						            Thread.sleep( 50 );
						        } catch( Exception e ) {}
								
								repaint ();
								serviceRepaints ();
							}
		        				
		        				showingBanner = false;
		        			}

		        			
		        			// Short pause before the next level
		       			    try {
		    			        Thread.sleep(1000);
		    			     } catch( Exception e ) {}
		       			 
		    			    // Makes this pass skip the position update below, because nextLevel()
		    			    // has just reset the state that update uses.
		    			    levelChanging = true;
		    			    
		        			nextLevel ();
		        		}
					} else if (gameState == STATE_GAME) {
						
				        // Left and right move the craft across its 0 to 24*256 range by
				        // speed+speedBoost per frame. Pushing against the left end slows the race
				        // by 16 per frame down to 256, and pushing against the right end speeds it
				        // up by 16 up to 512.
				        if (inputLocked != 1 && health >= 0) { // steering allowed
							if (keysDown[keyLeft]) { // LEFT
								lateralSpeed -= speed+speedBoost;
								if (lateralSpeed < 0) {
									lateralSpeed = 0;
									
									speed -= 16;
									if (speed < 256) speed = 256;
								}
							}
		
							if (keysDown[keyRight]) { // RIGHT
								lateralSpeed += speed+speedBoost;
								if (lateralSpeed > 24*256) {
									
									lateralSpeed = 24*256;
									
									speed += 16;
									if (speed > 512) speed = 512;
								}
							}
		
							if (keysDown[keyUp])
								lateralPosition-=speed+speedBoost;
						
							if (keysDown[keyDown])
								lateralPosition+=speed+speedBoost;
				        }
				        
				        if (health >= 0) speed+=acceleration;
		              
		                // airTime advances only outside a trick, so a trick lengthens the jump.
		                if (airborne && !trickActive) airTime++;
		                
		                
		                if (airborne) {
		                	if (trickActive) { 
		        				if (4+trickFrame/8 < jetski.getRawFrameCount())
		        					jetski.setFrame (4+trickFrame/8);
		        				trickFrame++;
		        				points++;
		        				if ((trickFrame/8) > 3) trickActive = false;
		        			} else {
			                	if (airTime <= 25)  jumpHeight = (airTime/2);
			        			else
			        				jumpHeight = 14-((GameAssets.sineTable[((airTime-25)*3)&255] * 14)>>8);
			                	if (airTime > 40) {
			                		airborne = false;
       			    				arrowSprite.setVisible(false);
			                		jumpHeight=0;
			                	}
		                	}
		                	
		                }
					}
					
					if (!levelChanging) {
	
	
			            if (lateralPosition > (100*256)) lateralPosition = (100*256);
			            if (lateralPosition < 0) lateralPosition = 0;
			            
			
			    		// During the race ending, scrollX is advanced above and must not be
			    		// overwritten from lateralSpeed.
			    		if (gameState != STATE_RACEENDING) {
			    			scrollY = lateralPosition>>8;
			    			scrollX = lateralSpeed>>8;
			    		}
			
			
						updateElements();
			            
				    	// The world keeps scrolling until layer 1 has travelled to within 50
				    	// pixels of the level's max_x. Then the state switches to the race ending,
				    	// and the end sound plays only on that first switch.
				    	if (level.max_x-(50*256*256) > -level.gameholder.layerposition[1]) {
				    		background.runFrame(speed+speedBoost);
				    		level.gameholder.move(speed+speedBoost);

				    	} else 
				    	if (gameState != -1) {
				    		
				    		if (gameState != STATE_RACEENDING && GameAssets.sound) {
					    		
				    			GameAssets.play(GameAssets.SOUND_ENDLEVEL);
				    		}
				    		
				    		gameState = STATE_RACEENDING;
				    	}
				    																

						if (airborne) {
							
							if (!trickActive) {
								jetski.setFrame ( 2 );
							}
							
						} else {
						    jetski.setFrame ((int)((time/100)&1));
							splashSprite.setFrame ((int)((time/100)&3));    	
							splashSprite.setVisible(true);
						}
						
						
						
						background.center(scrollY+10);
		
						// The jetski's screen y follows scrollY up to 30, stays at 30 while
						// scrollY is between 30 and 94, and follows again above that, so scrollY
						// 100 gives 36. jumpHeight then lifts the sprite off that line.
						int screenY = 30;
						
						if (scrollY < 30) 
							screenY = scrollY;
						else 
							if (scrollY > 94)
								screenY = scrollY-64;
						
		    			jetski.setPosition(scrollX,screenY-jumpHeight);
						splashSprite.setPosition(scrollX-24,screenY-jumpHeight+4);

		    			smoke.setPosition(scrollX-24,screenY-jumpHeight);
		    			
		    			
		    			level.gameholder.center(scrollY+10);
					}
					
					if (!initialized) initialized = true;

					repaint ();
		        } 
				frameCount++;
			} else 
				repaint ();
			
			// A gameState of -1, set anywhere in this pass, ends the loop here.
			if (gameState == -1) finished = true;
			serviceRepaints();

		}
					
		
		checkHighscore();
		if (score > HighScoreStore.m_nHighscore) {
			highscorevisible = true;
		}
		else {
			highscorevisible = false;
		}
	}
	
	/**
	 * Draws one frame: steps the explosion, fills the theme colour, lets the level paint its
	 * elements, paints the layers over them, and adds the health icon and the active powerup icon.
	 */
	public void repaintOffscreen(Graphics g) {
		if (!initialized) return;
		
		// Play explosion
		
		if (explosionActive) {
			int frame = (int)((System.currentTimeMillis() - explosionStartTime) / 100);
			
			// Seven explosion frames at 100 ms each, after which the explosion hides.
			if (frame > 6) {
				explosionActive = false;
				explosionSprite.setVisible(false);
			} else {
				explosionSprite.setFrame(frame);
				// explosionX minus (explosionOffset minus the current offset) equals the element's
				// x plus the layer's current offset, so the blast scrolls with its layer. Its y is
				// 24 pixels per layer, shifted by the background's vertical offset.
				explosionSprite.setPosition((explosionX-(explosionOffset - layerPositions[explosionLayer])) >> 16,(explosionLayer*24)-background.yoffset);
			}
		}
		
		g.setColor(backgroundColors[background.theme]);
		g.fillRect(0,0,GameAssets.WindowSizeWidth,GameAssets.WindowSizeHeight); 
		
		// Show damage indicator
		if (!paused) // only if not paused
			if (hitThisFrame) {
				// While the player is being hit, the bar toggles its visibility on every painted
				// frame.
				blinkPhase ^= 1;
				if (blinkPhase==0)
					damageIndicator.setVisible(false);
				 else damageIndicator.setVisible(true);
			}

		// Level elements are painted first, so the jetski and the HUD cover them.
		level.gameholder.paint(g);
		
		layers.paint(g,0,0);

		g.drawImage(damageImage,0,GameAssets.WindowSizeHeight-damageImage.getHeight(),0);
		g.setColor(0);
		int x = damageImage.getWidth();
		int y = GameAssets.WindowSizeHeight-damageImage.getHeight();

		// A one-pixel black line between the health icon and the bar.
		g.drawLine (x, y+1, x, y+8);
		
		if (powerupType > -1)
			g.drawImage(powerupImages[powerupType], 84,63,0);
	}
 	
	/**
	 * Draws s in a white box with a black frame, centred horizontally between y 30 and 44; used
	 * for the pause, game-over and winning messages.
	 */
	public void drawBox (Graphics g, String s) {
	
		int w = g.getFont().stringWidth(s); 
	
	     		// The text is centred on the 101-pixel screen.
	     		int l = (GameAssets.WindowSizeWidth-w) >> 1;
	     		
	     		g.setColor(0xFFFFFF);
	     		g.fillRect(l-3,31,w+7,13);
	     		
				 g.setColor(0);
	    		 g.drawRect(l-4,30,w+8,14);
    	     		     		
				g.drawString(s, l, 32, Graphics.TOP|Graphics.LEFT); 
	     		     		
	}
	
	public void paint (Graphics g) {
		// A paused frame redraws the frozen scene with the pause box on top.
		if (paused) {
			
	    	// Darstellen, aber ohne Bewegung
	   		repaintOffscreen (g);
	   		
	   		drawBox (g, Localization.get(54));
	   		
	   		return;
		}
		
		if ((gameState == STATE_GETREADY || gameState == STATE_GAME || gameState == STATE_RACEENDING)) {
			repaintOffscreen(g);
		}
		
		// These overlays appear while run() holds its 2 s game-over wait or its 1.5 s winning
		// wait.
		if (gameOverShown)
			drawBox(g, Localization.get(48));
		
		if (showingBanner)
			drawBox(g, Localization.get(49));

	}

	
}
