package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * MIDlet that owns the game loop thread, the one-time asset loading, title-menu handling, the
 * setup, score and upload forms, and storage of the ten-entry score table.
 */
public class SkankyBungee extends MIDlet implements Runnable, CommandListener {
	
	// screen
	public static int screenWidth = 200, screenHeight = 200, unclampedWidth = 200, unclampedHeight = 200;

     // game mode and state variables
	public static int gameState = 0;
     public static int splashDelay = 50;
	public static int gameMode = 0, setupConfirmed = 0, minJumpHeight = 0, maxJumpHeight = 0,
		  roundCount = 0, livesCount = 0, resumeFlag = 0, resumeState = 0;
	
	// backdrop sprites
	public static CloudSprite[] smallCloudSprites = new CloudSprite[20], mediumCloudSprites = new CloudSprite[12], largeCloudSprites = new CloudSprite[8];
	
	// bmp's
	public static Image groundImage,
		  // 'skanky' title
		  titleImage, // bmp
		  gameOverImage, // bmp
		   
		  // 'skanky' sprite
		  skankyImages[] = new Image[7];
	
	// tower sprites
	public static Image[] towerImages = new Image[5];
	public static Image[] teeImages = new Image[6]; // bmp's
	public static int[] swayOffsetsX = { 0, 9, 12, 9, 0, -9, 12 }, frameWidths = { 5, 5, 14, 14, 15, 28, 36 }, frameHeights = { 10, 10, 2, 2, 5, 14, 15 };
	public static Image[] fireImages = new Image[6]; // bmp's
	public static Image[] windmillImages = new Image[4]; // bmp's
	public static int tickCount = 0;
	
	public static Image dustyIconImage, // bmp
		  splashImage,
		  bonusImage, // bmp
		  menuIconImage, // bmp
		  powerBarImage, // bmp
		  hintImage,// bmp
		  tail1Image, // bmp
		  smileImage, // bmp
		  treeBottomImage, // tree: bottom
		  treeHouseImage, // tree:house
		  canopyImage, // canopy
		  tree2Image, // tree 2
		  towerRow2Image, // tower row 2
		  towerRowLbImage, // tower row (lb)
		  pawImage; // bmp;
	
     public static Image[] stinkyImages = new Image[3]; // bmp's
	public static Image[] birdImages = new Image[4]; // bmp's
	public static BitmapFont fontLarge, fontSmall;
	public Image fontImageLarge, fontImageSmall;
	public static World world;
	
	public GameCanvas gameView;
     
	// random number generator
	public static Random random = null;

     // scores
     public static int[] highScores =
			  new int[]{ 150000, 120000, 100000, 80000, 60000, 40000, 20000, 5000, 2500, 1000 };
     /**
      * Every default name is exactly 10 characters. saveHighScores copies 10 bytes per name, so
      * any entry shorter than that would make the save fail.
      */
     public static String[] highScoreNames =
			  new String[]{ "Alex      ", "Ben       ", "Chloe     ",
						 "Dana      ", "Evan      ", "GameStudio",
						 "Stinkycat ", "Copyright ", "2006      ", "GameStudio" };

	public RecordStore recordStore;
	public Thread runningThread; public Thread gameThread;
	public int currentScore = 0, scorePosition = 0; // set when recording a new score
	public boolean initialized = false, assetsLoaded = false;
	private boolean started;
		
	public static Display display;
	public static boolean soundEnabled = true, vibrateEnabled = true;
	public static Player sfxPlayer;
	
	// error reporting for persistance
	public static Exception recordError = null; public static boolean recordFailed = false;

	// setup form
	public Form setupForm;
	public Command exitCommand, okCommand;
	public StringItem titleItem;
	public ChoiceGroup playersGroup;
	public StringItem optionsItem;
	public Gauge minJumpGauge, maxJumpGauge;
	public ChoiceGroup roundsGroup, livesGroup;

	// high-score entry form
	public Form scoreForm;
	public StringItem scoreTitleItem, positionItem;
	public TextField nameField;
	public Command scoreOkCommand;
	
	/**
	 * Clears the thread handles and both flags, so initGame and the asset-loading pass in run will
	 * both run again.
	 */
	public void resetState() {
		gameThread = runningThread = null;
          currentScore = scorePosition = 0;
		initialized = assetsLoaded = false;
	}

