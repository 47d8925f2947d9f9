/*
 * Runs a virtual-pet game on a MIDP Canvas: a timer-driven update() advances the game state,
 * paint() draws it, and the key handlers move through a three-level menu. A negative phase counter
 * first steps through intro screens and image loading one stage per game tick, then phases 1 to 4
 * run normal play, and phase 5 shows the death screen. The pet's state lives in the Pet2 object
 * game, which both update() and paint() read and change, while TimeUtil static fields carry the
 * screen size and sky colour between the two. Progress is written to the record store "Optionen"
 * by saveOptions in a fixed binary layout that loadOptions reads back in the same order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class AlienCanvas extends Canvas implements CommandListener {
	
	
	/**
	 * Splash image shown during the loading phases; it is dropped in phase 0 once loading is done.
	 */
	private Image introImage;
	/**
	 * Frame sheet used when the pet's current frame is above 11; walkImage covers frames 0 to 11.
	 */
	private Image animImage;
	private Image walkImage;
	/**
	 * Selected top-level entry in menu mode 0, kept in 0..2 by the navigate methods.
	 */
	public int menuIndex;
	/**
	 * 0 is the top-level menu; 1, 2 and 3 are the object, action and options submenus, each with
	 * its own game.action range.
	 */
	public int mode;
	/**
	 * Stage whose sprite set is loaded, or -1 when none is; setSpriteSet loads a new set only when
	 * the stage rises above it.
	 */
	public int spriteSet;
	private Image menubarImage;
	private Image discImage;
	/**
	 * Slots 0, 4, 8 and 12 are drawn directly by paint (stage picture, mountains, status bar,
	 * icons); the Pets pick the others through imageIndex.
	 */
	private Image[] images = new Image[13];
	private String[] introPaths = new String[4];
	/**
	 * Raised once per update() call and set back to 0 on every key press, so it counts calls since
	 * the last key.
	 */
	public int keyPressCount;
	public int phase;
	/**
	 * Counts down the update() calls skipped between game ticks.
	 */
	public int frameDelay;
	public int speed;
	/**
	 * Phase ticks left before actions 12 and 13 give their stat bonus again.
	 */
	public int cooldown;
	/**
	 * Plain autosaves left before the next save that deletes and rebuilds the store.
	 */
	public int cycleCount;
	public int cycleTimer;
	public int cycleLength;
	/**
	 * Row 0 is the current background RGB of the loading screen, row 1 the amount added to each
	 * channel on every loading-phase paint.
	 */
	private int[][] fadeColors = new int[2][3];

	public Image skyImage;
	public Image rocketImage;

	
	private Pet2 game = new Pet2("nameLess");
	Pet[] enemies = new Pet[4];
	Pet[] flyers = new Pet[1];

	Pet alien = new Pet("", 9, 22, 0);
	Pet tool = new Pet("", 7, 5, 0);
	Pet selector = new Pet("", 5, 4, 0);
	
	private genEx_EN_Sony_Hi main;
	/**
	 * Vertical bounce of the menu sprite, set to 4 by a left or right key and lowered by one on
	 * each paint; it is multiplied by 4 when drawn.
	 */
	int bobOffset = 2;
	/**
	 * Number of key-repeat events for '#' since it was last released.
	 */
	int holdCount = 0;
	/**
	 * Ticks since the last key while the cheat input is open; odd values draw the cursor.
	 */
	int cursorBlink = 0;
	boolean cheatMode = false;
	/**
	 * Digits typed while cheat mode is open are appended to the leading "#".
	 */
	String cheatCode = "#";
	boolean isDay;
	boolean debugView = false;
	boolean debugUnlocked = false;

	/**
	 * Sets start values, computes the first loading phase from introPaths and reads any saved
	 * game. With introPaths[2] set to "null" the loop stops at i = 2, so phase starts at -4 and
	 * update() needs five ticks (-4, -3, -2, -1, 0) before play begins.
	 */
	public AlienCanvas(genEx_EN_Sony_Hi midlet) {
		this.main = midlet;
		TimeUtil.setElapsedSeconds(0L);
		animImage = null;
		menuIndex = 0;
		mode = 0;
		speed = 1;
		keyPressCount = 0;
		frameDelay = 0;
		spriteSet = -1;
		cooldown = 0;
		cycleLength = 60;
		cycleTimer = cycleLength;
		cycleCount = 5;
		// Sampled once here; update() refreshes it on each play tick.
		isDay = isDaytime();
		fadeColors[0][0] = 0xFF;
		fadeColors[0][1] = 0xFF;
		fadeColors[0][2] = 0xFF;
		fadeColors[1][0] = -10;
		fadeColors[1][1] = -10;
		fadeColors[1][2] = -10;
		introPaths[0] = "/intro2.png";
		introPaths[1] = "/intro1.png";
		introPaths[2] = "null";
		TimeUtil.skyRed = 0;
		TimeUtil.skyGreen = 180;
		TimeUtil.skyBlue = 180;
		enemies[0] = new Pet("", 1, 1, 0);
		enemies[1] = new Pet("", 1, 1, 0);
		enemies[2] = new Pet("", 2, 1, 0);
		enemies[3] = new Pet("", 3, 6, 2);
		flyers[0] = new Pet("", 6, 2, 0);
		// the intro runs two steps per path before the "null" marker
		for (int i = 0; i < 10; i++) {
			if (introPaths[i].equals("null")) {
				phase = 0 - 2 * i;
				break;
			}
		}
		// A missing resource only prints the stack trace, leaving introImage null.
		try {
			introImage = Image.createImage(introPaths[1]);
		} catch (Exception e) {e.printStackTrace();}
		// Runs last, so saved values replace the defaults from Pet2's constructor; without a saved
		// record those defaults stay.
		this.loadOptions();
	}
	
	/**
	 * Queues the pet's next script steps when game.update() reports nothing to do. Above 250
	 * points, randomBelow(2000) is compared with points (with 500 points any draw below 500 wins)
	 * and a hit calls activateSlot and ends the call. Otherwise randomBelow(10) picks the script:
	 * below 5 a pause followed by "#gole" (below 3) or "#gori", 5 to 7 a "#wave" with a short
	 * pause, and higher values an even choice between a pause and "#neut".
	 */
	private void triggerRandomEvent() {
		int rand = RandomUtil.randomBelow(10);
		if (game.points > 250) {
		if (RandomUtil.randomBelow(2000) < game.points) {
				game.activateSlot();
		return;}}
		if (rand < 5) {
			game.appendScript("#paus", 10+RandomUtil.randomBelow(10));
			if (rand < 3) game.appendScript("#gole", 20+RandomUtil.randomBelow(70));
			else game.appendScript("#gori", 20+RandomUtil.randomBelow(70));
		} else if (rand < 8) {
			game.appendScript("#wave", 35);
			game.appendScript("#paus", 8);
		} else if (RandomUtil.oneIn(2)) {
			game.appendScript("#paus", 20+RandomUtil.randomBelow(30));
		} else game.appendScript("#neut", 20+RandomUtil.randomBelow(30));
	}
	
	
	/**
	 * Called once per timer tick. Pet script, messages and effects advance on every call, but the
	 * rest only runs when frameDelay has reached zero, which it then resets to 18 - speed; with
	 * speed 1 sixteen of every seventeen calls return early.
	 */
	public final void update() {
		if (phase > 0 && game.health > 0) {
			if (!game.update()) triggerRandomEvent();
			// A script longer than 45 characters is dropped entirely and the pet says "UFF!",
			// which stops queued steps from piling up.
			if (game.script.length() > 45) {
				game.showMessage("UFF!", "rot", true);
				game.clearScript();
			}
		}
		game.updateMessages(40);
		game.updateEffects();
		if (frameDelay > 0) {
			frameDelay--;
			return;
		}
		// Death is handled once: phase 5 keeps this block from running again and moves paint() to
		// the death screen. Health is zero or below here, so adding 6 * health lowers the stored
		// age (health -10 takes 60 seconds off) before the store is rebuilt with the final state.
		if (game.health < 1 && phase > 0 && phase < 5) {
			phase = 5;
			game.action = 26;
			mode = 2;
			game.ageSeconds += 6*game.health;
			game.health = 0;
			game.showMessage(Strings.textMonsterDies, "rot", false);
			saveOptions(true, false);
		}
		// A stored age more than five seconds below zero moves birthTime to ten seconds before
		// now.
		if (game.ageSeconds < -5L)
			game.birthTime = game.currentTime - 10L;
		// phases below zero load the intro and the images step by step
		if (phase <= 0) {
			// Phase -4 reloads intro1 and fades the background from red: the red channel starts at
			// 255 and gains 10 per paint, but the clamp in paint keeps it at 255.
			if (phase == -4) {
				fadeColors[0][0] = 255; fadeColors[0][1] = 0; fadeColors[0][2] = 0;
				fadeColors[1][0] = 10; fadeColors[1][1] = 0; fadeColors[1][2] = 0;
				try { introImage = Image.createImage(introPaths[1]);
				} catch (Exception e) {e.printStackTrace();}
				System.gc();
			} else if (phase == -2) {
				try { introImage = Image.createImage(introPaths[0]);
				} catch (Exception e) {e.printStackTrace();}
				fadeColors[0][0] = 0;
				fadeColors[0][1] = 0;
				fadeColors[0][2] = 0;
				fadeColors[1][0] = 0;
				fadeColors[1][1] = 0;
				fadeColors[1][2] = +20;
				System.gc();
			} else if (phase == -1) {
				loadImages();
				System.gc();
			} else if (phase == 0) {
				placeSprites();
				updateSky();
				introImage = null;
				System.gc();
			}
			phase++;
		} else if (phase > 0 && game.health > 0 && phase < 5) {
			isDay = isDaytime();
			game.toggleSlotFrames();
			positionPlanet();
			// cycleTimer counts 60 ticks between autosaves. cycleCount starts at 5, so five saves
			// keep the store and the sixth deletes and rebuilds it before cycleCount returns to 5.
			if (this.cycleTimer < 1) {
				if (this.cycleCount > 0) {
					this.saveOptions(false, false);
					this.cycleCount--;
				} else {
					this.saveOptions(true, false);
					this.cycleCount = 5;
				}
				this.cycleTimer = this.cycleLength;
			} else {
				this.cycleTimer--;
			}
			if (cooldown > 0) cooldown--;
			updateSky();
			TimeUtil.kalendar = Calendar.getInstance();
			game.advanceTime();
			// Loads the next sprite set once the pet's stage has increased.
			setSpriteSet(game.stage);
		}
		
		this.frameDelay = 18 - this.speed;
		
		game.currentTime = TimeUtil.nowSeconds();
		TimeUtil.setElapsedSeconds(game.ageSeconds);
		// While the cheat input is open each tick checks the code, and the input closes once
		// cursorBlink reaches 5 without a key press or the code reaches 7 characters.
		if (this.cheatMode) {
			this.applyCheat();
			if (this.cursorBlink < 5 && this.cheatCode.length() < 7)
				this.cursorBlink++;
			else
				this.resetCheatInput();
		}
		System.gc();
		this.keyPressCount++;
	}

	/**
	 * Scatters the two sky sprites across the width, between y = 10 and about the middle of the
	 * sky (horizonY 160 gives 10 plus randomBelow(80)), and sets both moving left at speeds 1 and
	 * 2.
	 */
	private void placeSprites() {
		enemies[0].setPosition(RandomUtil.randomBelow(TimeUtil.screenWidth), 
				10 + RandomUtil.randomBelow(TimeUtil.horizonY - (TimeUtil.horizonY / 2)));
		enemies[1].setPosition(RandomUtil.randomBelow(TimeUtil.screenWidth), 
				10 + RandomUtil.randomBelow(TimeUtil.horizonY - (TimeUtil.horizonY / 2)));
		enemies[0].setMotion(-1, 0, 1, 0, true);
		enemies[1].setMotion(-1, 0, 2, 0, true);
		flyers[0].setPosition(50, 50);
	}

	/**
	 * Moves the sun along an arc over the day. With horizonY 160 and width 240: at 9 o'clock y =
	 * 160 - 20 - 30 - 50 = 60 and x = 20 * 3 = 60; at 12 y = 30 and x = 120, the peak; at 15 y is
	 * 60 again and x = 180.
	 */
	private void positionPlanet() {
		if (isDay) {
			flyers[0].frame = 0;
			int curY;
			if (TimeUtil.currentHour() <= 12) curY = TimeUtil.horizonY - 20 - (TimeUtil.currentHour() - 6) * 10;
			else curY = TimeUtil.horizonY - 20 - (18 - TimeUtil.currentHour()) * 10;
			int curX = (TimeUtil.screenWidth / 12) * (TimeUtil.currentHour() - 6);
			flyers[0].x = curX;
			flyers[0].y = curY - 50;
		} else {
			flyers[0].frame = 1;
			// at night only the frame changes, the position stays
		}
	}

	/**
	 * By day each sky sprite that has stopped has an even chance to re-enter just past the right
	 * edge at a random height, moving left; then the sky colour in TimeUtil is set to light blue
	 * by day and black by night, which paint uses for the sky fill.
	 */
	private void updateSky() {
		if (isDay) {
			if (!enemies[0].active) {
				if (RandomUtil.oneIn(2)) {
					int curX = TimeUtil.screenWidth + enemies[0].frameWidth - 1;
					int curY = 10 + RandomUtil.randomBelow(
							TimeUtil.horizonY - (TimeUtil.horizonY / 2));
					enemies[0].setPosition(curX, curY);
					enemies[0].setMotion(-1, 0, 1, 0, true);
				}
			}
			if (!enemies[1].active) {
				if (RandomUtil.oneIn(2)) {
					int curX = TimeUtil.screenWidth + enemies[1].frameWidth - 1;
					int curY = 10 + RandomUtil.randomBelow(
							TimeUtil.horizonY - (TimeUtil.horizonY / 2));
					enemies[1].setPosition(curX, curY);
					enemies[1].setMotion(-1, 0, 2, 0, true);
				}
			}
			TimeUtil.skyRed = 180;
			TimeUtil.skyGreen = 220;
			TimeUtil.skyBlue = 240;
		} else {
			TimeUtil.skyRed = 0;
			TimeUtil.skyGreen = 0;
			TimeUtil.skyBlue = 0;
		}
	}

	/**
	 * Loads every fixed image in one try, so a failing file leaves it and the files after it
	 * unset. setSpriteSet then replaces images[0] with the current stage's picture.
	 */
	private void loadImages() {
		try {
			images[0] = Image.createImage("/spriteset2_pic.png");
			images[1] = Image.createImage("/wolke.png");
			images[2] = Image.createImage("/kristall.png");
			images[3] = Image.createImage("/grass.png");
			images[4] = Image.createImage("/gebirge.png");
			images[5] = Image.createImage("/sprites01.png");
			images[6] = Image.createImage("/planeten.png");
			images[7] = Image.createImage("/optionen.png");
			images[8] = Image.createImage("/balken.png");
			images[9] = Image.createImage("/objekte.png");
			images[10] = Image.createImage("/sprites02.png");
			images[11] = Image.createImage("/emotes.png");
			images[12] = Image.createImage("/icons.png");
			menubarImage = Image.createImage("/menubar01.png");
			discImage = Image.createImage("/disc.png");
			skyImage = Image.createImage("/himmel0.png");
			rocketImage = Image.createImage("/rakete.png");
		} catch (Exception e) {e.printStackTrace();}
		setSpriteSet(game.stage);
	}

	/**
	 * Stages 0 to 4 map to spriteset1 to spriteset5; other stages load nothing. spriteSet is
	 * stored even when nothing loads, so lowering the stage needs spriteSet set back to -1 to load
	 * again, as the '*' key handler does.
	 */
	private void setSpriteSet(int stage) {
		if (stage > spriteSet) {
			if (stage == 0) loadSpriteSet("/spriteset1");
			else if (stage == 1) loadSpriteSet("/spriteset2");
			else if (stage == 2) loadSpriteSet("/spriteset3"); 
			else if (stage == 3) loadSpriteSet("/spriteset4");
			else if (stage == 4) loadSpriteSet("/spriteset5");
		}
		spriteSet = stage;
	}

	/**
	 * Builds the _pic, _anim and _walk file names from the prefix, then sizes the pet's frames
	 * from the anim sheet.
	 */
	private void loadSpriteSet(String string) {
		try {
			images[0] = Image.createImage(string + "_pic.png");
			animImage = Image.createImage(string + "_anim.png");
			walkImage = Image.createImage(string + "_walk.png");
			game.layout(animImage.getWidth(), animImage.getHeight());
		} catch (Exception e) {e.printStackTrace();}
		System.gc();
	}

	public final void commandAction(Command c, Displayable d) {}

	/**
	 * Draws one of three screens: the loading fade while phase is 0 or below, the game scene in
	 * phases 1 to 5 while the pet lives, and otherwise the death panel. paint also moves sprites
	 * on screen, because it calls their update methods while drawing.
	 */
	protected final void paint(Graphics g) {
		int cR = 0;
		int cG = 0;
		int cB = 0;
		boolean isColored = false;
		if (phase <= 0) {
			g.setColor(fadeColors[0][0], fadeColors[0][1], fadeColors[0][2]);
			// The step is applied after setting the colour, so each paint shows the previous value
			// and the clamp keeps every channel within 0..255.
			fadeColors[0][0] += fadeColors[1][0];
			fadeColors[0][1] += fadeColors[1][1];
			fadeColors[0][2] += fadeColors[1][2];
			if (fadeColors[0][1] < 0) fadeColors[0][1] = 0;
			else if (fadeColors[0][1] > 255) fadeColors[0][1] = 255;
			if (fadeColors[0][2] < 0) fadeColors[0][2] = 0;
			else if (fadeColors[0][2] > 255) fadeColors[0][2] = 255;
			if (fadeColors[0][0] < 0) fadeColors[0][0] = 0;
			else if (fadeColors[0][0] > 255) fadeColors[0][0] = 255;
			g.fillRect(0, 0, getWidth(), getHeight());
			g.drawImage(introImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
			g.setColor(255, 0, 0);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			// Screen metrics are recorded here so that placeSprites and every later layout can use
			// them.
			if (phase == -1) {
				TimeUtil.horizonY = getHeight() / 2;
				TimeUtil.centerX = getWidth() / 2;
				TimeUtil.screenHeight = getHeight();
				TimeUtil.screenWidth = getWidth();
			} else if (phase == 0) {
				positionPlanet();
				game.layout(animImage.getWidth(), animImage.getHeight());
				game.setPosition(TimeUtil.screenWidth / 2, TimeUtil.horizonY + 60);
				selector.setSize(images[selector.imageIndex].getWidth(),
						images[selector.imageIndex].getHeight());
				int spriteID = game.emote.imageIndex;
				game.emote.setSize(images[spriteID].getWidth(),
						images[spriteID].getHeight());
				for (int i = 0; i < enemies.length; i++) {
					spriteID = enemies[i].imageIndex;
					enemies[i].setSize(images[spriteID].getWidth(),
							images[spriteID].getHeight());
				}
				for (int i = 0; i < game.items.length; i++) {
					spriteID = game.items[i].imageIndex;
					game.items[i].setSize(images[spriteID].getWidth(),
							images[spriteID].getHeight());
				}
				for (int i = 0; i < game.sprites.length; i++) {
					spriteID = game.sprites[i].imageIndex;
					game.sprites[i].setSize(images[spriteID].getWidth(),
							images[spriteID].getHeight());
				}
				spriteID = alien.imageIndex;
				alien.setSize(images[spriteID].getWidth(),
						images[spriteID].getHeight());
				spriteID = tool.imageIndex;
				tool.setSize(images[spriteID].getWidth(),
						images[spriteID].getHeight());
				spriteID = flyers[0].imageIndex;
				flyers[0].setSize(images[spriteID].getWidth(),
						images[spriteID].getHeight());
			}
			g.drawString("loading...", getWidth() / 2, getHeight() - 15, Graphics.HCENTER | Graphics.TOP);
			return;
		}else if (phase > 0 && phase < 6 && game.health > 0) {
			g.setColor(TimeUtil.skyRed, TimeUtil.skyGreen, TimeUtil.skyBlue);
			g.fillRect(0, 0, TimeUtil.screenWidth, TimeUtil.horizonY);
			if (isDay) {
				// Darkens six 4-pixel strips toward the top: with skyRed 180 the step is 9, so the
				// strip at y = 20 is 180 and the one at y = 0 is 135.
				for (int i = 0; i <= 5; i++) {
					int curR = TimeUtil.skyRed - i * (TimeUtil.skyRed / 20);
					int curG = TimeUtil.skyGreen - i * (TimeUtil.skyGreen / 20);
					int curB = TimeUtil.skyBlue - i * (TimeUtil.skyBlue / 20);
					if (curR < 0) curR = 0;
					if (curG < 0) curG = 0;
					if (curB < 0) curB = 0;
					g.setColor(curR, curG, curB);
					g.fillRect(0, (5 - i) * 4, TimeUtil.screenWidth, 4);
				}
				// Lightens overlapping 8-pixel strips from 25 pixels above the horizon, capped at
				// 254; with skyBlue 240 the step is 12 and the last strip would reach 300, so it
				// is drawn at 254.
				for (int i = 0; i <= 5; i++) {
					int curR = TimeUtil.skyRed + i * (TimeUtil.skyRed / 20);
					int curG = TimeUtil.skyGreen + i * (TimeUtil.skyGreen / 20);
					int curB = TimeUtil.skyBlue + i * (TimeUtil.skyBlue / 20);
					if (curR >= 255) curR = 254;
					if (curG >= 255) curG = 254;
					if (curB >= 255) curB = 254;
					g.setColor(curR, curG, curB);
					g.fillRect(0, TimeUtil.horizonY - 25 + i * 4, TimeUtil.screenWidth, 8);
				}
			}
			
			g.setColor(0, 130, 0);
			g.fillRect(0, TimeUtil.horizonY, TimeUtil.screenWidth, TimeUtil.screenHeight);
			int xL = TimeUtil.screenWidth / 4; int xR = (TimeUtil.screenWidth / 10) * 7;
			
			g.drawLine(xL, TimeUtil.horizonY -1, xR, TimeUtil.horizonY -1);
			xL = xL +5; xR = xR -3;
			g.drawLine(xL, TimeUtil.horizonY -1, xR, TimeUtil.horizonY -1);
			g.drawLine(TimeUtil.screenWidth-10, TimeUtil.horizonY -1, TimeUtil.screenWidth, TimeUtil.horizonY -1);
			g.drawLine(0, TimeUtil.horizonY-1, 5, TimeUtil.horizonY-1);
			if (!isDay) g.drawImage(skyImage, TimeUtil.screenWidth / 2, TimeUtil.horizonY, 33);
			// The clip limits drawing to one frame of the sheet, and the image is drawn at the
			// Pet's getLeft/getBottom with anchor 36 (LEFT | BOTTOM).
			g.setClip(flyers[0].x, flyers[0].y, flyers[0].frameWidth,
					flyers[0].frameHeight);
			g.drawImage(images[flyers[0].imageIndex], flyers[0].getLeft(), 
					flyers[0].getBottom(), 36);
			g.setClip(0, 0, getWidth(), getHeight());
			g.drawImage(images[4], TimeUtil.centerX, 
					TimeUtil.horizonY-5, Graphics.HCENTER | Graphics.VCENTER);
			for (int i = 0; i < this.enemies.length; i++) {
				if (this.enemies[i].active) {
					this.enemies[i].update();
					g.setColor(0, 0, 0);
					g.setClip(this.enemies[i].x, this.enemies[i].y, 
							this.enemies[i].frameWidth, this.enemies[i].frameHeight);
					g.drawImage(images[this.enemies[i].imageIndex], this.enemies[i].getLeft(),
							this.enemies[i].getBottom(), 36);
				}
			}
			g.setClip(0,0,getWidth(), getHeight());
			// Each pending effect draws three lines from the top centre to jittered points near
			// it, and the last one's colour tints the header bar below.
			for (int i = 0; i < game.effects.length; i++) {
				if (game.effects[i].pending) {
					g.setColor(game.effects[i].red, game.effects[i].green, 
							game.effects[i].blue);
					g.drawLine(TimeUtil.screenWidth/2, 0, 
							game.effects[i].x - 5 + RandomUtil.randomBelow(6), 
							game.effects[i].y - 1 + RandomUtil.randomBelow(6));
					g.drawLine(TimeUtil.screenWidth/2, 0, 
							game.effects[i].x - 3 + RandomUtil.randomBelow(6), 
							game.effects[i].y - 3 + RandomUtil.randomBelow(6));
					g.drawLine(TimeUtil.screenWidth/2, 0, 
							game.effects[i].x - 1 + RandomUtil.randomBelow(6), 
							game.effects[i].y - 1 + RandomUtil.randomBelow(6));
					cR = game.effects[i].red;
					cG = game.effects[i].green;
					cB = game.effects[i].blue;
					isColored = true;
				}
			}
			int X = game.posX;
			int W = game.cellSize;
			int Y = game.posY;
			g.setColor(110, 80, 60);
			// Two ellipses form the pet's shadow at its position.
			g.fillArc(X, Y-5, W, 10, 0, 360);
			g.setColor(80, 50, 30);
			g.fillArc(X+2, Y-5, W-4, 8, 0, 360);
			if (game.health > 0) {
				int cX = game.posX;
				int cY = game.posY;
				int cW = game.cellSize;
				// updateSourceFrame sets sourceX and sourceY, and drawing the sheet shifted by
				// them inside the clip shows only the current frame.
				int cH = game.frameHeight;	game.updateSourceFrame();
				g.setClip(cX, cY-game.frameHeight, cW, cH);
				if (game.currentFrame() > 11) g.drawImage(animImage, 
							   cX -game.sourceX, cY -game.sourceY, 20);
				else g.drawImage(walkImage, cX -game.sourceX, 
											cY -game.sourceY, 20);
			}
			if (debugView) {
				g.setClip(0, 0, getWidth(), getHeight());
				g.drawLine(game.posX + game.cellSize / 2, 0, game.posX + 
						   game.cellSize / 2, TimeUtil.screenHeight);
			}
			for (int i = 0; i < game.sprites.length; i++) {
				if (game.sprites[i].active) {
					game.sprites[i].update();
					g.setClip(TimeUtil.clampToScreenWidth(game.sprites[i].x), game.sprites[i].y,
							game.sprites[i].frameWidth, game.sprites[i].frameHeight); 
					g.drawImage(images[game.sprites[i].imageIndex], game.sprites[i].getLeft(),
							game.sprites[i].getBottom(), 36);
				}
			}
			for (int i = 0; i < game.items.length; i++) {
				if (game.items[i].active) {
					// The item under the pet's horizontal centre becomes game.selected.
					if (game.items[i].isHit(game.posX + game.cellSize / 2))
						game.selected = i;
					if (debugView) {
						g.setClip(0, 0, getWidth(), getHeight());
						g.drawRect(game.items[i].x, 0, game.items[i].frameWidth, TimeUtil.screenHeight);
					}
					int x = game.items[i].x + 1;
					int w = game.items[i].frameWidth - 2;
					int y = TimeUtil.horizonY + 68;
					g.setClip(0, 0, getWidth(), getHeight());
					g.setColor(80, 50, 30);
					g.fillArc(x+2, y-5, w-4, 8, 0, 360);
					game.items[i].update();
					g.setClip(game.items[i].x, game.items[i].y, game.items[i].frameWidth, game.items[i].frameHeight); 
					g.drawImage(images[game.items[i].imageIndex], game.items[i].getLeft(),
							game.items[i].getBottom(), 36);
				}
			}
			g.setClip(0,0,TimeUtil.screenWidth,TimeUtil.screenHeight);
			g.drawImage(rocketImage, TimeUtil.screenWidth / 2 + 70, TimeUtil.horizonY + 105, 33);
			g.setClip(0,0,getWidth(), getHeight());
			if (debugView) {
				g.setColor(255, 255, 255);
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
				g.drawString("D: " + TimeUtil.days + 
						" H: " + game.hoursOfDay() + 
						" M: " + game.minutesOfHour() +
						" S: " + game.secondsOfMinute(),3,60,36);
				g.setColor(255, 255, 255);
				g.drawString("Spr :"+game.stage,3,72,36);
				g.drawString("Memory: "+(Runtime.getRuntime().freeMemory()/1000)+" kb "+"  "+game.totalMinutes(),3,86,36);
				g.drawString("lastKP"+keyPressCount,3,98,36);
				g.drawString("Shit"+game.countActiveSlots(),3,110,36);
				g.drawString("Founds "+game.selected,3,122,36);
				g.drawString("Timeinterval: "+game.elapsedTime+"  "+game.recordMinutes,3,134,36);
				g.drawString("Fo:"+game.fullness/10+" Fu:"+game.energy/10+" Li:"+game.health/10+" DN:"+game.discipline/10+" M:"+game.moral,3,146,36);

				g.drawString("Command: "+game.action_+"("+game.actionTimer+")",3,158,36);
			}
			g.setColor(255, 255, 255);
			// Sets up the framed circle behind the stage picture in the top right corner.
			int xStart = TimeUtil.screenWidth - images[0].getWidth();
			int w = images[0].getWidth();
			int h = images[0].getHeight();
			g.setColor(0, 0, 0);
			g.fillArc(xStart, 0, w, h, 0, 360);
			g.setColor(10, 90, 110);
			g.fillArc(xStart+2, 2, w-4, h-4, 0, 360);
			g.setClip(0,0,getWidth(), getHeight());
			if (!isColored) g.setColor(10, 90, 110);
			else g.setColor(cR,cG,cB);
			g.fillRect(0, 0, TimeUtil.screenWidth, 16);
			g.setColor(0, 0, 0);
			g.fillRect(0, 16, TimeUtil.screenWidth, 2);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			String ageText = Strings.textAge +" "+
					TimeUtil.formatDuration(game.ageSeconds , true, true, true, false);
			g.setColor(0, 0, 0);
			g.drawString(ageText, 5, 0, Graphics.LEFT | Graphics.TOP);
			g.setColor(255, 255, 255);
			g.drawString(ageText, 4, 1, Graphics.LEFT | Graphics.TOP);
			g.drawImage(images[0], TimeUtil.screenWidth, 0, Graphics.RIGHT | Graphics.TOP);
			g.drawImage(images[12], 1, 19, Graphics.LEFT | Graphics.TOP);
			// Each status row draws the bar image at its row, then narrows the clip to value / 25
			// pixels and draws the image 7 pixels higher so the image's lower half fills that
			// part. A value of 1000 shows 40 pixels, 500 shows 20.
			int imgWidth = images[8].getWidth();
			g.setClip(11, 21, imgWidth, 7);
			g.drawImage(images[8], 11, 21, Graphics.LEFT | Graphics.TOP);
			g.setClip(11, 21, game.fullness / 25, 7);
			g.drawImage(images[8], 11, 14, Graphics.LEFT | Graphics.TOP);
			g.setClip(11, 30, imgWidth, 7);
			g.drawImage(images[8], 11, 30, Graphics.LEFT | Graphics.TOP);
			g.setClip(11, 30, game.energy / 25, 7);
			g.drawImage(images[8], 11, 23, Graphics.LEFT | Graphics.TOP);
			g.setClip(11, 39, imgWidth, 7);
			g.drawImage(images[8], 11, 39, Graphics.LEFT | Graphics.TOP);
			g.setClip(11, 39, game.health / 25, 7);
			g.drawImage(images[8], 11, 32, Graphics.LEFT | Graphics.TOP);
			g.setClip(11, 48, imgWidth, 7);
			g.drawImage(images[8], 11, 48, Graphics.LEFT | Graphics.TOP);
			g.setClip(11, 48, game.discipline / 25, 7);
			g.drawImage(images[8], 11, 41, Graphics.LEFT | Graphics.TOP);
			g.setClip(0,0,getWidth(), getHeight());
			if (game.showEmote()) {
				g.setClip(game.emote.x, game.emote.y,
						game.emote.frameWidth, game.emote.frameHeight); 
				g.drawImage(images[game.emote.imageIndex], game.emote.getLeft(),
						game.emote.getBottom(), 36);
			}
			g.setClip(0,0,TimeUtil.screenWidth, TimeUtil.screenHeight);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
			for (int i = 0; i < game.messages.length; i++)
				if (game.messages[i].visible) {
					g.setColor(0, 0, 0);
					// Text with lastValue above zero is tinted by lastValue, otherwise by five
					// times it; each channel is clamped to 0..255 and the line is drawn 1 pixel
					// down and right in black first as a shadow.
					int isF = 5;
					if (game.messages[i].lastValue > 0) isF = 1;
					int msgR = game.messages[i].red + game.messages[i].lastValue * isF;
					if (msgR > 255) msgR = 255;
					else if (msgR < 0) msgR = 0;
					int msgG = game.messages[i].green + game.messages[i].lastValue * isF;
					if (msgG > 255) msgG = 255;
					else if (msgG < 0) msgG = 0;
					int msgB = game.messages[i].blue + game.messages[i].lastValue * isF;
					if (msgB > 255) msgB = 255;
					else if (msgB < 0) msgB = 0;
					// Messages sit lastValue pixels below the middle of the screen, but never
					// lower than 15 pixels above the bottom.
					int curTop = getHeight() / 2 + game.messages[i].lastValue;
					int curLeft = game.messages[i].x;
					if (curTop > getHeight() -15) curTop = getHeight() -15;
					g.drawString(game.messages[i].text, curLeft+1, curTop+1,
							Graphics.HCENTER | Graphics.BOTTOM);
					g.setColor(msgR, msgG, msgB);
					g.drawString(game.messages[i].text, curLeft, curTop,
						Graphics.HCENTER | Graphics.BOTTOM);
				}
			
			// The menu bar image holds three equal rows and the clip shows one: in mode 0 the top
			// row, in the submenus the bottom row, since the image is drawn a full height up.
			int left = TimeUtil.screenWidth / 2 - menubarImage.getWidth() / 2;
			int top = TimeUtil.screenHeight - menubarImage.getHeight() / 3 -15;
			g.setClip(left, top, menubarImage.getWidth(), menubarImage.getHeight()/3);
			
			if (mode > 0) top = TimeUtil.screenHeight - menubarImage.getHeight() - 15;
			g.drawImage(menubarImage, left, top, Graphics.LEFT | Graphics.TOP);
			if (mode == 0) {
				// Shows the middle row of the image in the 20-pixel slot of the selected entry:
				// animTop lies one third of the image above the clip top. With menuIndex 1 the
				// slot starts 38 pixels right of the bar's left edge.
				g.setClip(menuIndex * 20 + 18 + TimeUtil.centerX - menubarImage.getWidth()/2, top, 20, 30);
				int animTop = TimeUtil.screenHeight - 10 - 2 * (menubarImage.getHeight() / 3) -5;
				g.drawImage(menubarImage, left, animTop, Graphics.LEFT | Graphics.TOP);
			} else {
				if (selector.active) {
					if (selector.frame == 0) {
						selector.x = TimeUtil.centerX - 33;
					} else {
						selector.x = TimeUtil.centerX + 14;
					}
					selector.y = TimeUtil.screenHeight - 28;
					selector.update();
					g.setClip(selector.x, selector.y, selector.frameWidth, selector.frameHeight); 
					g.drawImage(images[selector.imageIndex], selector.getLeft(),
							selector.getBottom(), 36);
				}
				// Actions below 22 index frames of the alien sheet; options actions 22 to 26 map
				// to tool frames 0 to 4.
				alien.frame = game.action;
				if (bobOffset > 0) bobOffset--;
				if (game.action < 22) {
					alien.x = TimeUtil.centerX - 13;
					alien.y = getHeight() - menubarImage.getHeight() / 2 - 5;
					g.setClip(alien.x, alien.y, alien.frameWidth, alien.frameHeight);
					g.drawImage(images[alien.imageIndex], alien.getLeft(),
														  alien.y + bobOffset * 4, 20);
				} else {
					tool.frame = game.action - 22;
					tool.x = TimeUtil.centerX - 13;
					tool.y = getHeight() - menubarImage.getHeight() / 2;
					g.setClip(tool.x, tool.y, tool.frameWidth, tool.frameHeight);
					g.drawImage(images[tool.imageIndex], tool.getLeft(),
														 tool.y + bobOffset * 4, 20);
				}
			}
			g.setClip(0,0,getWidth(), getHeight());
			g.setColor(0, 0, 0);
			g.fillRect(0, TimeUtil.screenHeight - 15, TimeUtil.screenWidth, 2);
			g.setColor(10, 90, 110);
			g.fillRect(0, TimeUtil.screenHeight - 13, TimeUtil.screenWidth, 13);
			g.setColor(90, 140, 155);
			// coins fill the bottom bar in tenths of a percent: 500 coins on a 240-pixel screen
			// fill 120 pixels and show "50 %".
			g.fillRect(0, TimeUtil.screenHeight - 13, getWidth() * game.coins / 1000, 13);
			g.setColor(190, 240, 255);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
			g.drawString(game.coins / 10 + " %", 0, TimeUtil.screenHeight, 36);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
			g.setColor(255, 255, 255);
			String elementName = ageText;
			if (mode > 0) {
				// In the submenus the caption is the item at index game.action, with its price
				// shown divided by ten as a percentage when above zero.
				elementName = game.items[game.action].name;
				if (game.items[game.action].price > 0)
					elementName = elementName +
								  "(" + game.items[game.action].price/10 + "%)";
			} else if (mode == 0) {
				switch (menuIndex) {
				case 0:
					elementName = Strings.textObject;
					break;
				case 1:
					elementName = Strings.textAction;
					break;
				case 2:
					elementName = Strings.textOptions;
					break;
				default: break;
				}
			}
			g.drawString(elementName, TimeUtil.screenWidth / 2, TimeUtil.screenHeight, 33);
			// The disc icon shows during the last three ticks before an autosave.
			if (cycleTimer < 3) {
				g.drawImage(discImage, TimeUtil.screenWidth, TimeUtil.screenHeight, 40);
			}
			if (cheatMode) {
				String code = cheatCode;
				if (cursorBlink % 2 > 0) code = code + "_";
				g.drawString(code, 3, 122, 36);
				return;
			}
			return;
		} else {
			// Death screen. The panel keeps a margin of 1/40 of the width and height, darker
			// stripes shade its edges, and the lifetime line shows game.minutes as whole hours.
			g.setClip(0, 0, getWidth(), getHeight());
			game.sprites[1].setPosition(game.posX, TimeUtil.horizonY);
			int w = TimeUtil.screenWidth / 40;
			int hR = TimeUtil.screenWidth - 2 * w;
			int h = TimeUtil.screenHeight / 40;
			int hMax = TimeUtil.screenHeight - 2 * h;
			g.setColor(0, 0, 0);
			g.fillRoundRect(w, h, hR, hMax, 5, 5);
			g.setColor(10, 90, 110);
			g.fillRoundRect(w + 2, h + 2, hR - 4, hMax - 4, 5, 5);
			g.setColor(20, 120, 140);
			g.fillRoundRect(w + 2, h + 2, 10, hMax - 4, 5, 5);
			g.setColor(25, 140, 160);
			g.fillRoundRect(w + 2, h + 2, 5, hMax - 4, 5, 5);
			g.setColor(0, 70, 90);
			g.fillRoundRect(w + hR - 12, h + 2, 10, hMax - 4, 5, 5);
			g.setColor(0, 50, 70);
			g.fillRoundRect(w + hR - 7, h + 2, 5, hMax - 4, 5, 5);
			h += 6;
			g.setColor(255, 255, 255);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
			g.drawString(Strings.textMonsterDies, TimeUtil.screenWidth/2, h +  2,
					Graphics.HCENTER | Graphics.TOP);
			g.drawString(Strings.textAndAlive, TimeUtil.screenWidth/2, h + 16,
					Graphics.HCENTER | Graphics.TOP);
			g.drawString("" + game.minutes / 60 + " " + Strings.unitHour + " " +
					Strings.textSpace, TimeUtil.screenWidth/2, h + 30,
					Graphics.HCENTER | Graphics.TOP);
			g.setColor(0,255,0);
			g.drawString(Strings.textRestartHint, TimeUtil.screenWidth/2, getHeight() - h,
					Graphics.HCENTER | Graphics.BOTTOM);
		}
	}

	/**
	 * Releasing '#' (key code 35) clears the hold count, so only an unbroken hold opens cheat
	 * mode.
	 */
	protected final void keyReleased(int keyCode) {
		if (keyCode == 35) holdCount = 0;
	}

	protected final void keyRepeated(int keyCode) {
		// holding '#' opens the cheat input
		if (keyCode == 35) {
			if (!cheatMode) holdCount++;
			// Five repeat events open the input; holdCount stops rising once it is open.
			if (holdCount >= 5) cheatMode = true;
		}
	}

	/**
	 * Maps the number keys and the '*' and '#' codes to values 0 to 12; other keys go through
	 * getGameAction, where UP, LEFT, RIGHT, DOWN and FIRE become the keypad values 2, 4, 6, 8 and
	 * 5. While the cheat input is open, each digit 0 to 9 is appended to cheatCode and the blink
	 * counter restarts.
	 */
	protected final void keyPressed(int keyCode) {
		System.gc();
		keyPressCount = 0;
		int key = -1;
		int keyCodeAction = getGameAction(keyCode);
		if (cheatMode) {
			cursorBlink = 0;
		}
		if (keyCode == 49) key = 1;
		else if (keyCode == 50) key = 2;
		else if (keyCode == 51) key = 3;
		else if (keyCode == 52) key = 4;
		else if (keyCode == 53) key = 5;
		else if (keyCode == 54) key = 6;
		else if (keyCode == 55) key = 7;
		else if (keyCode == 56) key = 8;
		else if (keyCode == 57) key = 9;
		else if (keyCode == 48) key = 0;
		else if (keyCode == 42) key = 11;
		else if (keyCode == 35) key = 12;
		else switch (keyCodeAction) {
		case 1: 
			key = 2;
			break;
		case 2:
			key = 4;
			break;
		case 5:
			key = 6;
			break;
		case 6: 
			key = 8;
			break;
		case 8:
			key = 5;
			break;
		}
		if (cheatMode & key >= 0 & key < 10) 
			cheatCode = cheatCode + "" + key;
		
		switch (key) {
		case 0:
			return;
		case 1:
			return;
		case 2:
			if (game.health > 0)
				confirmSelection();
			return;
		case 3:
			return;
		case 4:
			bobOffset = 4;
			if (game.health > 0) {
				navigateLeft();
				return;
			}
			game.showMessage(Strings.textPlsRestart, "rot", false);
			return;
		// 5 confirms while the pet lives; on the death screen it starts a new pet, rebuilds the
		// store and goes straight to phase 1.
		case 5:
			if (game.health > 0) {
				confirmSelection();
				return;
			}
			resetGame();
			saveOptions(true, false);
			phase = 1;
			return;
		case 6:
			bobOffset = 4;
			if (game.health > 0) {
				navigateRight();
				return;
			}
			game.showMessage(Strings.textPlsRestart, "rot", false);
			return;
		case 7:
			return;
		// 8 leaves any submenu for the top level and hides the selector arrow.
		case 8:
			selector.active = false;
			if (game.health > 0) {
				mode = 0;
				return;
			}
			return;
		case 9:
			return;
		// '*' works only when debugUnlocked is set: above stage 2 it drops the stage to 0 and
		// clears spriteSet so stage 0's set loads on the next tick, otherwise it sets discipline
		// to 1000.
		case 11:
			if (debugUnlocked) {
				if (game.stage > 2) {
					spriteSet = -1;
					game.stage = 0;
				} else {
					game.discipline = 1000;
					game.showMessage("/clear", "gruen", false);
					game.showMessage("Das Alien w\u00e4chst", "gruen", false);
					game.showMessage("in K\u00fcrze...", "gruen", false);
				}
			}
			return;
		}
	}

	/**
	 * Shows the left selector arrow and steps backward with wrap-around: menu 0..2, objects 0..8,
	 * actions 10..17, options 22..26 (going left from 0 in objects jumps to 8).
	 */
	private void navigateLeft() {
		if (mode > 0) {
			selector.active = true;
			selector.frame = 0;
			selector.cooldown = 3;
		}
		switch (mode) {
		case 0:
			if (menuIndex > 0)
				menuIndex--;
			else
				menuIndex = 2;
			return;
		case 1:
			if (game.action > 0) {
				game.action--;
				return;
			}
			game.action = 8;
			return;
		case 2:
			if (game.action > 10) {
				game.action--;
				return;
			}
			game.action = 17;
			return;
		case 3:
			if (game.action > 22) {
				game.action--;
				return;
			}
			game.action = 26;
		default: break;
		}
	}

	/**
	 * Mirror of navigateLeft with the right arrow: each range wraps from its last value to its
	 * first, for example actions 17 to 10.
	 */
	private void navigateRight() {
		if (mode > 0) {
			selector.active = true;
			selector.frame = 1;
			selector.cooldown = 3;
		}
		switch (mode) {
		case 0:
			if (menuIndex < 2)
				menuIndex++;
			else
				menuIndex = 0;
			return;
		case 1:
			if (game.action < 8) {
				game.action++;
				return;
			}
			game.action = 0;
			return;
		case 2:
			if (game.action < 17) {
				game.action++;
				return;
			}
			game.action = 10;
			return;
		case 3:
			if (game.action < 26) {
				game.action++;
				return;
			}
			game.action = 22;
		default: break;
		}
	}
	/**
	 * Mode 0 opens the chosen submenu at its first action. In mode 1 an inactive item is bought
	 * and placed at a random x between 0 and screenWidth - 20, with a green effect 10 pixels right
	 * of it; an active item gives a message instead.
	 */
	private void confirmSelection() {
		if (mode == 0) {
			switch (menuIndex) {
			case 0:
				game.action = 0;
				mode = 1;
				return;
			case 1:
				mode = 2;
				game.action = 10;
				return;
			case 2:
				mode = 3;
				game.action = 22;
			default: break;
			}
		} else if (mode == 1) {
			if (!this.game.items[this.game.action].active) {
				int x = RandomUtil.randomBelow(TimeUtil.screenWidth - 20);
				game.spawnEffectAt(5, x + 10, 80, 0, 150, 0);
				game.buyItem(game.action, x);
				return;
			}
			game.showMessage(Strings.textUnavailable, "rot", false);
		} else if (mode == 2)  {
			switch (this.game.action) {
			case 10:
				game.showMessage("ok", "gruen", true);
				game.appendScript("#gole", 50);
				game.actionTimer = 8;
				game.fullness -= 5;
				return;
			case 11:
				game.showMessage("ok", "gruen", true);
				game.appendScript("#gori", 50);
				game.actionTimer = 8;
				game.fullness -= 5;
				return;
			// The stat bonus is paid only when cooldown is zero and then locks for 50 ticks; the
			// spend, emote and effect happen even during the lock.
			case 12: {
				if (game.spend(10)) {
					game.setEmote(0, 50);
					game.setAction("#fun_", 50);
					game.spawnEffect(20, 0, 255, 0);
					if (cooldown== 0) {
						game.energy += 20;
						game.adjustDiscipline(14);
						game.moral += 2;
						cooldown = 50;
					}
				}
				return;
			}
			case 13: {
				if (this.game.spend(10)) {
					game.setEmote(6, 50);
					game.setAction("#ouch", 50);
					game.sprites[0].setPosition(game.posX, game.posY - 20 - 
							game.frameHeight/2);
					game.sprites[0].frame = 3;
					game.sprites[0].cooldown = 10;
					game.spawnEffect(20, 255, 0, 0);
					if (cooldown== 0) {
						game.energy += 20;
						game.adjustDiscipline(14);
						game.moral -= 2;
						cooldown = 60;
					}
				}
				return;
			}
			case 14:
				// More than 50 coins are needed; the pet gains between 100 and about 300 health
				// and 50 coins are taken.
				if (game.coins > 50) {
					game.setEmote(6, 30);
					game.setAction("#ouch", 50);
					game.sprites[0].setPosition(game.posX + game.cellSize / 2, 
												game.posY - 20 - game.frameHeight / 2);
					game.sprites[0].frame = 1;
					game.sprites[0].cooldown = 40;
					game.health += (100 + RandomUtil.randomBelow(200));
					game.coins -= 50;
					game.spawnEffect(40, 0, 0, 255);
					return;
				}
				game.showMessage(Strings.textNoEnergy, "rot", false);
				return;
			case 15:
				// Coins are taken only when flashSlot reports success.
				if (game.coins > 40) {
					if (game.flashSlot()) {
						game.coins -= 40;
						return;
					}
					game.showMessage(Strings.textAllClean, "rot", false);
					return;
				}
				game.showMessage(Strings.textNoEnergy, "rot", false);
				return;
			case 16:
				int i = game.collectReward();
				if (i > 0) {
					game.coins += i;
					return;
				}
				game.showMessage(Strings.textNothingToDo, "rot", false);
				return;
			case 17:
				// Acts as a toggle: a sleeping pet goes back to "#neut", any other one falls
				// asleep.
				if (!game.action_.equals("#slep")) {
					game.sleep(99);
					return;
				}
				game.setAction("#neut", 20);
			default: break;
			}
		} else if (mode == 3)  {
			switch (game.action) {
			case 22:
				exitGame();
				return;
			case 23:
				game.showStats();
				return;
			case 24:
				// Saves before showing the help form, since the canvas stops receiving ticks and
				// keys while it is off screen.
				saveOptions(true, false);
				this.main.display.setCurrent(this.main.helpForm);
				return;
			case 25:
				game.showMessage(Strings.menuRecords + ":", "gruen", false);
				game.showMessage("" + game.recordMinutes / 60 + " " + Strings.unitHour, "gruen", false);
				return;
			case 26:
				resetGame();
			default: break;
			}
		}
	}

	/**
	 * True for hours 7 to 17; 6 o'clock and 18 o'clock count as night.
	 */
	private static boolean isDaytime() {
		if (TimeUtil.currentHour() > 6 && TimeUtil.currentHour() < 18) return true;
		return false;
	}
	
	private void exitGame() {
		saveOptions(true, false);
		this.main.exitApp();
	}

	/**
	 * Compares the typed code with fixed strings and resets the input after any match; a code that
	 * matches nothing stays open until update() closes it. The store-rebuilding code passes
	 * hsReset so the record is zeroed.
	 */
	private void applyCheat() {
		if (cheatCode.equals("#76937")) {
			game.showMessage("/clear", "", false);
			game.showMessage("Cheat activated", "rot", false);
			game.coins = 1000;
			game.showMessage("full Energy", "rot", false);
			resetCheatInput();
		} else if (cheatCode.equals("#73738")) {
			game.showMessage("/clear", "", false);
			game.showMessage("Cheat activated", "rot", false);
			game.showMessage("HS resettet", "rot", false);
			saveOptions(true, true);
			resetCheatInput();
		} else if (cheatCode.equals("#78287")) {
			game.showMessage("/clear", "", false);
			game.showMessage("Cheat activated", "rot", false);
			if (debugView) {
				debugView = false;
			} else {
				debugView = true;
			}
			resetCheatInput();
		} else if (cheatCode.equals("#6294")) {
			game.showMessage("/clear", "", false);
			game.showMessage("Cheat activated", "rot", false);
			game.fullness = 1000;
			game.points = 1000;
			game.energy = 1000;
			game.health = 1000;
			resetCheatInput();
		} else if (cheatCode.equals("#6464")) {
			game.showMessage("/clear", "", false);
			game.showMessage("Cheat activated", "rot", false);
			game.fullness = 1;
			game.energy = 1;
			game.health = 1;
			resetCheatInput();
		} else if (cheatCode.equals("#75337")) {
			game.showMessage("/clear", "", false);
			game.showMessage("Cheat activated", "rot", false);
			game.showMessage("good night", "rot", false);
			game.sleep(99);
			resetCheatInput();
		} else if (cheatCode.equals("#476987")) {
			game.showMessage("/clear", "", false);
			game.showMessage("Cheat activated", "rot", false);
			game.showMessage("ur Alien feels strong now!", "rot", false);
			game.discipline = 1000;
			resetCheatInput();
		}
	}

	private void resetCheatInput() {
		cheatMode = false;
		cursorBlink = 0;
		holdCount = 0;
		cheatCode = "#";
	}
	
	/**
	 * Writes the game state as three longs, nine ints and four boolean-int pairs for sprites 2 to
	 * 5, 80 bytes in all, in the order loadOptions reads them, so both must change together. The
	 * record value is first raised to the current minutes, or zeroed when hsReset is set. A write
	 * error leaves a short record that is still stored.
	 */
	private void saveOptions(boolean createNew, boolean hsReset) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		if (hsReset) game.recordMinutes = 0;
		else if (game.recordMinutes < game.minutes) game.recordMinutes = game.minutes;
		
		try {
			dos.writeLong(game.birthTime);
			dos.writeLong(game.lastUpdateTime);
			dos.writeLong(game.ageSeconds);
			dos.writeInt(game.recordMinutes);
			dos.writeInt(game.fullness);
			dos.writeInt(game.energy);
			dos.writeInt(game.health);
			dos.writeInt(game.coins);
			dos.writeInt(game.discipline);
			dos.writeInt(game.moral);
			dos.writeInt(game.stage);
			dos.writeInt(game.points);
			for (int i = 0; i < 4; i++) {
				dos.writeBoolean(game.sprites[i + 2].active);
				dos.writeInt(game.sprites[i + 2].x);
			}
		}
		catch (IOException ioe) {}
		
		RecordStore rs = null;
		// Deleting the store first makes the open below fail, so the state goes in through
		// addRecord as record 1 of a new store.
		if (createNew)
			try {
				RecordStore.deleteRecordStore("Optionen");
			} catch (Exception e) {e.printStackTrace();}
		// overwrite the first record, or create the store if it does not exist
		try {
			byte[] record = baos.toByteArray();
			rs = RecordStore.openRecordStore("Optionen", false);
			rs.setRecord(1, record, 0, record.length);
		} catch (RecordStoreException rse) {
			try {
				byte[] record2 = baos.toByteArray();
				rs = RecordStore.openRecordStore("Optionen", true);
				rs.addRecord(record2, 0, record2.length);
			} catch (RecordStoreException rse2) {rse2.printStackTrace();}
		} finally {
			try {
				dos.close();
				baos.close();
				if (rs != null) rs.closeRecordStore();
			} catch (Exception e) {
				System.out.println("Fehler beim Schlie\u00dfen von Recordset");
			}
		}
	}
	
	/**
	 * Reads record 1 in the layout saveOptions writes. A missing store only prints the stack trace
	 * and keeps the current values; a short record stops at the first missing field and leaves
	 * that field and the later ones unchanged. The four sprites are placed 4 pixels below
	 * TimeUtil.horizonY.
	 */
	private void loadOptions() {
		RecordStore rs = null;
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		try {
			rs = RecordStore.openRecordStore("Optionen", false);
			byte[] record = rs.getRecord(1);
			bais = new ByteArrayInputStream(record);
			dis = new DataInputStream(bais);
			try {
				game.birthTime = dis.readLong();
				game.lastUpdateTime = dis.readLong();
				game.ageSeconds = dis.readLong();
				game.recordMinutes = dis.readInt();
				game.fullness = dis.readInt();
				game.energy = dis.readInt();
				game.health = dis.readInt();
				game.coins = dis.readInt();
				game.discipline = dis.readInt();
				game.moral = dis.readInt();
				game.stage = dis.readInt();
				game.points = dis.readInt();
				for (int i = 0; i < 4; i++) {
					game.sprites[i + 2].active = dis.readBoolean();
					game.sprites[i + 2].x = dis.readInt();
					game.sprites[i + 2].y = TimeUtil.horizonY + 4;
				}
			} catch (IOException ioe) {
			}
		} catch (RecordStoreException rse) {rse.printStackTrace();
		} finally {
			try {
				if (rs != null) rs.closeRecordStore();
			} catch (Exception e) {
				System.out.println("Fehler beim Schlie\u00dfen von Recordset");
			}
		}
	}

	/**
	 * Resets the pet, loads the first sprite set and rebuilds the store with the fresh state, then
	 * returns to the top-level menu at its first entry.
	 */
	private void resetGame() {
		game.reset();
		game.showMessage(Strings.textDone, "gruen", false);
		loadSpriteSet("/spriteset1");
		saveOptions(true, false);
		mode = 0;
		menuIndex = 0;
	}
}
