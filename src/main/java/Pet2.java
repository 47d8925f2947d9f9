/**
 * Simulates a virtual pet whose stats drop with elapsed time and change with the items it is
 * given. Its behaviour is driven by a text script: each entry is a five-character action code plus
 * a two-digit tick count. On each tick, update() counts down actionTimer, moves the pet and
 * advances its animation frames. When the timer runs out, it pops the next script entry and loads
 * that action's ten frame numbers. Falling items can be bought and selected; when the pet's x
 * reaches the selected item, useSelectedItem chooses by item name whether to eat it, toss it, open
 * it or refuse it. Floating text goes through six message slots, and sprite slots 2 to 5 are
 * counted as extra burdens that add to energy drain.
 */
final class Pet2 {
   /**
    * Stats use a scale where showStats prints value/10 as a percent, so 500 shows as 50%.
    * decayStats caps health at 1100 and energy at 1000, and consumeItem caps fullness at 1100
    * after an overfeed.
    */
   int fullness;
   int energy;
   int health;
   /**
    * Spent by spend and buyItem. decayStats adds 10 per elapsed minute and caps the total at 1000.
    */
   int coins;
   /**
    * Growth progress. When it exceeds 999, decayStats resets it to 0 and advances stage, and
    * decayStats never leaves it negative.
    */
   int discipline;
   /**
    * Its sign picks the branch at each growth step: negative leads to stage 2 or 4, zero or
    * positive to stage 1 or 3.
    */
   int moral;
   int points;
   // Queue of actions: each entry is a 5-character action code followed by a 2-digit duration.
   String script = "#wave05#gori10#end#";
   /**
    * Current five-character action code. Every frame choice and per-tick movement compares against
    * it with equals.
    */
   String action_ = "#wait";
   /**
    * Ticks left for the current action. update pops the next script entry only once this reaches
    * zero.
    */
   int actionTimer = 0;
   /**
    * Frame numbers for the current action. A -1 entry ends a shorter cycle, as in the six-frame
    * walk cycles.
    */
   int[] actionFrames = new int[10];
   int frameIndex = 0;
   int posX;
   int posY;
   /**
    * Width of one sprite-sheet cell, set by layout to width/11. It is also used as the pet's width
    * when centring text and effects.
    */
   int cellSize;
   int frameHeight;
   int sourceX;
   int sourceY;
   int minutes;
   int recordMinutes;
   /**
    * Index into items of the item the pet walks to, or -1 for none. update calls useSelectedItem
    * when that item reports a hit at posX.
    */
   int selected = -1;
   /**
    * Four effect request slots. The spawn methods fill the first slot that is not pending and
    * silently drop the request when all four are pending.
    */
   public SpawnRequest[] effects = new SpawnRequest[4];
   /**
    * Indices 0 to 21 are usable items and hints; indices 22 to 26 are menu entries built with
    * different sheet values and all-zero stats.
    */
   Monster[] items = new Monster[27];
   Indicator[] messages = new Indicator[6];
   int action = 0;
   /**
    * All time values are in seconds. advanceTime reads currentTime, which this class sets only in
    * reset, so whatever updates it elsewhere decides the age.
    */
   long birthTime;
   long lastUpdateTime;
   long currentTime;
   long elapsedTime;
   long ageSeconds;
   /**
    * Growth stage from 0 to 4. Stages 1 and 3 count as positive and stages 2 and 4 as negative
    * when deciding whether an item is accepted.
    */
   int stage = 0;
   /**
    * Slot 0 is repositioned when a gift or risky item is used, slot 1 is switched off by reset,
    * and slots 2 to 5 are the burden slots counted by countActiveSlots.
    */
   Pet[] sprites = new Pet[6];
   Pet emote = new Pet("Emotes", 11, 10, 1);
   int emoteTimer;