	// start or resume game thread
	public void resumeGame() {
		// resetState runs only on the first call. Later calls after pauseApp keep the loaded
		// assets, and initGame returns early.
		if (!started) {
		     started = true;
			resetState();
		}
          initGame();
          splashDelay = 50;

     	     // configure score uploader
          configureUploader();

		// start the game thread
		startThread();
    }
	// stop the game thread
	public void pauseApp() { stopThread();
	}
	// cleanup
	public void destroyApp(boolean unconditional) {
		stopThread();
		System.gc();
		Display.getDisplay(this).setCurrent(null);
		notifyDestroyed();
		notifyDestroyed();
    }
	/**
	 * A thread starts only when none is recorded, so repeated calls do not start a second loop.
	 */
	public synchronized void startThread() {
		if (gameThread == null) {
		     gameThread = new Thread(this);
		     gameThread.start();
		}
	}
	/**
	 * Only clears the handle. The running loop sees that it is no longer gameThread on its next
	 * check and ends after finishing the current frame.
	 */
	public synchronized void stopThread() { gameThread = null; }
	public void run() { runningThread = Thread.currentThread();
		// Keeps looping while this thread is still the current game thread. Starting a new thread
		// or calling stopThread ends this one.
		while(Thread.currentThread() == gameThread) {
               // Size is read again every frame. The clamped values cap drawing at 250 wide and
               // 1600 tall, and the unclamped pair keeps the real size.
               screenWidth = gameView.getWidth(); screenHeight = gameView.getHeight();
		     unclampedWidth = screenWidth; unclampedHeight = screenHeight;
          	if (screenWidth > 250) screenWidth = 250; if (screenHeight > 1600) screenHeight = 1600;

		     // load assets on first pass
			if (!assetsLoaded) {
			     // Forces the splash drawn in initGame onto the screen before the long, blocking
			     // load below.
			     gameView.repaint(); gameView.serviceRepaints();

                    // release splashscreen bmp
                    splashImage = null; System.gc();

                    // attempt to load sound
                    loadSound();
                    
                    // load all images, init bitmap fonts, etc
                    Image[] cloudImages = new Image[6];
                    // All images load in one try block. An IOException stops loading at that file,
                    // leaves every later slot null, and is only printed.
                    try {
  						 // load cloud images into an array so they can be passed to constructor of CloudSprite
						 cloudImages[ 0 ] = Image.createImage("/res/smcloud1.png");
						 cloudImages[ 1 ] = Image.createImage("/res/smcloud2.png");
						 cloudImages[ 2 ] = Image.createImage("/res/mdcloud1.png");
						 cloudImages[ 3 ] = Image.createImage("/res/mdcloud2.png");
						 cloudImages[ 4 ] = Image.createImage("/res/bgcloud1.png");
						 cloudImages[ 5 ] = Image.createImage("/res/bgcloud2.png");

						 // ground bmp
     				    groundImage = Image.createImage("/res/ground3.png");

						 // skanky title bmp
						 titleImage = Image.createImage("/res/title.png");

						 gameOverImage = Image.createImage("/res/gameover.png");
						 
						 // tower
						 towerImages[ 2 ] = Image.createImage("/res/towertop.png");
						 towerImages[ 4 ] = Image.createImage("/res/towerrow.png");
						 
						 // skanky sprites
     				    skankyImages[ 0 ] = Image.createImage("/res/skanky1.png");
						 // Some slots share one Image, so those frames show the same picture
						 // without loading it again.
						 skankyImages[ 1 ] = skankyImages[ 0 ];
						 skankyImages[ 2 ] = Image.createImage("/res/skanky2.png");
						 skankyImages[ 3 ] = skankyImages[ 2 ];
						 skankyImages[ 4 ] = Image.createImage("/res/skanky3.png");
						 skankyImages[ 5 ] = Image.createImage("/res/skanky4.png");
						 skankyImages[ 6 ] = Image.createImage("/res/skankydead.png");
						 
						 // tee sprites
						 teeImages[ 0 ] = Image.createImage("/res/tee1.png");
     				    teeImages[ 1 ] = teeImages[ 0 ];
						 teeImages[ 2 ] = Image.createImage("/res/tee2.png");
     				    teeImages[ 3 ] = teeImages[ 2 ];
						 teeImages[ 4 ] = Image.createImage("/res/tee3.png");
						 teeImages[ 5 ] = Image.createImage("/res/tee4.png");

						 // fire sprites
						 fireImages[ 0 ] = Image.createImage("/res/fire3.png");
						 fireImages[ 1 ] = fireImages[ 0 ];
						 fireImages[ 2 ] = fireImages[ 0 ];
						 fireImages[ 3 ] = Image.createImage("/res/fire4.png");
						 fireImages[ 4 ] = Image.createImage("/res/fire5.png");
						 fireImages[ 5 ] = Image.createImage("/res/fire6.png");

						 // wind-mill sprites
     				    windmillImages[ 0 ] = Image.createImage("/res/windmill_1.png");
						 windmillImages[ 1 ] = Image.createImage("/res/windmill_2.png");
						 windmillImages[ 2 ] = Image.createImage("/res/windmill_3.png");
						 windmillImages[ 3 ] = Image.createImage("/res/windmill_4.png");

						 // dusty icon
						 dustyIconImage = Image.createImage("/res/dustyicon.png");

						 // bonus
						 bonusImage = Image.createImage("/res/bonus.png");

						 // menu icon
						 menuIconImage = Image.createImage("/res/menuicon.png");

						 // power-bar
						 powerBarImage = Image.createImage("/res/pbar.png");

						 // hint
						 hintImage = Image.createImage("/res/hint.png");

						 // tail
						 tail1Image = Image.createImage("/res/tail1.png");

						 // smiley
						 smileImage = Image.createImage("/res/smile.png");

						 // tree: bottom
						 treeBottomImage = Image.createImage("/res/treebot.png");

						 // tree:house
						 treeHouseImage = Image.createImage("/res/treehouse.png");

						 // canopy
						 canopyImage = Image.createImage("/res/canopy.png");

						 // tree 2
						 tree2Image = Image.createImage("/res/tree2.png");

						 // tower row 2
						 towerRow2Image = Image.createImage("/res/towerrow_2.png");

						 // tower row (lb)
						 towerRowLbImage = Image.createImage("/res/towerrowlb.png");

						 // paw
						 pawImage = Image.createImage("/res/paw.png");
						// --- init font1
          				fontLarge = new BitmapFont();
                         // load the (bitmap-font) image
                         fontImageLarge = Image.createImage("/font1.png");
						fontSmall = new BitmapFont();
                         // load the (bitmap-font) image
                         fontImageSmall = Image.createImage("/font2.png");
						 
                         // font glyph characters
                         String glyphCharacters =
						  "_ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
						  "0123456789!.,():;-?@/+'*\u00a3$ ";
			             fontLarge.load(glyphCharacters, fontImageLarge, 6, 8, true);
						// lastIndex
						fontLarge.lastIndex = fontLarge.glyphCount - 1;

                         // font glyph characters
                         glyphCharacters =
						  "x0123456789";
			             fontSmall.load(glyphCharacters, fontImageSmall, 8, 10, false);

						// stinky sprites
						stinkyImages[ 0 ] = Image.createImage("/res/stinky_1.png");
						stinkyImages[ 1 ] = Image.createImage("/res/stinky_2.png");
						stinkyImages[ 2 ] = Image.createImage("/res/stinky_3.png");

						// bird sprites
						birdImages[ 0 ] = Image.createImage("/res/bird1.png");
						birdImages[ 1 ] = Image.createImage("/res/bird2.png");
						birdImages[ 2 ] = Image.createImage("/res/bird3.png");
						birdImages[ 3 ] = birdImages[ 1 ];

                    } catch (IOException ioe) { System.out.println(ioe.toString()); }
					 
					 // init cloud sprites (using actual screen size)
  					 for (int i=0; i<20; i++) { smallCloudSprites[ i ] = new CloudSprite(25, 600, cloudImages, 2, screenWidth, 45, 0); smallCloudSprites[ i ].reset(); }
					 for (int i=0; i<12; i++) { mediumCloudSprites[ i ] = new CloudSprite(500, 1200, cloudImages, 4, screenWidth, 45, 1); mediumCloudSprites[ i ].reset(); }
					 for (int i=0; i<8; i++) { largeCloudSprites[ i ] = new CloudSprite(700, 1600, cloudImages, 7, screenWidth, 45, 2); largeCloudSprites[ i ].reset(); }

                    // init environment
                    initWorld();

				// set flag; prevent re-init
                    assetsLoaded = true;
			}

               // detect 'back' key
               handleBackKey();

               // detect new high-score
               if (gameView.gameFinished) { if (gameMode == 1) recordScore(GameCanvas.scores[ 0 ]); gameView.gameFinished = false; }

               // return to title screen once the score upload is done
               if (gameState == 14 && rumbleXUploader.ready) gameState = 1;

               // handle title screen menu selection
			if (gameState == 1 && gameView.fireState == 2) { // fire button pressed
                    // Menu indices: 0 resume, 1 single player, 2 multiplayer, 3 setup, 4
                    // instructions, 5 and 6 switch state, 7 sound, 8 vibrate, 9 quit.
                    if (gameView.menuIndex == 5) gameState = 10;
                    else if (gameView.menuIndex == 3) // game setup
					    showSetupForm();
				     else if (gameView.menuIndex == 1) // 1player
                         startSinglePlayer();
				     else if (gameView.menuIndex == 2) // multiplayer
                         startMultiPlayer();
                    else if (gameView.menuIndex == 4) { // instructions
			          gameView.resetPowerBar();
					  // set gameState
                         gameState = 11;
					  // set the camera's y (of the over_world)
					  world.camera.y = 200-screenHeight;
					  // set default helpPage
                         gameView.helpPage = -1;
                    } else if (gameView.menuIndex == 6)
                         gameState = 12;
                    else if (gameView.menuIndex == 9) { // quit
					// call 'destroyApp' so any cleanup work can be carried out safely
					destroyApp(true);
					// exit to system
					notifyDestroyed();
                    } else if (gameView.menuIndex == 0) { // resume
				     // reset powerBar
                         if (GameCanvas.jumpPhase == 0) gameView.resetPowerBar();
                         // return to gameState that was current before pausing
                         gameState = resumeState;
					// cancel resumeFlag
                         resumeFlag = 0;
                         // move the camera back to the cat
	     		    world.setCamera(0, gameView.catHeight - 15);
                         // redraw screen
                         gameView.drawWorld(gameView.bufferGraphics);
				} else if (gameView.menuIndex == 7) { // toggle sound
				     if (soundEnabled) {
					soundEnabled = false;
                              gameView.menuItems[ 7 ] = "Sound:OFF";
                         } else {
					soundEnabled = true;
                              gameView.menuItems[ 7 ] = "Sound:ON";
                         }
				} else if (gameView.menuIndex == 8) { // toggle vibrate
				     if (vibrateEnabled) {
					vibrateEnabled = false;
                              gameView.menuItems[ 8 ] = "Vibrate:OFF";
                         } else {
					vibrateEnabled = true;
                              gameView.menuItems[ 8 ] = "Vibrate:ON";
                         }
				}
				// wait for 'fire' key to be released
                    while(gameView.fireState == 1) Thread.yield();
                    gameView.fireState = 0;

			} // end fire key pressed

			// send current graphics buffer to the screen
			gameView.runFrame(runningThread);
		}
	}
	
