/*
 * Runs a MIDlet game inside a headless MicroEmulator host and checks its menus, purchases, care
 * actions, aging, saving, cheat codes and day cycle, then tests pet, sprite, time and message
 * behaviour on standalone instances. The host starts once, and the MIDlet, its canvas and the game
 * object sit in static fields that every job test reads and changes. Those tests therefore rely on
 * the name order fixed below, and most begin with restart(). Private fields are read by
 * reflection, and input goes through keyPressed after the canvas mode and game action are set
 * directly. Effects that happen on the game's own thread are awaited by polling with waitFor.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Name order runs job1 through job9 in sequence; job5 ends its MIDlet and calls startHost again,
 * so the shared fields point at a live game before job6.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
	/**
	 * Shared by every test and reassigned on each call to startHost.
	 */
	static genEx_EN_Sony_Hi midlet;
	static AlienCanvas canvas;
	static Pet2 game;

	@BeforeClass
	public static void startHost() throws Exception {
		// With the system class loader the MIDlet's classes are the test's own, so the cast below
		// and the direct field reads refer to the same types.
		Headless.main(new String[] {"--usesystemclassloader", "genEx_EN_Sony_Hi"});
		midlet = (genEx_EN_Sony_Hi) MIDletBridge.getCurrentMIDlet();
		canvas = midlet.canvas;
		game = gameOf(canvas);
		// Tests start only once the canvas has reached phase 1, the phase job1 and job6 treat as
		// normal play.
		waitFor(() -> canvas.phase == 1);
	}

	/**
	 * Throws NoSuchFieldException if AlienCanvas has no declared field named game.
	 */
	static Pet2 gameOf(AlienCanvas alienCanvas) throws Exception {
		Field field = AlienCanvas.class.getDeclaredField("game");
		field.setAccessible(true);
		return (Pet2) field.get(alienCanvas);
	}

	/**
	 * Polls every 20 ms for up to 15 s and fails with "timed out" after that; a condition that is
	 * already true returns without sleeping.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(20);
		}
	}

	static Timer timerOf(genEx_EN_Sony_Hi midlet) throws Exception {
		Field field = genEx_EN_Sony_Hi.class.getDeclaredField("timer");
		field.setAccessible(true);
		return (Timer) field.get(midlet);
	}

	/**
	 * Counts only visible messages with exactly equal text, so a hidden slot still holding the
	 * text gives false.
	 */
	static boolean shows(Pet2 pet, String text) {
		for (int i = 0; i < pet.messages.length; i++)
			if (pet.messages[i].visible && pet.messages[i].text.equals(text)) return true;
		return false;
	}

	/**
	 * Skips the arrow navigation that job2 tests. Per job2, mode 1 carries actions 0 to 8, mode 2
	 * carries 10 to 17 and mode 3 carries 22 to 26.
	 */
	static void choose(int mode, int action) {
		canvas.mode = mode;
		game.action = action;
		canvas.keyPressed('5');
	}

	static void restart() throws InterruptedException {
		// Action 26 resets the pet, as job5 shows; waiting for zero active slots keeps leftovers
		// of the previous test out of the next one.
		choose(3, 26);
		waitFor(() -> game.countActiveSlots() == 0);
	}

	/**
	 * Shifts the birth and last-update times back instead of sleeping. The game loop then applies
	 * the elapsed minutes, and the wait ends once it records an update at or after the time
	 * captured here.
	 */
	static void passMinutes(int minutes) throws InterruptedException {
		long now = TimeUtil.nowSeconds();
		game.birthTime -= 60 * minutes;
		game.lastUpdateTime -= 60 * minutes;
		waitFor(() -> game.lastUpdateTime >= now);
	}

	@Test
	public void job1StartReachesTheMeadowWithANewPet() throws Exception {
		assertEquals(1, canvas.phase);
		assertTrue(TimeUtil.screenWidth > 0);
		assertEquals(500, game.fullness);
		assertEquals(500, game.energy);
		assertEquals(500, game.health);
		assertEquals(1000, game.coins);

		// The timer held before the pause must be cancelled after resume; Timer.schedule reports a
		// cancelled timer with IllegalStateException.
		Timer beforePause = timerOf(midlet);
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		MIDletBridge.getMIDletAccess(midlet).startApp();
		try {
			beforePause.schedule(new TimerTask() { public void run() {} }, 0);
			fail("the paused timer still runs beside the resumed one");
		} catch (IllegalStateException cancelled) {}
		// A still-rising key press count shows that the new timer keeps driving the canvas.
		int steps = canvas.keyPressCount;
		waitFor(() -> canvas.keyPressCount > steps);
	}

	@Test
	public void job2MenuKeysWrapAndOpenTheirEntries() {
		// '8' returns to the top menu and menuIndex is pinned to 0, so '4' must wrap left to entry
		// 2, the last of three.
		canvas.keyPressed('8');
		canvas.menuIndex = 0;
		canvas.keyPressed('4');
		assertEquals(2, canvas.menuIndex);
		canvas.keyPressed('6');
		assertEquals(0, canvas.menuIndex);
		// '5' opens entry 0 (mode 1), whose actions also wrap: left from 0 goes to 8.
		canvas.keyPressed('5');
		assertEquals(1, canvas.mode);
		assertEquals(0, game.action);
		canvas.keyPressed('4');
		assertEquals(8, game.action);
		canvas.keyPressed('6');
		assertEquals(0, game.action);
		canvas.keyPressed('8');
		canvas.keyPressed('6');
		canvas.keyPressed('5');
		assertEquals(2, canvas.mode);
		assertEquals(10, game.action);
		canvas.keyPressed('4');
		assertEquals(17, game.action);
		canvas.keyPressed('6');
		assertEquals(10, game.action);
		canvas.keyPressed('8');
		assertEquals(0, canvas.mode);
		canvas.keyPressed('6');
		canvas.keyPressed('5');
		assertEquals(3, canvas.mode);
		assertEquals(22, game.action);
		canvas.keyPressed('4');
		assertEquals(26, game.action);
		canvas.keyPressed('6');
		assertEquals(22, game.action);
		canvas.keyPressed('8');
		assertEquals(0, canvas.mode);
	}

	@Test
	public void job3BoughtItemFallsAndThePetEatsIt() throws Exception {
		restart();
		choose(1, 0);
		assertTrue(game.items[0].active);
		// Buying item 0 costs 40: 1000 becomes 960.
		assertEquals(960, game.coins);
		waitFor(() -> !game.items[0].isMoving());
		// The script is cleared and only #neut is set, for 99, so the pet does nothing else while
		// standing one pixel right of the landed item.
		game.clearScript();
		game.setAction("#neut", 99);
		game.posX = game.items[0].x + 1;
		waitFor(() -> shows(game, Strings.eatenText));
		// Eating adds 150 to fullness: 500 becomes 650.
		assertEquals(650, game.fullness);
		assertFalse(game.items[0].active);

		choose(1, 1);
		// The second purchase of item 1, made while the first is still out, is refused.
		choose(1, 1);
		assertTrue(shows(game, Strings.textUnavailable));
		// Ten coins are too few for item 2, so nothing drops and the no-energy text shows.
		game.coins = 10;
		choose(1, 2);
		assertFalse(game.items[2].active);
		assertTrue(shows(game, Strings.textNoEnergy));

		// The standalone item's cooldown is set to 1 and then updated, so across the 60 later
		// updates it is never eaten and fullness stays 500.
		Pet2 expiring = petAtItem(0, 0, 500);
		expiring.update();
		expiring.items[0].cooldown = 1;
		expiring.items[0].update();
		for (int i = 0; i < 60; i++) expiring.update();
		assertEquals(500, expiring.fullness);
	}

	@Test
	public void job4CareActionsCostCoinsAndChangeThePet() throws Exception {
		restart();
		choose(2, 10);
		// Action 10 takes 5 fullness and either queues #gole in the script or has already started
		// it.
		assertEquals(495, game.fullness);
		assertTrue(game.script.contains("#gole50") || game.action_.equals("#gole"));
		choose(2, 11);
		assertTrue(game.script.contains("#gori50") || game.action_.equals("#gori"));

		// Zeroing the canvas cooldown lets the next choice take effect at once. Actions 12 and 13
		// each cost 10 coins and add 20 energy and 14 discipline; moral goes to 2 and then back to
		// 0.
		canvas.cooldown = 0;
		choose(2, 12);
		assertEquals(990, game.coins);
		assertEquals(520, game.energy);
		assertEquals(14, game.discipline);
		assertEquals(2, game.moral);
		canvas.cooldown = 0;
		choose(2, 13);
		assertEquals(980, game.coins);
		assertEquals(540, game.energy);
		assertEquals(28, game.discipline);
		assertEquals(0, game.moral);

		choose(2, 14);
		// Action 14 costs 50 coins and lifts health from 500 into the 600 to 799 range.
		assertEquals(930, game.coins);
		assertTrue(game.health >= 600 && game.health < 800);

		// With no droppings, action 15 only reports all clean. After one slot is activated it
		// costs 40 coins and the slot clears.
		choose(2, 15);
		assertTrue(shows(game, Strings.textAllClean));
		game.activateSlot();
		choose(2, 15);
		assertEquals(890, game.coins);
		waitFor(() -> game.countActiveSlots() == 0);

		// Action 16 has nothing to act on until item 0 is bought; then it costs 20 coins.
		choose(2, 16);
		assertTrue(shows(game, Strings.textNothingToDo));
		choose(1, 0);
		choose(2, 16);
		assertEquals(870, game.coins);

		// Action 17 toggles between #slep and #neut.
		choose(2, 17);
		assertEquals("#slep", game.action_);
		assertTrue(shows(game, Strings.textZzz));
		choose(2, 17);
		assertEquals("#neut", game.action_);

		// Forty coins are below action 14's cost of 50, so no coins are taken.
		game.coins = 40;
		choose(2, 14);
		assertEquals(40, game.coins);
		assertTrue(shows(game, Strings.textNoEnergy));
	}

	@Test
	public void job5OptionsShowStatsHelpRecordRestartAndExit() throws Exception {
		choose(3, 23);
		assertTrue(shows(game, Strings.textDevelops));
		choose(3, 24);
		// The help form is shown asynchronously, and the back command returns display to the
		// canvas.
		waitFor(() -> midlet.display.getCurrent() == midlet.helpForm);
		midlet.commandAction(genEx_EN_Sony_Hi.backCommand, midlet.helpForm);
		waitFor(() -> midlet.display.getCurrent() == canvas);
		choose(3, 25);
		assertTrue(shows(game, Strings.menuRecords + ":"));

		game.fullness = 100;
		choose(3, 26);
		assertEquals(500, game.fullness);
		assertTrue(shows(game, Strings.textDone));

		game.coins = 123;
		// Action 22 ends the MIDlet; the new current MIDlet differs, and a canvas built afterwards
		// reads back the 123 coins, so the state was stored on exit.
		choose(3, 22);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
		assertEquals(123, gameOf(new AlienCanvas(midlet)).coins);
		// MicroEmulator stops an ended MIDlet's timers only in the classes it loads itself
		timerOf(midlet).cancel();
		// Restarts the host so the static fields point at a running game for the later tests.
		startHost();
	}

	@Test
	public void job6TimeAgesThePetGrowsItAndCanKillIt() throws Exception {
		restart();
		// Ten minutes take 20 fullness, 30 energy and 10 health, and add 100 coins to 500.
		game.coins = 500;
		passMinutes(10);
		assertEquals(480, game.fullness);
		assertEquals(470, game.energy);
		assertEquals(490, game.health);
		assertEquals(600, game.coins);

		// With discipline 1000, one minute at moral -1 raises stage to 2, and another at moral 1
		// raises it to 3.
		game.discipline = 1000;
		game.moral = -1;
		passMinutes(1);
		assertEquals(2, game.stage);
		assertTrue(shows(game, Strings.textMonsterGrows));
		game.discipline = 1000;
		game.moral = 1;
		passMinutes(1);
		assertEquals(3, game.stage);

		// With 2000 points, an empty script and an expired action timer, the game activates a slot
		// on its own.
		game.points = 2000;
		game.clearScript();
		game.actionTimer = 0;
		waitFor(() -> game.countActiveSlots() > 0);

		// Zero health moves the canvas to phase 5; '5' there starts a fresh pet back in phase 1 at
		// stage 0.
		game.health = 0;
		waitFor(() -> canvas.phase == 5);
		assertTrue(shows(game, Strings.textMonsterDies));
		canvas.keyPressed('5');
		assertEquals(1, canvas.phase);
		assertEquals(500, game.health);
		assertEquals(0, game.stage);
	}

	@Test
	public void job7SavedStateIsReadBackAndClosedTimeCounts() throws Exception {
		restart();
		game.fullness = 321;
		game.stage = 2;
		game.activateSlot();
		int droppingX = game.sprites[2].x;
		// Waiting until cycleTimer passes 50 gives the running canvas time to store the changed
		// state, which a newly built canvas then reads back below.
		canvas.cycleTimer = 0;
		game.birthTime -= 600;
		game.lastUpdateTime -= 600;
		waitFor(() -> canvas.cycleTimer > 50);

		AlienCanvas reopened = new AlienCanvas(midlet);
		Pet2 saved = gameOf(reopened);
		assertEquals(321, saved.fullness);
		assertEquals(2, saved.stage);
		assertTrue(saved.sprites[2].active);
		assertEquals(droppingX, saved.sprites[2].x);
		// One update on the reopened canvas applies the 600 s moved back: fullness 321 falls by 20
		// to 301, the same 2 per minute as job6.
		reopened.phase = 1;
		reopened.update();
		assertEquals(301, saved.fullness);
		assertTrue(saved.ageSeconds >= 600);
	}

	@Test
	public void job8HeldHashTakesCodes() throws Exception {
		restart();
		game.coins = 0;
		// Each code is checked right after it is typed. #78287 toggles, so typing it twice
		// restores the debug view.
		typeCode("#76937");
		assertEquals(1000, game.coins);
		typeCode("#6464");
		assertEquals(1, game.fullness);
		assertEquals(1, game.energy);
		assertEquals(1, game.health);
		typeCode("#6294");
		assertEquals(1000, game.fullness);
		assertEquals(1000, game.points);
		assertEquals(1000, game.energy);
		assertEquals(1000, game.health);
		typeCode("#78287");
		assertTrue(canvas.debugView);
		typeCode("#78287");
		assertFalse(canvas.debugView);
		typeCode("#75337");
		assertEquals("#slep", game.action_);
		typeCode("#476987");
		assertEquals(1000, game.discipline);
		game.recordMinutes = 99;
		typeCode("#73738");
		assertEquals(0, game.recordMinutes);
	}

	/**
	 * Five repeats of key 35 ('#') enter code mode, only the characters after '#' are typed, and
	 * the wait ends once the canvas leaves code mode.
	 */
	static void typeCode(String code) throws InterruptedException {
		canvas.keyPressed('8');
		canvas.menuIndex = 0;
		for (int i = 0; i < 5; i++) canvas.keyRepeated(35);
		for (int i = 1; i < code.length(); i++) canvas.keyPressed(code.charAt(i));
		waitFor(() -> !canvas.cheatMode);
	}

	@Test
	public void job9HourSetsSkySunMoonAndClouds() throws Exception {
		// The default zone is offset so local time reads 12 and then 0 whatever the UTC hour; for
		// example, UTC hour 15 gives offset -3 h, local 12. The finally block restores the zone
		// for later tests.
		TimeZone original = TimeZone.getDefault();
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		try {
			TimeZone.setDefault(new SimpleTimeZone((12 - utcHour) * 3600000, "noon"));
			// Enemy 0 is deactivated so the wait can also require it to become active again at
			// noon.
			canvas.enemies[0].active = false;
			waitFor(() -> TimeUtil.skyRed == 180 && canvas.flyers[0].frame == 0 && canvas.enemies[0].active);
			assertEquals(220, TimeUtil.skyGreen);
			assertEquals(240, TimeUtil.skyBlue);
			TimeZone.setDefault(new SimpleTimeZone(-utcHour * 3600000, "midnight"));
			waitFor(() -> TimeUtil.skyRed == 0 && canvas.flyers[0].frame == 1);
			assertFalse(canvas.isDay);
		} finally {
			TimeZone.setDefault(original);
		}
	}

	@Test
	public void scriptQueuePadsAndCapsDurationsAndReportsABadOne() {
		Pet2 pet = new Pet2("test");
		pet.clearScript();
		// Durations are written as two digits: 5 becomes 05, 150 is capped at 99 and -3 is raised
		// to 01, and #end# stays at the tail.
		pet.appendScript("#paus", 5);
		pet.appendScript("#gole", 150);
		pet.appendScript("#gori", -3);
		assertEquals("#paus05#gole99#gori01#end#", pet.script);

		// A non-numeric duration makes the next update switch to #err# and show ERROR; a script
		// holding only #end# makes update return false.
		pet.script = "#pausxx#end#";
		pet.actionTimer = 0;
		pet.update();
		assertEquals("#err#", pet.action_);
		assertTrue(shows(pet, "ERROR"));
		pet.script = "#end#";
		pet.actionTimer = 0;
		assertFalse(pet.update());
	}

	/**
	 * Needs no host: it sets lastUpdateTime the given minutes before currentTime and applies them
	 * at once through advanceTime.
	 */
	static void passMinutes(Pet2 pet, int minutes) {
		pet.lastUpdateTime = pet.currentTime - 60 * minutes;
		pet.advanceTime();
	}

	@Test
	public void minuteUpdateCapsAndFloorsTheStats() {
		Pet2 pet = new Pet2("test");
		// Coins rise and stop at 1000, while over-range health is pulled down to 1100 and energy
		// to 1000.
		pet.coins = 995;
		pet.health = 1200;
		pet.energy = 1100;
		passMinutes(pet, 1);
		assertEquals(1000, pet.coins);
		assertEquals(1100, pet.health);
		assertEquals(1000, pet.energy);

		// Ten minutes with fullness 5 floor fullness at 0; energy and discipline stay at 0, and
		// health falls 25 to 1075.
		pet.fullness = 5;
		pet.energy = 0;
		pet.discipline = 0;
		passMinutes(pet, 10);
		assertEquals(0, pet.fullness);
		assertEquals(1075, pet.health);
		assertEquals(0, pet.energy);
		assertEquals(0, pet.discipline);

		pet.fullness = 500;
		pet.health = 5;
		passMinutes(pet, 10);
		assertEquals(0, pet.health);
	}

	@Test
	public void manyDroppingsMakeThePetSick() {
		Pet2 pet = new Pet2("test");
		// Four active slots for one minute cut health from 500 to 375 and switch the pet to #wurg.
		for (int i = 0; i < 4; i++) pet.activateSlot();
		passMinutes(pet, 1);
		assertEquals(375, pet.health);
		assertEquals("#wurg", pet.action_);
		assertTrue(shows(pet, Strings.textPff));
	}

	static Pet2 petAtItem(int item, int stage, int fullness) {
		Pet2 pet = new Pet2("test");
		pet.stage = stage;
		pet.fullness = fullness;
		// The item is stretched 440 wide from one pixel left of the pet, so its span covers the
		// pet's x, and selected marks it as the target.
		pet.items[item].setSize(440, 20);
		pet.items[item].setPosition(pet.posX - 1, 70);
		pet.selected = item;
		return pet;
	}

	@Test
	public void overeatingCapsFullnessAndHurts() {
		Pet2 pet = petAtItem(0, 0, 1000);
		// The loop stops once the item is gone or after 100 updates. Eating at 1000 stops fullness
		// at 1100 and cuts health from 500 to 334.
		for (int i = 0; i < 100 && pet.items[0].active; i++) pet.update();
		assertEquals(1100, pet.fullness);
		assertEquals(334, pet.health);
		assertTrue(shows(pet, Strings.textVery));
		assertFalse(shows(pet, Strings.eatenText));
	}

	@Test
	public void grownPetRefusesTheWrongKindOfItem() {
		// At stage 1 item 1 is refused and at stage 2 item 0 is, and a refused item keeps moving.
		Pet2 good = petAtItem(1, 1, 500);
		good.update();
		assertTrue(shows(good, Strings.textNoTeniks));
		assertTrue(good.items[1].isMoving());
		Pet2 bad = petAtItem(0, 2, 500);
		bad.update();
		assertTrue(shows(bad, Strings.textWahh));
		assertTrue(bad.items[0].isMoving());
		assertEquals(500, bad.fullness);
		Pet2 risky;
		// Item 2 at stage 1 has a random outcome, so the loop repeats until the item is still
		// active after an update.
		do {
			risky = petAtItem(2, 1, 500);
			risky.update();
		} while (!risky.items[2].active);
		assertEquals(9, risky.emote.frame);
		assertEquals(-1, risky.selected);
	}

	static Pet movingPet(int x, int velocityX) {
		Pet pet = new Pet("", 1, 1, 0);
		pet.setSize(32, 16);
		pet.setPosition(x, 10);
		pet.setMotion(velocityX, 0, 10, 0, true);
		return pet;
	}

	/**
	 * Each case updates twice so that the edge is crossed and then handled; the leaving sprite
	 * uses the default edge mode and becomes inactive.
	 */
	@Test
	public void spritesBounceWrapOrLeaveAtTheEdges() {
		Pet bouncing = movingPet(-6, -5);
		bouncing.leftEdgeMode = Strings.EDGE_BOUNCE;
		bouncing.update();
		bouncing.update();
		assertEquals(5, bouncing.velocityX);
		assertEquals(-5, bouncing.x);

		Pet wrapping = movingPet(TimeUtil.screenWidth - 5, 5);
		wrapping.rightEdgeMode = Strings.EDGE_WRAP;
		wrapping.update();
		wrapping.update();
		assertEquals(-31, wrapping.x);

		Pet leaving = movingPet(-52, -5);
		leaving.update();
		leaving.update();
		assertFalse(leaving.active);
	}

	@Test
	public void durationIsFormattedInTheChosenUnits() {
		// 90061 s is 86400 + 3600 + 60 + 1, one of each unit. 3725 s is 1 h 2 m 5 s, and with days
		// and seconds off only "1 h 2 m " is printed.
		assertEquals(" 1 d 1 h 1 m 1 s ", TimeUtil.formatDuration(90061, true, true, true, true));
		assertEquals("1 h 2 m ", TimeUtil.formatDuration(3725, false, true, true, false));
	}

	@Test
	public void messagesReuseTheOldestSlotAndClear() {
		Pet2 pet = new Pet2("test");
		// The seventh message displaces m0, the oldest, while m1 and m6 stay; the /clear text then
		// hides the remaining messages.
		for (int i = 0; i < 7; i++) pet.showMessage("m" + i, "gruen", false);
		assertFalse(shows(pet, "m0"));
		assertTrue(shows(pet, "m1"));
		assertTrue(shows(pet, "m6"));
		pet.showMessage("/clear", "gruen", false);
		assertFalse(shows(pet, "m6"));
	}
}