   Pet2(String name) {
      // All-zero frames make currentFrame return 0 before any action is set.
      this.setFrames(0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
      this.lastUpdateTime = 0;
      this.emoteTimer = 0;
      this.recordMinutes = 0;

      int index;
      // The message and effect slots are filled before reset runs, because reset calls
      // flashAllSlots and flashSlot, which may spawn effects.
      for(index = 0; index < this.messages.length; ++index) {
         this.messages[index] = new Indicator();
      }

      // The price column matters beyond buyItem: collectReward returns half of it, and the other
      // columns feed fullness, energy, health, discipline and moral when an item is used.
      this.items[0] = new Monster(Strings.snackName, 9, 22, 0, 150, 0, 0, 12, 1, 40);
      this.items[1] = new Monster(Strings.mealName, 9, 22, 1, 200, -30, 0, 12, -1, 50);
      this.items[2] = new Monster(Strings.riskyItemName, 9, 22, 2, -5, 150, 0, 6, -1, 50);
      this.items[3] = new Monster(Strings.healingFoodName, 9, 22, 3, 0, -30, 120, 40, 0, 100);
      this.items[4] = new Monster(Strings.toyName, 9, 22, 4, -5, 35, 0, 6, 0, 50);
      this.items[5] = new Monster(Strings.floatingItemName, 9, 22, 5, -10, 110, 0, 12, 5, 50);
      this.items[6] = new Monster(Strings.flyingItemName, 9, 22, 6, -10, 90, 0, 20, 0, 40);
      this.items[7] = new Monster(Strings.giftName, 9, 22, 7, 0, 50, 0, 12, 0, 80);
      this.items[8] = new Monster(Strings.pickyFoodName, 9, 22, 8, 150, 20, 0, 6, 0, 60);
      this.items[9] = new Monster(Strings.rareFloatingItemName, 9, 22, 9, 0, 999, 999, 250, 5, 999);
      this.items[11] = new Monster(Strings.hintRight, 9, 22, 10, 0, 0, 0, 0, 0, 0);
      this.items[10] = new Monster(Strings.hintLeft, 9, 22, 11, 0, 0, 0, 0, 0, 0);
      this.items[12] = new Monster(Strings.hintStroke, 9, 22, 12, 0, 0, 0, 0, 0, 10);
      this.items[13] = new Monster(Strings.hintSnuggle, 9, 22, 13, 0, 0, 0, 0, 0, 10);
      this.items[14] = new Monster(Strings.hintDilute, 9, 22, 14, 0, 0, 0, 0, 0, 50);
      this.items[15] = new Monster(Strings.hintWipe, 9, 22, 15, 0, 0, 0, 0, 0, 40);
      this.items[16] = new Monster(Strings.hintWork, 9, 22, 16, 0, 0, 0, 0, 0, 0);
      this.items[17] = new Monster(Strings.hintSleep, 9, 22, 17, 0, 0, 0, 0, 0, 0);
      this.items[18] = new Monster(Strings.treatName, 9, 22, 18, 100, 40, 0, 20, 0, 60);
      this.items[19] = new Monster(Strings.tonicName, 9, 22, 19, 0, 0, 100, 120, 0, 500);
      this.items[20] = new Monster(Strings.secondToyName, 9, 22, 20, -2, 80, 0, 12, 2, 100);
      this.items[21] = new Monster(Strings.thirdToyName, 9, 22, 21, -2, 70, 0, 12, 0, 120);
      this.items[22] = new Monster(Strings.menuSaveExit, 7, 5, 0, 0, 0, 0, 0, 0, 0);
      this.items[23] = new Monster(Strings.menuInfo, 7, 5, 1, 0, 0, 0, 0, 0, 0);
      this.items[24] = new Monster(Strings.menuHelp, 7, 5, 2, 0, 0, 0, 0, 0, 0);
      this.items[25] = new Monster(Strings.menuRecords, 7, 5, 3, 0, 0, 0, 0, 0, 0);
      this.items[26] = new Monster(Strings.menuExit, 7, 5, 4, 0, 0, 0, 0, 0, 0);
      this.sprites[0] = new Pet("", 10, 6, 0);
      this.sprites[1] = new Pet("", 10, 6, 2);
      this.sprites[2] = new Pet("", 10, 6, 4);
      this.sprites[3] = new Pet("", 10, 6, 5);
      this.sprites[4] = new Pet("", 10, 6, 4);
      this.sprites[5] = new Pet("", 10, 6, 5);

      for(index = 0; index < this.effects.length; ++index) {
         this.effects[index] = new SpawnRequest();
      }

      // reset runs last because it reads items and sprites, which must already exist.
      this.reset();
   }

   /**
    * Restores starting stats and the greeting script, deactivates every item and puts the pet in
    * the screen centre. Active burden slots are paused with an effect rather than removed.
    */
   public final void reset() {
      this.moral = 0;
      this.fullness = 500;
      this.energy = 500;
      this.health = 500;
      this.points = 200;
      this.coins = 1000;
      this.discipline = 0;
      this.minutes = 0;
      this.script = "#wave05#gori10#end#";
      this.action_ = "#wait";
      this.actionTimer = 0;
      this.stage = 0;
      // Birth is set one second back while currentTime equals birth plus one. The next advanceTime
      // therefore sees an age of 1 second and an elapsed time near zero, so decayStats does not
      // fire at once.
      this.birthTime = TimeUtil.nowSeconds() - 1L;
      this.lastUpdateTime = TimeUtil.nowSeconds();
      this.currentTime = this.birthTime + 1L;
      this.elapsedTime = 0L;
      this.ageSeconds = 0L;
      this.flashAllSlots();

      for(int index = 0; index < this.items.length; ++index) {
         this.items[index].active = false;
      }

      this.posX = TimeUtil.screenWidth / 2;
      this.sprites[1].active = false;
      this.flashSlot();
   }

   /**
    * True only for hours 7 to 17, so sleep treats hour 6 and hour 18 as night.
    */
   private static boolean isDaytime() {
      return TimeUtil.currentHour() > 6 && TimeUtil.currentHour() < 18;
   }

   /**
    * Applies minutesPassed whole minutes of decay. For example, 10 minutes at stage 0 with one
    * active slot costs 20 fullness, 30 plus 10 energy and 10 health, while adding 100 coins and 10
    * discipline. Growth is checked first, against the discipline earned up to the previous call,
    * so stage moves at most one step per call.
    */
   private void decayStats(int minutesPassed) {
      if(this.stage == 0 && this.discipline > 999) {
         this.discipline = 0;
         this.showMessage(Strings.textMonsterGrows, "gruen", false);
         if(this.moral < 0) {
            this.stage = 2;
         } else {
            this.stage = 1;
         }
      } else if(this.stage < 3 && this.discipline > 999) {
         this.discipline = 0;
         this.showMessage(Strings.textMonsterGrows, "gruen", false);
         if(this.moral < 0) {
            this.stage = 4;
         } else {
            this.stage = 3;
         }
      }

      this.fullness -= minutesPassed * 2;
      this.energy -= minutesPassed * 3;
      this.health -= minutesPassed;
      this.coins += minutesPassed * 10;
      if(this.health > 0) {
         this.minutes = this.totalMinutes();
      } else {
         this.minutes = this.totalMinutes() + this.health;
         this.health = 0;
      }

      // Three active slots only show a message. With all four active the pet also retches and
      // loses a quarter of its remaining health.
      if(this.countActiveSlots() > 2 && this.health > 0) {
         this.showMessage(Strings.textPff, "rot", true);
         if(this.countActiveSlots() > 3) {
            this.setAction("#wurg", 99);
            this.health -= this.health / 4;
         }
      }

      this.energy -= minutesPassed * this.countActiveSlots();
      // Long absences of 120 minutes or more add a flat 100 discipline instead of one point per
      // minute.
      if(minutesPassed < 120) {
         this.adjustDiscipline(minutesPassed);
      } else {
         this.adjustDiscipline(100);
      }

      // A fullness deficit is taken from health. For example, fullness -30 lowers health by 30.
      if(this.fullness < 0) {
         this.health += this.fullness;
         this.fullness = 0;
      }

      if(this.energy < 0) {
         // Energy of -2 or less costs half the deficit in discipline, for example -40 costs 20. A
         // deficit of exactly -1 costs 1, because -1/2 rounds to 0.
         if(this.energy < -1) {
            this.discipline += this.energy / 2;
         } else {
            --this.discipline;
         }

         this.energy = 0;
      }

      if(this.discipline < 0) {
         this.discipline = 0;
      }

      if(this.coins > 1000) {
         this.coins = 1000;
      }

      if(this.health > 1100) {
         this.health = 1100;
      }

      if(this.energy > 1000) {
         this.energy = 1000;
      }

      // Restarting the count at the present second discards any seconds left over after whole
      // minutes.
      this.lastUpdateTime = TimeUtil.nowSeconds();
      this.elapsedTime = 0L;
   }

   /**
    * Allows spending exactly the balance down to zero. On failure it changes nothing and only
    * shows a message.
    */
   public final boolean spend(int amount) {
      if(this.coins >= amount) {
         this.coins -= amount;
         return true;
      } else {
         this.showMessage(Strings.textNoEnergy, "rot", false);
         return false;
      }
   }

   /**
    * Fills the first inactive slot among sprites 2 to 5 at the pet's x and charges 250 points.
    * When all four are active it does nothing and charges nothing.
    */
   public final void activateSlot() {
      for(int slot = 0; slot < 4; ++slot) {
         if(!this.sprites[slot + 2].active) {
            this.sprites[slot + 2].x = this.posX;
            this.sprites[slot + 2].active = true;
            this.sprites[slot + 2].paused = false;
            this.points -= 250;
            return;
         }
      }

   }

   /**
    * Also heals 1 point per call while the pet sleeps below 600 health. The flip runs on all four
    * slots whether active or not, and any frame other than 5 becomes 5.
    */
   public final void toggleSlotFrames() {
      if(this.health < 600 && this.action_.equals("#slep")) {
         ++this.health;
      }

      for(int slot = 0; slot < 4; ++slot) {
         if(this.sprites[slot + 2].frame == 5) {
            this.sprites[slot + 2].frame = 4;
         } else {
            this.sprites[slot + 2].frame = 5;
         }
      }

   }

   public final int countActiveSlots() {
      int count = 0;

      for(int slot = 0; slot < 4; ++slot) {
         if(this.sprites[slot + 2].active) {
            ++count;
         }
      }

      return count;
   }

   /**
    * Pauses only the first active, unpaused slot and marks it with an effect 10 pixels inside its
    * corner. Returns false when there is nothing to pause.
    */
   public final boolean flashSlot() {
      for(int slot = 0; slot < 4; ++slot) {
         if(this.sprites[slot + 2].active && !this.sprites[slot + 2].paused) {
            this.sprites[slot + 2].paused = true;
            this.sprites[slot + 2].cooldown = 18;
            this.spawnEffectAt(27, this.sprites[slot + 2].x + 10, this.sprites[slot + 2].y + 10, 255, 0, 0);
            return true;
         }
      }

      return false;
   }

   private void flashAllSlots() {
      for(int slot = 0; slot < 4; ++slot) {
         if(this.sprites[slot + 2].active && !this.sprites[slot + 2].paused) {
            this.sprites[slot + 2].paused = true;
            this.sprites[slot + 2].cooldown = 18;
            this.spawnEffectAt(27, this.sprites[slot + 2].x + 10, this.sprites[slot + 2].y + 10, 255, 0, 0);
         }
      }

   }

   /**
    * Pauses the first active, unpaused item in array order and returns half its price, rounded
    * down, so a price of 75 yields 37. Returns 0 when no item qualifies.
    */
   public final int collectReward() {
      for(int index = 0; index < this.items.length; ++index) {
         if(this.items[index].active && !this.items[index].paused) {
            this.items[index].cooldown = 10;
            this.items[index].paused = true;
            this.spawnEffectAt(14, this.items[index].x + 10, this.items[index].y + 10, 255, 255, 0);
            return this.items[index].price / 2;
         }
      }

      return 0;
   }

   public final void spawnEffect(int type, int red, int green, int blue) {
      for(int index = 0; index < this.effects.length; ++index) {
         if(!this.effects[index].pending) {
            // The effect starts at the horizontal centre of the pet's cell and at its y.
            this.effects[index].request(type, this.posX + this.cellSize / 2, this.posY, red, green, blue);
            return;
         }
      }

   }

   public final void spawnEffectAt(int type, int x, int y, int red, int green, int blue) {
      for(int index = 0; index < this.effects.length; ++index) {
         if(!this.effects[index].pending) {
            this.effects[index].request(type, x, y, red, green, blue);
            return;
         }
      }

   }

   /**
    * The type field doubles as a countdown here. Each call lowers it by one, and the slot is freed
    * on the call that finds it at zero or below.
    */
   public final void updateEffects() {
      for(int index = 0; index < this.effects.length; ++index) {
         if(this.effects[index].pending) {
            if(this.effects[index].type <= 0) {
               this.effects[index].pending = false;
            } else {
               --this.effects[index].type;
            }
         }
      }

   }

   /**
    * Steps of exactly +1 or -1 always apply in full. Other amounts are halved with integer
    * division once stage is above 0, so 12 adds 6, 5 adds 2 and -3 adds -1.
    */
   public final void adjustDiscipline(int amount) {
      if(amount == 1) {
         ++this.discipline;
      } else if(amount == -1) {
         --this.discipline;
      } else if(this.stage > 0) {
         this.discipline += amount / 2;
      } else {
         this.discipline += amount;
      }

   }

   /**
    * Runs one tick of the clock. Age stops advancing once health reaches 0, and decay runs only
    * for a full elapsed minute while the pet is alive; for example, 150 seconds gives
    * decayStats(2).
    */
   public final void advanceTime() {
      if(RandomUtil.oneIn(20)) {
         this.chooseAction();
      }

      if(this.health > 0) {
         this.ageSeconds = this.currentTime - this.birthTime;
      }

      this.elapsedTime = this.currentTime - this.lastUpdateTime;
      if(this.elapsedTime > 59L && this.health > 0) {
         this.decayStats((int)this.elapsedTime / 60);
      }

   }

   /**
    * Derives cell and frame sizes from the sheet size and sets the y of the four burden slots
    * relative to the horizon.
    */
   public final void layout(int width, int height) {
      this.frameHeight = height / 2;
      this.cellSize = width / 11;
      this.posX = TimeUtil.screenWidth / 2;

      for(int slot = 0; slot < 4; ++slot) {
         this.sprites[slot + 2].y = TimeUtil.horizonY + 46;
      }

   }

   public final void showStats() {
      // Clearing first means only this report is visible. Each line then claims a fresh slot with
      // a rising level.
      this.showMessage("/clear", "gruen", false);
      if(this.fullness < 300) {
         this.showMessage(Strings.fullnessLabel + " " + this.fullness / 10 + "%", "rot", false);
      }

      if(this.energy < 300) {
         this.showMessage(Strings.energyLabel + " " + this.energy / 10 + "%", "rot", false);
      }

      if(this.health < 300) {
         this.showMessage(Strings.textLife + " " + this.health / 10 + "%", "rot", false);
      }

      String color = "gruen";
      // Discipline colour: 650 and up is green, 300 to 649 yellow, and below 300 red.
      if(this.discipline < 650) {
         color = "gelb";
      }

      if(this.discipline < 300) {
         color = "rot";
      }

      this.showMessage(Strings.textLevel + " " + this.discipline / 10 + "%", color, false);
      this.showMessage(Strings.textDevelops, color, false);
   }

   /**
    * Breaks the age into clock parts. For an age of 3725 seconds this gives 5 seconds, 2 minutes
    * of the hour and 1 hour of the day.
    */
   public final int secondsOfMinute() {
      return (int)this.ageSeconds - this.totalMinutes() * 60;
   }

   public final int minutesOfHour() {
      return (int)(this.ageSeconds - this.totalHours() * 3600) / 60;
   }

   public final int hoursOfDay() {
      return (int)(this.ageSeconds - this.totalDays() * 24 * 3600) / 3600;
   }

   public final void setEmote(int frame, int duration) {
      this.emote.frame = frame;
      this.emoteTimer = duration;
   }

   /**
    * Checks the needs in the order health, fullness, energy. Each check rolls 0 to 999 against the
    * stat and only applies below 650, so health 200 shows its emote on about 80% of checks. Only
    * the first need that matches sets an emote.
    */
   private void chooseAction() {
      if(RandomUtil.randomBelow(1000) > this.health && this.health < 650) {
         this.setEmote(2, 50);
      } else if(RandomUtil.randomBelow(1000) > this.fullness && this.fullness < 650) {
         this.setEmote(5, 50);
      } else if(RandomUtil.randomBelow(1000) > this.energy && this.energy < 650) {
         this.setEmote(1, 50);
      } else if(this.fullness > 700 && this.energy > 700 && this.health > 700 && RandomUtil.oneIn(2)) {
         if(this.moral >= 0) {
            this.setEmote(8, 50);
         } else {
            this.setEmote(7, 50);
         }
      }

      // The chance rises by one eighth for each active burden slot. When it hits, it replaces any
      // emote chosen above.
      if(RandomUtil.randomBelow(8) < this.countActiveSlots()) {
         this.showMessage(Strings.textPff, "rot", true);
         this.setEmote(4, 100);
      }

   }

   /**
    * Counts down the emote's remaining ticks and places it above the pet's head. The return value
    * says whether it should be drawn this tick.
    */
   public final boolean showEmote() {
      if(this.emoteTimer > 0) {
         --this.emoteTimer;
         this.emote.x = this.posX;
         this.emote.y = this.posY - this.frameHeight - 22;
         return true;
      } else {
         return false;
      }
   }

   public final int totalMinutes() {
      return (int)this.ageSeconds / 60;
   }

   private int totalHours() {
      return (int)this.ageSeconds / 3600;
   }

   private int totalDays() {
      return (int)this.ageSeconds / 86400;
   }

   /**
    * Drops the item in from y 70 at the given x once its price is affordable. It does not set
    * selected, so choosing the item to walk to is separate.
    */
   public final void buyItem(int itemIndex, int x) {
      if(this.coins - this.items[itemIndex].price >= 0) {
         this.items[itemIndex].setPosition(x, 70);
         this.items[itemIndex].setMotion(0, TimeUtil.horizonY - 30, 10, 12, false);
         this.items[itemIndex].setCooldown(1000);
         this.coins -= this.items[itemIndex].price;
      } else {
         this.showMessage(Strings.textNoEnergy, "rot", false);
      }
   }

   public final void setPosition(int x, int y) {
      this.posX = x;
      this.posY = y;
   }

   public final boolean update() {
      // The waiting flag keeps an item that is already being eaten from triggering again on every
      // tick.
      if(this.selected >= 0) {
         if(!this.items[this.selected].waiting && this.items[this.selected].isHit(this.posX)) {
            this.useSelectedItem();
         }
      }

      boolean running = true;
      // Frame indices cycle through 0 to 8. A negative frame entry, such as index 6 of a walk
      // cycle, restarts the cycle at 0 early.
      if(this.frameIndex >= 8) {
         this.frameIndex = 0;
      } else {
         ++this.frameIndex;
         if(this.actionFrames[this.frameIndex] < 0) {
            this.frameIndex = 0;
         }
      }

      if(this.actionTimer > 0) {
         --this.actionTimer;
         // Near the end of a sleep, each tick has a 1 in 10 chance to show a snore and extend the
         // sleep by 19 to 98 ticks. The three snores appear with chances 1/2, 1/4 and 1/8, and in
         // the remaining eighth the sleep extends without text.
         if(this.action_.equals("#slep") && this.actionTimer < 10) {
            if(RandomUtil.oneIn(10)) {
               if(RandomUtil.oneIn(2)) {
                  this.showMessage("Zz.", "gruen", true);
               } else if(RandomUtil.oneIn(2)) {
                  this.showMessage(".zZ", "gruen", true);
               } else if(RandomUtil.oneIn(2)) {
                  this.showMessage(".zZz.", "gruen", true);
               }

               this.actionTimer = 19 + RandomUtil.randomBelow(80);
            }
         }

         // Walking moves 1 pixel per tick and turns around once the pet's centre leaves the
         // screen. The -1 duration keeps the remaining timer.
         if(this.action_.equals("#gole")) {
            --this.posX;
            if(this.posX < this.cellSize / 2 * -1) {
               this.setAction("#gori", -1);
            }
         }

         if(this.action_.equals("#gori")) {
            ++this.posX;
            if(this.posX > TimeUtil.screenWidth - this.cellSize / 2) {
               this.setAction("#gole", -1);
            }
         }
      } else {
         // Eating must finish before the next entry is popped, because consumption happens while
         // action_ is still the eat code.
         this.continueEating();
         if(!this.nextAction()) {
            running = false;
         }

         this.applyActionFrames();
      }

      return running;
   }

   /**
    * Maps the frame number to a sheet cell. For example, frame 25 gives sourceX of 2 cells and
    * sourceY of 2 frame heights, while frames of 34 or more leave the source unchanged.
    */
   public final void updateSourceFrame() {
      if(this.currentFrame() < 12) {
         this.sourceX = this.currentFrame() * this.cellSize;
         this.sourceY = this.frameHeight;
      } else if(this.currentFrame() < 23) {
         this.sourceX = (this.currentFrame() - 12) * this.cellSize;
         this.sourceY = this.frameHeight;
      } else if(this.currentFrame() < 34) {
         this.sourceX = (this.currentFrame() - 23) * this.cellSize;
         this.sourceY = this.frameHeight * 2;
      }

   }

   /**
    * Codes with no branch here, such as the wait, end and error codes, keep the idle frames set
    * first.
    */
   private void applyActionFrames() {
      this.frameIndex = 0;
      this.setFrames(33, 33, 32, 32, 32, 31, 31, 31, 32, 32);
      if(this.action_.equals("#gole")) {
         this.setFrames(6, 7, 8, 9, 10, 11, -1, -1, -1, -1);
      } else if(this.action_.equals("#gori")) {
         this.setFrames(0, 1, 2, 3, 4, 5, -1, -1, -1, -1);
      } else if(this.action_.equals("#paus")) {
         this.setFrames(33, 15, 15, 16, 16, 15, 15, 33, 33, 33);
      } else if(this.action_.equals("#fun_")) {
         this.setFrames(12, 12, 33, 33, 33, 12, 12, 13, 13, 13);
      } else if(this.action_.equals("#ouch")) {
         this.setFrames(33, 15, 16, 17, 17, 17, 17, 17, 16, 15);
      } else if(this.action_.equals("#slep")) {
         this.setFrames(24, 24, 24, 24, 24, 25, 25, 25, 25, 25);
      } else if(this.action_.equals("#puff")) {
         this.setFrames(28, 28, 28, 29, 29, 29, 29, 29, 29, 33);
      } else if(this.action_.equals("#wave")) {
         this.setFrames(33, 15, 15, 16, 16, 15, 15, 33, 33, 33);
      } else if(this.action_.equals("#look")) {
         this.setFrames(33, 20, 20, 20, 21, 21, 21, 20, 20, 33);
      } else if(this.action_.equals("#eat_")) {
         this.setFrames(33, 18, 18, 19, 19, 18, 18, 19, 19, 33);
      } else if(this.action_.equals("#wurg")) {
         this.setFrames(33, 20, 21, 22, 23, 22, 21, 21, 33, 33);
      } else if(this.action_.equals("#bow_")) {
         this.setFrames(33, 20, 20, 20, 21, 21, 21, 20, 20, 33);
      }

   }

   private boolean isNegativeStage() {
      return this.stage == 2 || this.stage == 4;
   }

   private boolean isPositiveStage() {
      return this.stage == 1 || this.stage == 3;
   }

   /**
    * Decides what happens when the pet reaches the selected item. The queued script is cleared
    * first, so the item's reaction replaces any remaining plans. Toys go to tryFeed. Floating
    * items apply their stats directly. Gifts roll for a reward. Flying, risky and picky items have
    * their own rules. Everything else is queued for eating after a stage check.
    */
   private void useSelectedItem() {
      // Picked up front for the gift reward, which can drop any of items 0 to 8.
      int randomSlot = RandomUtil.randomBelow(9);
      this.showMessage(this.items[this.selected].name, "gruen", true);
      this.setAction("#look", 30);
      this.clearScript();
      if(!this.items[this.selected].name.equals(Strings.toyName) && !this.items[this.selected].name.equals(Strings.secondToyName) && !this.items[this.selected].name.equals(Strings.thirdToyName)) {
         if(!this.items[this.selected].name.equals(Strings.floatingItemName) && !this.items[this.selected].name.equals(Strings.rareFloatingItemName)) {
            if(this.items[this.selected].name.equals(Strings.giftName)) {
               this.setEmote(9, 30);
               this.items[this.selected].deactivate();
               this.sprites[0].setPosition(this.items[this.selected].x, this.items[this.selected].y);
               this.sprites[0].frame = 0;
               this.sprites[0].cooldown = 10;
               this.applyItemStats(this.selected);
               this.selected = -1;
               // Rewards are tried in order: half the time a random item from 0 to 8, then the
               // treat at 60%, the third toy at 50%, the tonic at 40% and item 9 at 30%. Each
               // applies only if that item is not already active, and the first one that succeeds
               // ends the method.
               if(RandomUtil.oneIn(2) && !this.items[randomSlot].active) {
                  this.items[randomSlot].setPosition(this.posX, 70);
                  this.items[randomSlot].setMotion(0, TimeUtil.horizonY - 30, 10, 12, false);
                  this.items[randomSlot].setCooldown(1000);
                  return;
               }

               if(RandomUtil.randomBelow(10) < 6 && !this.items[18].active) {
                  this.items[18].setPosition(this.posX, 70);
                  this.items[18].setMotion(0, TimeUtil.horizonY - 30, 10, 12, false);
                  this.items[18].setCooldown(1000);
                  return;
               }

               if(RandomUtil.randomBelow(10) < 5 && !this.items[21].active) {
                  this.items[21].setPosition(this.posX, 70);
                  this.items[21].setMotion(0, TimeUtil.horizonY - 30, 10, 12, false);
                  this.items[21].setCooldown(1000);
                  return;
               }

               if(RandomUtil.randomBelow(10) < 4 && !this.items[19].active) {
                  this.items[19].setPosition(this.posX, 70);
                  this.items[19].setMotion(0, TimeUtil.horizonY - 30, 10, 12, false);
                  this.items[19].setCooldown(1000);
                  return;
               }

               if(RandomUtil.randomBelow(10) < 3 && !this.items[9].active) {
                  this.items[9].setPosition(this.posX, 70);
                  this.items[9].setMotion(0, TimeUtil.horizonY - 30, 10, 12, false);
                  this.items[9].setCooldown(1000);
                  return;
               }

               this.setEmote(3, 30);
               this.showMessage(Strings.textNothing, "rot", true);
               return;
            }

            if(this.items[this.selected].name.equals(Strings.flyingItemName)) {
               this.items[this.selected].setMotion(TimeUtil.screenWidth * -2, -TimeUtil.screenHeight / 3, 15, 10, true);
               this.items[this.selected].leftEdgeMode = Strings.EDGE_IGNORE;
               this.items[this.selected].rightEdgeMode = Strings.EDGE_IGNORE;
               this.applyItemStats(this.selected);
               this.selected = -1;
               return;
            }

            if(this.items[this.selected].name.equals(Strings.riskyItemName)) {
               // Half the time the risky item backfires: the pet loses a quarter of its health and
               // 5 moral, and the item is removed without its stats being applied.
               if(RandomUtil.randomBelow(2) == 0) {
                  this.setEmote(3, 50);
                  this.setAction("#puff", 40);
                  this.items[this.selected].deactivate();
                  this.sprites[0].setPosition(this.items[this.selected].x, this.items[this.selected].y);
                  this.sprites[0].frame = 0;
                  this.sprites[0].cooldown = 10;
                  this.health -= this.health / 4;
                  this.moral -= 5;
                  this.selected = -1;
                  return;
               }

               if(this.tryFeed(this.selected)) {
                  this.setEmote(0, 50);
               } else {
                  this.setEmote(9, 50);
                  this.showMessage(Strings.textNo, "rot", true);
               }

               this.selected = -1;
               return;
            }

            if(this.items[this.selected].name.equals(Strings.pickyFoodName)) {
               // With fullness up to 1000 and energy at least equal to fullness, the item falls
               // through to normal eating. At a fullness of exactly 1000 it returns with the
               // selection kept. Otherwise it is handled like a toy.
               if(this.fullness <= 1000 && this.energy >= this.fullness) {
                  if(this.fullness >= 1000) {
                     return;
                  }
               } else {
                  if(this.tryFeed(this.selected)) {
                     this.setEmote(0, 50);
                  } else {
                     this.setEmote(9, 50);
                     this.showMessage(Strings.textNo, "rot", true);
                  }

                  this.selected = -1;
                  return;
               }
            } else {
               // These refusals throw the item away but keep selected. continueEating clears it
               // once the item is no longer active.
               if(this.isNegativeStage() & this.items[this.selected].moralChange > 0) {
                  this.showMessage(Strings.textWahh, "rot", true);
                  this.items[this.selected].setMotion(TimeUtil.screenWidth * -2, TimeUtil.screenHeight, 10, 15, false);
                  this.items[this.selected].leftEdgeMode = Strings.EDGE_IGNORE;
                  this.items[this.selected].rightEdgeMode = Strings.EDGE_IGNORE;
                  return;
               }

               if(this.isPositiveStage() & this.items[this.selected].moralChange < 0) {
                  this.showMessage(Strings.textNoTeniks, "gelb", true);
                  this.items[this.selected].setMotion(TimeUtil.screenWidth * -2, TimeUtil.screenHeight, 10, 15, false);
                  this.items[this.selected].leftEdgeMode = Strings.EDGE_IGNORE;
                  this.items[this.selected].rightEdgeMode = Strings.EDGE_IGNORE;
                  return;
               }
            }

            // Eating happens later: continueEating consumes the item when this 20-tick action
            // ends. Until then, waiting stops update from re-triggering.
            this.appendScript("#eat_", 20);
            this.items[this.selected].waiting = true;
         } else {
            this.items[this.selected].setMotion(0, -1, 0, 11, true);
            this.applyItemStats(this.selected);
            this.selected = -1;
         }
      } else {
         if(this.tryFeed(this.selected)) {
            this.setEmote(0, 50);
         } else {
            this.setEmote(9, 50);
            this.showMessage(Strings.textNo, "rot", true);
         }

         this.selected = -1;
      }
   }

   /**
    * Adds the item's stats without any clamping. Points rise by the same amount as fullness.
    */
   private void applyItemStats(int itemIndex) {
      this.fullness += this.items[itemIndex].foodLevel;
      this.points += this.items[itemIndex].foodLevel;
      this.energy += this.items[itemIndex].funLevel;
      this.health += this.items[itemIndex].healthLevel;
      this.adjustDiscipline(this.items[itemIndex].disciplineChange);
      this.moral += this.items[itemIndex].moralChange;
   }

   /**
    * Every caller passes selected, so itemIndex and selected name the same item. Refusals follow
    * stage against the item's moral sign, or energy above 1000. On acceptance, the item bounces
    * away a random -98 to 98 pixels, and every stat except fullness and points is applied. The pet
    * then walks the same way for as many ticks as the offset; an offset of 0 queues a zero-length
    * step left.
    */
   private boolean tryFeed(int itemIndex) {
      if(this.isPositiveStage() && this.items[itemIndex].moralChange < 0) {
         this.showMessage(Strings.textNoTeniks, "gelb", true);
         this.items[this.selected].setMotion(TimeUtil.screenWidth * -2, TimeUtil.screenHeight, 10, 15, false);
         this.items[this.selected].leftEdgeMode = Strings.EDGE_IGNORE;
         this.items[this.selected].rightEdgeMode = Strings.EDGE_IGNORE;
         return false;
      } else if(this.isNegativeStage() && this.items[itemIndex].moralChange > 0) {
         this.showMessage(Strings.textWahh, "rot", true);
         this.items[this.selected].setMotion(TimeUtil.screenWidth * -2, TimeUtil.screenHeight, 10, 15, false);
         this.items[this.selected].leftEdgeMode = Strings.EDGE_IGNORE;
         this.items[this.selected].rightEdgeMode = Strings.EDGE_IGNORE;
         return false;
      } else if(this.energy < 1001) {
         int offset = RandomUtil.randomBelow(99);
         if(RandomUtil.oneIn(2)) {
            offset *= -1;
         }

         this.items[this.selected].setMotion(offset, 0, 12, 0, false);
         this.items[this.selected].leftEdgeMode = Strings.EDGE_BOUNCE;
         this.items[this.selected].rightEdgeMode = Strings.EDGE_BOUNCE;
         this.energy += this.items[this.selected].funLevel;
         this.health += this.items[this.selected].healthLevel;
         this.adjustDiscipline(this.items[itemIndex].disciplineChange);
         this.moral += this.items[itemIndex].moralChange;
         if(offset > 0) {
            this.appendScript("#gori", offset);
         } else {
            this.appendScript("#gole", offset * -1);
         }

         return true;
      } else {
         this.items[this.selected].setMotion(TimeUtil.screenWidth * -2, TimeUtil.screenHeight, 10, 15, false);
         this.items[this.selected].leftEdgeMode = Strings.EDGE_IGNORE;
         this.items[this.selected].rightEdgeMode = Strings.EDGE_IGNORE;
         return false;
      }
   }

   /**
    * Applies an eaten item. A stage refusal removes the item without effect. Overfeeding, meaning
    * fullness above 1100 from an item with positive food value, caps fullness at 1100, costs a
    * third of health and returns false so no eaten message appears. For example, fullness 1000
    * plus 200 ends at 1100.
    */
   private boolean consumeItem(int itemIndex) {
      if(this.isPositiveStage() && this.items[itemIndex].moralChange < 0) {
         this.showMessage(Strings.textNoTeniks, "gelb", true);
         this.items[itemIndex].active = false;
         this.items[itemIndex].waiting = false;
         this.selected = -1;
         return false;
      } else if(this.isNegativeStage() && this.items[itemIndex].moralChange > 0) {
         this.showMessage(Strings.textWahh, "rot", true);
         this.items[itemIndex].active = false;
         this.items[itemIndex].waiting = false;
         this.selected = -1;
         return false;
      } else {
         this.fullness += this.items[itemIndex].foodLevel;
         this.points += this.items[itemIndex].foodLevel;
         this.energy += this.items[itemIndex].funLevel;
         this.health += this.items[itemIndex].healthLevel;
         this.adjustDiscipline(this.items[itemIndex].disciplineChange);
         this.moral += this.items[itemIndex].moralChange;
         this.items[itemIndex].active = false;
         this.items[itemIndex].waiting = false;
         this.selected = -1;
         if(this.fullness > 1100 && this.items[itemIndex].foodLevel > 0) {
            this.fullness = 1100;
            this.health -= this.health / 3;
            this.showMessage(Strings.textVery, "rot", true);
            this.setEmote(4, 100);
            this.appendScript("#wurg", 20);
            return false;
         } else {
            return true;
         }
      }
   }

   /**
    * Requires the script to end with the five-character end marker, which reset, clearScript and
    * nextAction keep in place. Durations become two digits: negative values give 01, 0 to 9 are
    * zero-padded and values above 100 give 99. For example, adding the walk-right code for 7 ticks
    * to an empty queue gives "#gori07#end#".
    */
   public final void appendScript(String code, int duration) {
      String durationText = "" + duration;
      if(duration < 0) {
         durationText = "01";
      } else if(duration < 10) {
         durationText = "0" + duration;
      } else if(duration > 100) {
         durationText = "99";
      }

      String entry = code + durationText;
      // Insert the new entry before the trailing "#end#" marker.
      String head = this.script.substring(0, this.script.length() - 5);
      this.script = head + entry + "#end#";
   }

   /**
    * Empties the queue, so the next nextAction reads the end marker and update returns false.
    */
   public final void clearScript() {
      this.script = "#end#";
   }

   private void continueEating() {
      // Drops the selection once the item has gone, for example after a refusal threw it off
      // screen.
      if(this.selected >= 0 && !this.items[this.selected].active) {
         this.selected = -1;
      }

      if(this.action_.equals("#eat_") && this.selected >= 0) {
         this.items[this.selected].cooldown += 20;
         if(this.consumeItem(this.selected)) {
            this.showMessage(Strings.eatenText, "gruen", true);
         }
      }

   }

   /**
    * At night a second sleep of the same length is queued, so the pet sleeps twice as long. During
    * the day only the immediate sleep runs.
    */
   public final void sleep(int duration) {
      this.showMessage(Strings.textZzz, "weiss", false);
      this.setAction("#slep", duration);
      if(!isDaytime()) {
         this.appendScript("#slep", duration);
      }

   }

   /**
    * Pops the front entry into action_ and actionTimer. For example, "#wave05#gori10#end#" gives
    * action #wave, 5 ticks and "#gori10#end#" left. Returns false at the end marker, which stays
    * in place, so later calls keep returning false until something is appended.
    */
   private boolean nextAction() {
      boolean hasNext = true;
      // A script too short to hold a code is treated as finished, with a 10-tick timer.
      if(this.script.length() < 5) {
         this.script = "#end#";
         this.actionTimer = 10;
      }

      this.action_ = this.script.substring(0, 5);
      if(!this.action_.equals("#end#")) {
         this.script = this.script.substring(5, this.script.length());

         try {
            this.actionTimer = Integer.parseInt(this.script.substring(0, 2));
            this.script = this.script.substring(2, this.script.length());
         } catch (NumberFormatException e) {
            this.actionTimer = 1;
            this.script = "#stop02#end#";
            this.action_ = "#err#";
            this.showMessage("ERROR", "rot", false);
         }
      } else {
         // Releasing waiting at the end of the script lets a still-active item trigger
         // useSelectedItem again.
         for(int index = 0; index < this.items.length; ++index) {
            this.items[index].waiting = false;
         }

         hasNext = false;
      }

      this.applyActionFrames();
      return hasNext;
   }

   /**
    * A duration of zero or less keeps the current timer. The walk reversal in update relies on
    * this to keep walking for the ticks it has left.
    */
   public final void setAction(String action, int duration) {
      this.action_ = action;
      this.applyActionFrames();
      if(duration > 0) {
         this.actionTimer = duration;
      }

   }

   private void setFrames(int frame0, int frame1, int frame2, int frame3, int frame4, int frame5, int frame6, int frame7, int frame8, int frame9) {
      this.actionFrames[0] = frame0;
      this.actionFrames[1] = frame1;
      this.actionFrames[2] = frame2;
      this.actionFrames[3] = frame3;
      this.actionFrames[4] = frame4;
      this.actionFrames[5] = frame5;
      this.actionFrames[6] = frame6;
      this.actionFrames[7] = frame7;
      this.actionFrames[8] = frame8;
      this.actionFrames[9] = frame9;
   }

   public final int currentFrame() {
      return this.actionFrames[this.frameIndex];
   }

   /**
    * Places text in one of six message slots. Known colour names map to RGB, for example "rot" to
    * 255,0,0 and "gelb" to 255,255,0, and any other name stays white. The text "/clear" hides all
    * slots instead of showing anything.
    */
   public final void showMessage(String text, String color, boolean atPet) {
      int red = 255;
      int green = 255;
      int blue = 255;
      int lowestLevel = 1000;
      int highestLevel = -1000;
      int freeSlot = -1;
      int oldestSlot = -1;
      if(color.equals("rot")) {
         green = 0;
         blue = 0;
      } else if(color.equals("gelb")) {
         blue = 0;
      } else if(color.equals("grau")) {
         red = 150;
         green = 150;
         blue = 150;
      } else if(color.equals("lila")) {
         green = 0;
      } else if(color.equals("gruen")) {
         red = 0;
         blue = 0;
      } else if(color.equals("blau")) {
         red = 140;
         green = 100;
      }

      if(text.equals("/clear")) {
         for(int index = 0; index < this.messages.length; ++index) {
            this.messages[index].lastValue = -1000;
            this.messages[index].visible = false;
         }

      } else {
         // Finds the last hidden slot and, among visible slots, the lowest and highest level.
         // Levels fall over time, so the lowest belongs to the oldest message.
         for(int index = 0; index < this.messages.length; ++index) {
            if(this.messages[index].visible) {
               if(this.messages[index].lastValue < lowestLevel) {
                  lowestLevel = this.messages[index].lastValue;
                  oldestSlot = index;
               }

               if(this.messages[index].lastValue > highestLevel) {
                  highestLevel = this.messages[index].lastValue;
               }
            } else {
               freeSlot = index;
            }
         }

         // Reuse the lowest message when no slot is free.
         if(freeSlot == -1) {
            freeSlot = oldestSlot;
         }

         this.messages[freeSlot].text = text;
         this.messages[freeSlot].visible = true;
         if(atPet) {
            this.messages[freeSlot].x = this.posX + this.cellSize / 2;
         } else {
            this.messages[freeSlot].x = TimeUtil.screenWidth / 2;
         }

         this.messages[freeSlot].red = red;
         this.messages[freeSlot].green = green;
         this.messages[freeSlot].blue = blue;
         // A new message sits 12 levels above the newest visible one, capped at 100. For example,
         // visible levels 30 and 50 give 62. With nothing visible, highest stays at -1000 and the
         // level starts at 0.
         if(highestLevel < -12) {
            this.messages[freeSlot].lastValue = 0;
         } else {
            this.messages[freeSlot].lastValue = highestLevel + 12;
            if(this.messages[freeSlot].lastValue > 100) {
               this.messages[freeSlot].lastValue = 100;
            }

         }
      }
   }

   /**
    * Each call lowers every visible level by one and hides a message once its level is at or below
    * -limit. With limit 20, a message at level 12 is hidden on the 33rd call.
    */
   public final void updateMessages(int limit) {
      for(int index = 0; index < this.messages.length; ++index) {
         if(this.messages[index].visible) {
            if(this.messages[index].lastValue > limit * -1) {
               --this.messages[index].lastValue;
            } else {
               this.messages[index].lastValue = -1000;
               this.messages[index].visible = false;
            }
         }
      }

   }
}