	// record a new score
	public final void recordScore(int score){
          // Kept so insertHighScore and the upload form can use the score after the name is
          // entered.
          currentScore = score;
		// establish score position
          scorePosition = 10;
          // Takes the first slot the score strictly beats, so a tie ranks below the existing
          // entry. For example, 90000 beats 80000 at index 3 and shows as "Position 4". A result
          // of 10 means the score is off the table.
          for (int i=0; i<10; i++)
              if (score > highScores[ i ] && scorePosition == 10) scorePosition = i;
		// if position is in the table, prompt user to enter their name
          if (scorePosition < 10) showScoreForm();
	}

	// shift values down and insert a new high-score
	public final void insertHighScore() {
		// move all values below the position down
          for (int i=10 -1; i>scorePosition; i--) {
		    highScores[ i ] = highScores[ i-1 ];
		    highScoreNames[ i ] = highScoreNames[ i-1 ];
          }
	
		// insert current score
          highScores[ scorePosition ] = currentScore;
		// insert current score name
          String name = nameField.getString(), paddedName =
                        "          ";
          // The name is cut to 10 characters and laid over a 10-space template, so the stored name
          // is always the template's 10 bytes. For example, "Sam" becomes "Sam       ". An empty
          // name stays all spaces.
          int length = name.length(); if (length > 10) length = 10;
          byte[] sourceBytes = name.getBytes(), paddedBytes = paddedName.getBytes();
          for (int i=0; i<length; i++) paddedBytes[ i ] = sourceBytes[ i ];
          highScoreNames[ scorePosition ] = new String(paddedBytes);

		// save..
		saveHighScores();
		// return to game
		Display.getDisplay(this).setCurrent(gameView);
          // Goes back to the title screen.
          gameState = 1;
     } 
	
	// init stuff that should only be done once here
	public final void initGame() {
          if (initialized) return;

          // init random number generator
          random = new Random(System.currentTimeMillis());

          // load the splash-screen
          try { splashImage = Image.createImage("/res/splashscreen.png");
                        } catch (IOException ioe) { System.out.println(ioe.toString()); }

          // init gameCanvas
		gameView = new GameCanvas();
          // Full-screen mode changes the canvas size, so the size is read only after it is set.
          gameView.setFullScreenMode(true);
          screenWidth = gameView.getWidth(); screenHeight = gameView.getHeight();
          unclampedWidth = screenWidth; unclampedHeight = screenHeight;
          // Same clamp as in run.
          if (screenWidth > 250) screenWidth = 250; if (screenHeight > 1600) screenHeight = 1600;

          // init 'randomOffset' (x)
          if (screenWidth > 100)
          gameView.randomOffset = Math.abs(random.nextInt()) % (screenWidth-100);
          else gameView.randomOffset = 0;

		// init game world (empty at this point)
		world = new World(1600, screenWidth, screenHeight, false, true);
		// reset camera to origin
          world.camera.y = 0; world.camera.x = 0;

          // load high-scores
          loadHighScores();

          // reset gameState
		gameState = 9;

          // flag complete
          initialized = true;

          // draw splash
          gameView.bufferGraphics.setColor(0xfd69ff);
          // Draws into the off-screen buffer. Nothing appears until the canvas is made current
          // below.
          gameView.bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
          // Horizontal position is half the width minus 40. For example, a 176-pixel-wide screen
          // gives x = 48.
          gameView.bufferGraphics.drawImage(splashImage, screenWidth /2-40, 18, Graphics.TOP|Graphics.LEFT);

          // show the game view
		Display.getDisplay(this).setCurrent(gameView);

          // get a handle to the display
          display = Display.getDisplay(this);
     }

	// attempt to load a sound (playerObject)
	public final void loadSound() {
		try {
			// Tries WAV first. Any failure here, including prefetch or realize, falls through to
			// the AMR attempt.
			sfxPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("dead.wav"), "audio/x-wav");
		     sfxPlayer.prefetch();
		     sfxPlayer.realize();
		} catch (Exception e) {

		// If both attempts fail, the errors are ignored and sfxPlayer may be null. playEffects
		// absorbs that in its catch.
		try {

		sfxPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("dead.amr"), "audio/amr");
		sfxPlayer.prefetch();
		sfxPlayer.realize();
		} catch (Exception e2) {}

		}
	}

	// play sound
	public static void playEffects() {
		// Start and vibrate share one try, so if start throws, the vibration is skipped too.
		try { if (soundEnabled) sfxPlayer.start();
		vibrate(200); } catch (Exception e) {};
	}
	// vibrate device (millis)
	public static void vibrate(int millis) { if (vibrateEnabled) display.vibrate(millis); }

	// process a 'back' key-press (called by thread)
	public final void handleBackKey() {
		// if 'back'/'pause' option is displayed, check user input(keys)
          if (gameView.exitState == 2) {
              // reset exitState
              gameView.exitState = 0;

		    // resume or quit depending on current state
		    if (gameState == 1) {
				 // call 'destroyApp' so any cleanup work can be carried out safely
				 destroyApp(true);
				 // exit to system
				 notifyDestroyed();
		    } else {

                    // return to title screen
			     if (gameState == 3 || gameState == 7) {

                         // return cat to pre-jump state
					gameView.landJump();

				    // set 'resumeFlag'
					resumeState = gameState; resumeFlag = 1;
					// select the resume menu entry
                         gameView.menuIndex = 0;
               }
			    // A back press anywhere but the title screen goes to the title. Resume is offered
			    // only when leaving states 3 or 7.
			    gameState = 1;
          	}
		}
	}

	// init terrain and round sprites
	public final void initWorld() {
         // init terrain
		 gameView.startRound(1500);

		 // random branch heights
         gameView.randomizeBranchHeights();
		 
		 // clear 'splash' array
         gameView.clearSplashes();
     }

	/**
	 * Record 1 layout: bytes 0-39 hold ten 4-byte big-endian scores, and bytes 40-139 hold ten
	 * 10-byte names. Any error is stored in recordError and leaves the defaults in place.
	 */
	public final void loadHighScores() {
		try {
			// open/create the recordStore for loading
		          recordStore = RecordStore.openRecordStore("skankybungee", true);
		     // record_1 = 'scores'
		     if (recordStore.getNumRecords() != 0) {
			     // record 1 = 'scores'
				byte[] data = recordStore.getRecord(1);

				// high-scores
				int wordCount = 0;
				// Each byte is masked with 0xff so values of 0x80 and above do not sign-extend.
				// For example, 150000 is stored as 00 02 49 F0.
				for (int i=0; i < 40;) { highScores[ wordCount ] = (data[ i ] & 0xff) << 24; i++;
								 highScores[ wordCount ] |= (data[ i ] & 0xff) << 16; i++;
								 highScores[ wordCount ] |= (data[ i ] & 0xff) << 8; i++;
								 highScores[ wordCount ] |= (data[ i ] & 0xff); i++;
								 wordCount++;
				}
				// high-score names
		          wordCount = 0;
				// Each name is read back as a fixed 10-byte slice, using the platform default
				// encoding.
				for (int i=40; i < 140; i+=10) highScoreNames[ wordCount++ ] = new String(data, i, 10);
			}
				// close recordStore
		          recordStore.closeRecordStore();
          } catch (Exception e) { recordError = e; recordFailed = true; }
	}

	/**
	 * Writes the same 140-byte layout that loadHighScores reads.
	 */
	public final void saveHighScores() {
		try {
			// open/create the recordStore for saving
		          recordStore = RecordStore.openRecordStore("skankybungee", true);

			// copy high-score/name data to byte-array
			    byte[] hsData = new byte[140];
                  // high-scores
		          int offset = 0;
				// offset reaches 40 here, which is where the names start.
				for (int i=0; i < 10; i++) { hsData[ offset++ ] = (byte) ((highScores[ i ] >> 24) & 0xff);
										   hsData[ offset++ ] = (byte) ((highScores[ i ] >> 16) & 0xff);
										   hsData[ offset++ ] = (byte) ((highScores[ i ] >> 8) & 0xff);
										   hsData[ offset++ ] = (byte) ((highScores[ i ]) & 0xff);
				}
				// high-score names
				byte[] highScoreNameBytes = null;
				for (int i=0; i < 10; i++) { highScoreNameBytes = highScoreNames[ i ].getBytes();
									   // Copies exactly 10 bytes, so every name must encode to at
									   // least 10 bytes. Otherwise an exception aborts the save
									   // and sets recordFailed.
									   System.arraycopy(highScoreNameBytes, 0, hsData, offset, 10);
									   offset += 10;
				}
			// save data
			if (recordStore.getNumRecords() == 0) recordStore.addRecord(hsData, 0, 140);
			else recordStore.setRecord(1, hsData, 0, 140);
				// close recordStore
		          recordStore.closeRecordStore();
          } catch (Exception e) { recordError = e; recordFailed = true;
               try { recordStore.closeRecordStore(); } catch (Exception e2) { } }
	}

	// show form (setup)
	public final void showSetupForm() { gameState = 2;
		// State 2 holds the game loop's menu handling while the form is shown.
		Display.getDisplay(this).setCurrent(buildSetupForm());
	}
	// show form (high-score entry)
	public final void showScoreForm() {
		Display.getDisplay(this).setCurrent(buildScoreForm());
	}
	
	// get values from setupForm, set flag & gameMode
	public final void applySetup() {
		// return to game_view
		Display.getDisplay(this).setCurrent(gameView);

		// set game_mode
		gameMode = playersGroup.getSelectedIndex() + 1;
		
		// set setup confirmed flag true
		setupConfirmed = 1;
		// set jump heights
  		minJumpHeight = minJumpGauge.getValue() * 50 + 300;
  		// The gauges run 0-24, so each height is 300-1500 in steps of 50. After the swap, min is
  		// capped at 1250 and max is kept at least 250 above it. For example, min 1300 and max 1350
  		// become 1250 and 1500.
  		maxJumpHeight = maxJumpGauge.getValue() * 50 + 300;
		// swap min/max placed
  		if (maxJumpHeight < minJumpHeight) { int temp = maxJumpHeight; maxJumpHeight = minJumpHeight; minJumpHeight = temp; }
  		// clamp min
  		if (minJumpHeight > 1250) minJumpHeight = 1250;
          // min/max too close
          if (maxJumpHeight - minJumpHeight < 250) maxJumpHeight = minJumpHeight + 250;

          // set number of rounds
          roundCount = (roundsGroup.getSelectedIndex() + 1) * 5;
          
          // set number of lives
          livesCount = (livesGroup.getSelectedIndex() + 1) * 5;
		// flag the game is ready to start
		gameView.startGame();
	}
	// start single-player game (bypass setup & set defaults)
	public final void startSinglePlayer(){
		// this game_mode
		gameMode = 1;

		// set default number of lives
          livesCount = 5;
		// flag the game is ready to start
		gameView.startGame();
	}
	// start multi-player game (bypass setup & set defaults)
	public final void startMultiPlayer() {
		// this game mode
          gameMode = 2;

          // set default number of lives
          livesCount = 5;
          // set default number of rounds
          roundCount = 5;
          // set default minJumpHeight
          minJumpHeight = 300;
          // set default maxJumpHeight
          maxJumpHeight = 1200;
 		// flag the game is ready to start
		gameView.startGame();
	}

	/**
	 * A single listener for the setup, score, upload and game-view screens, told apart by
	 * displayable.
	 */
	public void commandAction(Command command, Displayable displayable) {
	    // check for command action while on uploadForm
	    if (displayable == uploadForm) { if (command == uploadOkCommand) { /* resume game */ Display.getDisplay(this).setCurrent(gameView);
     	    				  // get player name/id from TextField
     	    				  String name = playerIdField.getString();
     	    				  // Set before submitting, so the run loop waits on
     	    				  // rumbleXUploader.ready before returning to the title.
     	    				  gameState = 14;

     	    				  // The score is passed both as a number and as its decimal string.
     	    				  RumbleXUploader.submitScore(name, currentScore, String.valueOf(currentScore));
     	    				  // reset the uploader
     	    				  rumbleXUploader.reset();
     	              	} else {
     	    				    /* resume game */ gameState = 1; Display.getDisplay(this).setCurrent(gameView);
     	              	}
     	    	}

	    // Exit abandons the setup and keeps the previous settings. Ok applies them and starts a
	    // game.
	    if (displayable == setupForm) {
               // if exit detected, return to gameView
               if (command == exitCommand) { Display.getDisplay(this).setCurrent(gameView); gameState = 1; return;
               } else if (command == okCommand) { applySetup(); return; }
          } else {
	    	// exit command on the game view
	    	if (command.getCommandType() == Command.EXIT && displayable == gameView) {
	    		// exit game if on title screen
                    if (gameState == 1) {
				 // call 'destroyApp' so any cleanup work can be carried out safely
				 destroyApp(true);
				 // exit to system
				 notifyDestroyed();
			} else { if (gameState == 3 || gameState == 7) {
                         // return cat to pre-jump state
					gameView.landJump();
				    // set 'resumeFlag'
					resumeState = gameState; resumeFlag = 1;
					// select the resume menu entry
                         gameView.menuIndex = 0;
					} gameState = 1;
			}
		         // Returns here so that an exit on the game view never reaches the score-form
		         // check.
		         return;
	      }
          // high-score 'ok' command
          if (displayable == scoreForm && command == scoreOkCommand) { insertHighScore();

		   // Checked by default, so the upload form follows unless the user clears the box.
		   if (uploadChoice.isSelected(0)) { // show the upload form if selected
               showUploadForm();
		} }
    	}
	}
	
	// build (startup) form
	private Form buildSetupForm() {
		if (setupForm == null) {
			// Built once and cached, so selections and gauge values carry over to the next
			// showing.
			setupForm = new Form(null, new Item[] { getTitleItem(), getPlayersGroup(), getOptionsItem(), getLivesGroup(), getMinJumpGauge(), getMaxJumpGauge(), getRoundsGroup() });
			setupForm.addCommand(getExitCommand());
			setupForm.addCommand(getOkCommand());
			setupForm.setCommandListener(this);
		}
		return setupForm;
	}
	// exit button
	private Command getExitCommand() {
		if (exitCommand == null) {
			exitCommand = new Command("Exit", Command.EXIT, 1);
		}
		return exitCommand;
	}
	// ok button
	private Command getOkCommand() {
		if (okCommand == null) {
			okCommand = new Command("Ok", Command.OK, 1);
		}
		return okCommand;
	}
	// title and 'GAME SETUP' combined
	private StringItem getTitleItem() {
		if (titleItem == null) {
			titleItem = new StringItem("Mobile Bungee", "game setup");
		}
		return titleItem;
	}
	// number of lives
	private ChoiceGroup getLivesGroup() {
		if (livesGroup == null) {
			livesGroup = new ChoiceGroup("Lives", Choice.EXCLUSIVE,
			new String[] { "5", "10", "15" }, new Image[] { null, null, null });
			livesGroup.setSelectedFlags(new boolean[] { false, false, false });
		}
		return livesGroup;
	}
	// number of concurrent players to setup
	private ChoiceGroup getPlayersGroup() {
		if (playersGroup == null) {
			playersGroup = new ChoiceGroup("No. Players", Choice.EXCLUSIVE,
			new String[] { "One", "Two", "Three", "Four" }, new Image[] { null, null, null, null });
			// "Two" is preselected, which gives gameMode 2 through applySetup.
			playersGroup.setSelectedFlags(new boolean[] { false, true, false, false });
		}
		return playersGroup;
	}
	// 'multi_player options' markup
	private StringItem getOptionsItem() {
		if (optionsItem == null) {
			optionsItem = new StringItem("Multi-Player Only!", "Options:");
		}
		return optionsItem;
	}
	// min-jump height (gauge)
	private Gauge getMinJumpGauge() {
		if (minJumpGauge == null) {
			// Starts at 0, i.e. a minimum jump height of 300.
			minJumpGauge = new Gauge("Min Jump Height", true, 24, 0);
		}
		return minJumpGauge;
	}
	// max-jump height (gauge)
	private Gauge getMaxJumpGauge() {
		if (maxJumpGauge == null) {
			// Starts at 24, i.e. a maximum jump height of 1500.
			maxJumpGauge = new Gauge("Max Jump Height", true, 24, 24);
		}
		return maxJumpGauge;
	}
	// number of rounds
	private ChoiceGroup getRoundsGroup() {
		if (roundsGroup == null) {
			roundsGroup = new ChoiceGroup("Number of Rounds", Choice.EXCLUSIVE,
			new String[] { "5", "10", "15", "20", "25" }, new Image[] { null, null, null, null, null });
			// Five rounds is preselected. Each option is (index + 1) × 5.
			roundsGroup.setSelectedFlags(new boolean[] { true, false, false, false, false });
		}
		return roundsGroup;
	}
	
	// build high-score entry form
	private Form buildScoreForm() {
		if (scoreForm == null) {
			scoreForm = new Form("Top Score", new Item[] { getScoreTitleItem(), getPositionItem(), getNameField(), getUploadChoice() });
			scoreForm.addCommand(getScoreOkCommand());
			scoreForm.setCommandListener(this);
		}
		// getPositionItem sets its text only once, so item 1 is replaced on every showing to
		// display the current position and score.
		try { scoreForm.set(1, new StringItem("Position " + String.valueOf(scorePosition+1),
		    String.valueOf(currentScore))); } catch (Exception e) { };
		return scoreForm;
	}
	// 'top score' and 'ENTER YOU NAME' combined
	private StringItem getScoreTitleItem() {
		if (scoreTitleItem == null) {
			scoreTitleItem = new StringItem("Top Score", "Enter Your Name");
		}
		return scoreTitleItem;
	}
	// score position message (1,2,3,etc)
	private StringItem getPositionItem() {
		if (positionItem == null) {
			// Shows the 1-based position. Index 0 displays as "Position 1".
			positionItem = new StringItem("Position " + String.valueOf(scorePosition+1),
			  String.valueOf(currentScore));
		}
		return positionItem;
	}	
	// text field to capture user's name
	private TextField getNameField() {
		if (nameField == null) {
			// Limited to 10 characters, matching the stored name slot.
			nameField = new TextField("Name:", "", 10, TextField.ANY);
		}
		return nameField;
	}
	// ok button
	private Command getScoreOkCommand() {
		if (scoreOkCommand == null) {
			scoreOkCommand = new Command("Ok", Command.OK, 1);
		}
		return scoreOkCommand;
	}

     // score screen 'choiceGroup' (upload 'yes' selection)
     private ChoiceGroup uploadChoice;

     public ChoiceGroup getUploadChoice() {
          if (uploadChoice == null) {
		    uploadChoice = new ChoiceGroup("Upload score to RumbleX?",
			 Choice.MULTIPLE, new String[] { "Yes..." }, new Image[] { null });
			// Starts checked, so uploading is opted in unless cleared.
			uploadChoice.setSelectedFlags(new boolean[] { true });
		}
          return uploadChoice;
     }

     private Form uploadForm;
     private Command uploadExitCommand, uploadOkCommand;
     private TextField playerIdField;
     private Ticker uploadTicker;

     public Ticker getUploadTicker() { if (uploadTicker == null) uploadTicker = new Ticker("Upload your score to RumbleX online high-score table, enter your name or Player ID. Log on to www.rumblex.com for more information...");

          return uploadTicker; }
	// text field to capture user's name (id)
	public TextField getPlayerIdField() {
		if (playerIdField == null) {
			// This name goes to the uploader, not into the local table, so it is not held to 10
			// characters.
			playerIdField = new TextField("Enter your name or RumbleX.com Player ID:", "", 120, TextField.ANY);
		}
		return playerIdField;
	}
     // build upload form
	public Form getUploadForm() {
		// Built once. The entered text stays in the field between uploads.
		if (uploadForm == null) {
			uploadForm = new Form("Upload to RumbleX", new Item[] { getPlayerIdField() });
			uploadForm.addCommand(getUploadOkCommand());
			// optional 'exit' button
			uploadForm.addCommand(getUploadExitCommand());
			uploadForm.setCommandListener(this);
			uploadForm.setTicker(getUploadTicker());
		}
		return uploadForm;
	}
	// ok button
	public Command getUploadOkCommand() {
		if (uploadOkCommand == null) {
			uploadOkCommand = new Command("Ok", Command.OK, 1);
		}
		return uploadOkCommand;
	}
     // exit button
	public Command getUploadExitCommand() {
		if (uploadExitCommand == null) {
			uploadExitCommand = new Command("Exit", Command.EXIT, 1);
		}
		return uploadExitCommand;
	}
	// score uploader
	private static RumbleXUploader rumbleXUploader = new RumbleXUploader();
	// rumblex 'gameId'
	public static void configureUploader() {
		RumbleXUploader.setGameId(34);
		// set default 'userId'
		RumbleXUploader.setUserId("evan001");
		// set scoreType 'id'
		RumbleXUploader.setScoreType(9);
     }
	/**
	 * The form's commands are handled in commandAction.
	 */
	public final void showUploadForm() { Display.getDisplay(this).setCurrent(getUploadForm()); }

	public void startApp() { resumeGame(); }
	
}
