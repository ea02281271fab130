/*
 * Runs one player-side battle character: its stats, its equipment and consumable bags, its key
 * combos, its per-tick state machine and its melee hits on other sprites. Almost all numeric state
 * lives in the inherited motion array, which equipById, removeEquipped, levelUp and recalcStats
 * keep in step. Equipment is kept in the inventory Hashtable and stackable goods in storage, both
 * keyed by the item code as a String; equipSlots rows hold the codes of worn items. Each
 * processState tick advances the combo rows, turns input into actionMode, picks a direction and
 * then dispatches on the state in attributes[3] to a handler. Handlers change state only through
 * setState. Hits are computed in attackNearby or attackTarget and delivered through the target's
 * canPass.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Roles of motion indexes used in this class: 0 level, 2 and 3 current and maximum health, 4 and 5
 * current and maximum mana, 6 attack, 7 defence, 8 critical chance, 10 a short copy of the score,
 * 20 class, 22 to 26 the equipSlots row for item groups 0 to 4, 27 to 31 the params[4] total per
 * group, 34 to 37 base attributes, 40 to 44 resistBonuses totals.
 */
public class BattleHero extends Sprite2 {

    /**
     * Highest combo count (comboMeter / 50) reached by any hero; processState raises it from peakCombo
     * and never lowers it.
     */
    static int bestCombo;
    /**
     * Maps a state number to the animation frame passed to setFrame in onStateChanged; every row
     * holds its own index, so states 0 to 31 map to themselves. A state above 31 other than 100
     * would index past the end.
     */
    private static short[][] stateFrames = {
            {0}, {1}, {2}, {3}, {4}, {5}, {6}, {7},
            {8}, {9}, {10}, {11}, {12}, {13}, {14}, {15},
            {16}, {17}, {18}, {19}, {20}, {21}, {22}, {23},
            {24}, {25}, {26}, {27}, {28}, {29}, {30}, {31}
    };
    /**
     * Shared by all heroes. recalcStats adds index 3 to maximum health, 5 to maximum mana, 6 to
     * critical chance and 7 to the defence percentage; resetBonusStats zeroes all twelve.
     */
    private static short[] bonusStats = new short[12];
    /**
     * Counts processState ticks while a partner is attached; it is read before being incremented,
     * so the partner boost fires when the old value is 14, once every 15 ticks, and then restarts
     * from 0.
     */
    private static byte auxTimer;
    /**
     * Incremented on every non-menu draw and reset to 0 when the level-up effect starts; draw
     * clears dirty only once this is non-zero.
     */
    private static int idleFrames;
    /**
     * Column numbers into each skillTimers row, set in the static block: 0 step, 1 priority, 2
     * ticks since the last step, 3 whether the final key must stay held, 4 the actionMode the
     * combo yields, 5 the timeout period.
     */
    private static int stateIndex;
    private static int priorityIndex;
    private static int timerIndex;
    private static int triggerIndex;
    private static int valueIndex;
    private static int periodIndex;
    private static boolean skipBattle;
    private static boolean autoPlay;
    /**
     * Largest damage (as a magnitude) dealt to an Enemy3 so far; saved with the role record.
     */
    public static int peakDamage = 0;
    /**
     * When true, processState refills health and mana to their maxima on every tick; updateAi
     * clears it.
     */
    public static boolean keepMetersFull = false;
    /**
     * Enables the below-half health and mana checks in processState.
     */
    public static boolean autoHeal = true;
    /**
     * One-shot request consumed by draw, which then spells out comboMeter / 50 as digit effects.
     */
    static boolean showCombo;
    /**
     * Set by the attack methods when a hit doubles; draw plays the critical effect at popupX,
     * popupY once effect slot 5 is idle, then clears it.
     */
    static boolean criticalHit;
    /**
     * Position of the last hit target, written before the critical roll so the deferred effect in
     * draw appears on that target.
     */
    static int popupX;
    static int popupY;
    /**
     * Indexed by the result codes of checkEquip, 0 to 3.
     */
    public static final String[] equipMessages;
    /**
     * Indexed by the result codes of useItem, 0 to 3.
     */
    public static final String[] useMessages;

    /**
     * skillIds hold the states (11 to 16) that actionModes 19 to 22, 30 and 31 switch to.
     * frameTimer starts at 49, the value at which the combo window counts as closed. pendingSlot
     * -1 and pendingCount -2 are idle values that can never be equal.
     */
    public BattleHero() {
        targetId = -1;
        skillIds = new short[]{11, 12, 13, 14, 15, 16};
        invulnerableTicks = -1;
        seenIds = new Vector();
        skills = null;
        skillCosts = null;
        statTotals = new short[12];
        extraStats = new short[12];
        // regenTimer starts one below the start tick; processState only tests it modulo 30, so
        // this only shifts the first mana tick.
        regenTimer = (int) (Game.startTick - 1L);
        hitThisTurn = false;
        bufferedAttacks = 0;
        frameTimer = 49;
        // Row i is the key sequence for combo i, paired with skillTimers row i; the step column
        // says which entry must be pressed next. A row that repeats one mask, such as the four
        // two-entry rows, completes on a double press of that key, and a row's last entry is the
        // key that a hold-trigger combo checks.
        comboKeys = new int[][]{
                {},
                {32},
                {128},
                {2048},
                {8192},
                {16384},
                {32768},
                {262656},
                {262656},
                {260, 260},
                {1032, 1032},
                {65, 65},
                {4098, 4098}
        };
        // One progress row per combo; the columns are named by the static index fields. The -2 in
        // row 0 is never reset, so that row stays out of play. Example: row 9 with keys {260, 260}
        // starts at step 0; two presses take the step to 2, which equals the sequence length, so
        // processState marks it -1 and pollInput yields actionMode 11.
        skillTimers = new int[][]{
                {-2, -1, 0, 1, 0, 1},
                {0, 1, 0, 0, 19, 6},
                {0, 1, 0, 0, 20, 6},
                {0, 1, 0, 0, 21, 6},
                {0, 1, 0, 0, 22, 6},
                {0, 1, 0, 0, 30, 6},
                {0, 1, 0, 0, 31, 6},

                {0, 2, 0, 0, 18, 1},
                {0, 2, 0, 1, 18, 1},

                {0, 1, 0, 1, 11, 6},
                {0, 1, 0, 1, 12, 6},

                {0, 1, 0, 1, 9, 6},
                {0, 1, 0, 1, 10, 6},
        };
        targetIndex = -1;
        hasBlessing = false;
        inventory = new Hashtable();
        storage = new Hashtable();
        this.bagItems = new Hashtable(2);
        partner = null;
        rank = 1;
        lastItemId = -1;
        pendingSlot = -1;
        pendingCount = -2;
        pairCount = 0;
        slotItems = new int[5];
        unlocked = new boolean[30];
        // Only the outer array is made here; updateAi fills rows 0 to 3 with one position and row
        // 4 with two, so equipment calls before updateAi find null rows.
        equipSlots = new int[5][];
    }

    /**
     * Clears the shared bonus table; the next full recalcStats on each hero then leaves those
     * bonuses out of health, mana, critical chance and defence.
     */
    public static void resetBonusStats() {
        for (int idx = 0; idx < bonusStats.length; idx++) {
            bonusStats[idx] = 0;
        }
    }

    /**
     * Built in updateAi, one per skill index 0 to 11; state 11 + i uses skills[i].
     */
    Skill[] skills;
    /**
     * Costs copied from the even entries of GameData.npcDrops for the hero's class when updateAi
     * runs.
     */
    short[] skillCosts;
    /**
     * Rebuilt from scratch by each full recalcStats: level curve, then worn items, set counts,
     * passive skills and extraStats.
     */
    public short[] statTotals;
    /**
     * Permanent stat gains from consumables (useItem); added into statTotals on each full
     * recalcStats unless Game.skipNextHit is set.
     */
    public short[] extraStats;
    public short[] skillIds;
    /**
     * Combo meter: each landed hit adds 50, so comboMeter / 50 is the hit count that drives the damage
     * bonus and the label in draw; processState zeroes it when the combo window closes.
     */
    public int comboMeter;
    /**
     * The action chosen for this tick by pollInput; 1 to 16 are directions, 18 the attack or
     * interact key, 19 to 22, 30 and 31 skill shortcuts, and 0 none.
     */
    public int actionMode;
    /**
     * Set by chooseDirection when the new direction is the exact opposite of the current facing;
     * walking states then return to idle.
     */
    public boolean actionDone;
    /**
     * Position within the current attack chain; setState gives states 3 to 6 the values 0 to 3,
     * and leaving idle state 0 clears it.
     */
    public int comboIndex;
    /**
     * Invulnerability countdown; canPass and isFinished refuse while it is above 0, and
     * processState lowers it each tick until it rests at -1.
     */
    public int invulnerableTicks;
    /**
     * Experience toward the next level; draw calls levelUp once it reaches experienceCap.
     */
    public int experience;
    /**
     * Experience needed for the next level, taken from level-curve stat 11 in recalcStats and
     * levelUp.
     */
    public int experienceCap;
    /**
     * Counted up by Level.processState on every tick of an armed level.
     */
    int activeTicks;
    int damageTaken;
    /**
     * Highest comboMeter / 50 this hero has reached; feeds bestCombo.
     */
    int peakCombo;
    int auxValue;
    /**
     * Running total of Game.frameTime added in draw.
     */
    public int animOffsetSum;
    /**
     * Menu mode: processState only walks the sprite, draw defers to the parent class, and
     * setInMenu switches it.
     */
    public boolean inMenu;
    /**
     * Ids recorded by markSeen, stored as Strings so Vector.contains can match by equality.
     */
    private Vector seenIds;
    /**
     * Lets state 29 play its animation twice; the first frame start sets it and the second moves
     * on to state 30.
     */
    private boolean waitingConfirm;
    /**
     * Buffered attack presses; handleSkillMenu and handleDefendState raise it while key 18 is held
     * and spend one per chain step, and setState clears it on entering states 3 to 6.
     */
    private int bufferedAttacks;
    /**
     * Mirrors whether effect slot 2 is still playing; a pending skill effect waits until it is
     * idle.
     */
    private boolean skillEffectBusy;
    /**
     * Mirrors whether effect slot 5 is still playing; the critical-hit effect waits until it is
     * idle.
     */
    private boolean criticalEffectBusy;
    /**
     * Mirrors whether effect slot 0 (level-up) is still playing.
     */
    private boolean levelUpEffectBusy;
    /**
     * Set by setState on entering a skill state from another state; draw shows effect 53 in slot 2
     * once that slot is free.
     */
    private boolean pendingSkillEffect;
    /**
     * Index in Game.sprites of a sprite held by onStart; canPass sends it back to state 0 and
     * clears this when the hero is hit.
     */
    private int targetIndex;
    /**
     * Set by levelUp; draw clears it after the level-up effect ends and at least one idle frame
     * has counted.
     */
    private boolean dirty;
    public int targetId;
    public int animTick;
    /**
     * Set when this tick's attack connected; processState then skips the frame advance for that
     * tick.
     */
    boolean hitThisTurn;
    /**
     * Resting ground y; copied from y each tick while not sliding, and used as the landing line of
     * a knockback slide.
     */
    public short baseY;
    /**
     * Equipment, one Item per key, keyed by String.valueOf(getCode()).
     */
    public Hashtable inventory;
    /**
     * Stackable consumables keyed by item code; params[2] is the stack count.
     */
    public Hashtable storage;
    public Hashtable bagItems;
    /**
     * Companion sprite; its motion[14] picks which boost it gives and its motion[0] sets the size
     * of boosts and bonuses.
     */
    public Sprite partner;
    public int[] slotItems;
    public boolean[] unlocked;
    public int[][] equipSlots;

    // Reads key combos and picks the action for this frame.
    private void pollInput() {
        if (EffectSprite.slots[8] == null || EffectSprite.slots[8].mode != 5) {
            if (Game.gameState != 4) {
                actionMode = 0;
                return;
            }
            actionMode = 0;
            // A single press maps straight to directions 1 to 4. The same masks doubled form combo
            // rows 9 to 12, so a double tap first yields one of these and then the combo value.
            if (InputQueue.isHeld(65)) {
                actionMode = 1;
            } else if (InputQueue.isHeld(4098)) {
                actionMode = 2;
            } else if (InputQueue.isHeld(260)) {
                actionMode = 3;
            } else if (InputQueue.isHeld(1032)) {
                actionMode = 4;
            }
            // Row whose action currently wins; starts at row 0, whose priority is -1, so any combo
            // outranks a direct key press.
            int best = 0;
            for (int row = 0; row < skillTimers.length; row++) {
                // Step -1 means processState has seen the whole sequence. If nothing has been
                // picked yet this combo wins; otherwise it must have a higher priority than the
                // current best, whose progress is then cleared.
                if (skillTimers[row][0] == -1) {
                    if (actionMode == 0) {
                        actionMode = skillTimers[row][valueIndex];

                        // With the hold trigger set and the final key still down, the row is left
                        // complete, so the same action repeats every tick until the key is
                        // released. Value 18 is withheld here outside hard mode.
                        if (skillTimers[row][triggerIndex] == 1 && InputQueue.isHeld(comboKeys[row][comboKeys[row].length - 1])) {
                            if (!Game.hardMode && skillTimers[row][valueIndex] == 18) {
                                actionMode = 0;
                                resetSkillTimer(row);
                                best = row;
                                continue;
                            }
                        } else {
                            // Release case: the action fires for this tick and the row starts
                            // over. A hold-trigger row yielding 18 is zeroed outside hard mode, so
                            // row 8 only acts in hard mode, while row 7 (no trigger) always yields
                            // 18.
                            if (!Game.hardMode && skillTimers[row][triggerIndex] == 1 && skillTimers[row][valueIndex] == 18) {
                                actionMode = 0;
                            }
                            resetSkillTimer(row);
                            best = row;
                            continue;
                        }
                    } else if (skillTimers[row][priorityIndex] > skillTimers[best][priorityIndex]) {
                        resetSkillTimer(best);
                        actionMode = skillTimers[row][valueIndex];

                        if (skillTimers[row][triggerIndex] == 1 && InputQueue.isHeld(comboKeys[row][comboKeys[row].length - 1])) {
                            if (!Game.hardMode && skillTimers[row][valueIndex] == 18) {
                                actionMode = 0;
                                resetSkillTimer(row);
                                best = row;
                                continue;
                            }
                        } else {
                            if (!Game.hardMode && skillTimers[row][triggerIndex] == 1 && skillTimers[row][valueIndex] == 18) {
                                actionMode = 0;
                            }
                            resetSkillTimer(row);
                            best = row;
                            continue;
                        }
                    } else {
                        continue;
                    }
                    best = row;
                } else if (skillTimers[row][0] >= 0) {
                    skillTimers[row][timerIndex]++;
                    if (skillTimers[row][timerIndex] % skillTimers[row][periodIndex] == 0) {
                        resetSkillTimer(row);
                    }
                }
            }
        }
    }

    /**
     * Returns its argument unchanged, null included.
     */
    public static BattleHero asBattleHero(BattleHero hero) {
        return hero == null ? null : hero;
    }

    /**
     * Takes a worn item off: clears its slot position, reverses its group total and attribute
     * bonuses, runs a full recalculation with set bonuses applied, clears the equipped flag and
     * resets appearance when needed. The code must be a key of inventory and the item's group 0 to
     * 4, since the lookup and the group index are used without checks.
     */
    private boolean removeEquipped(int itemId) {
        Item item = (Item) this.inventory.get(String.valueOf(itemId));

        // Groups 0 to 4 map to motion 22 to 26, which hold the equipSlots row; the same index plus
        // 5 (27 to 31) holds that group's params[4] total.
        int slotKind;
        switch (item.getGroup()) {
            case 0:
                slotKind = 22;
                break;
            case 1:
                slotKind = 23;
                break;
            case 2:
                slotKind = 24;
                break;
            case 3:
                slotKind = 25;
                break;
            case 4:
                slotKind = 26;
                break;
            default:
                slotKind = -1;
        }

        short slotNo = this.motion[slotKind];
        int[] slotArr = this.equipSlots[slotNo];
        // A one-position row is emptied and its total zeroed; in the two-position row params[11]
        // records which position this item took, and only its own params[4] is taken off the
        // total.
        if (slotArr.length == 1) {
            slotArr[0] = -1;
            this.motion[slotKind + 5] = 0;
        } else {
            slotArr[item.params[11]] = -1;
            this.motion[slotKind + 5] -= item.params[4];
        }

        item.params[11] = -1;
        // Bonuses are (key, value) pairs; keys 0 to 3 go to motion 34 to 37, the reverse of
        // equipById.
        short[] attrs = item.attrBonuses;
        if (attrs != null) {
            for (int idx = 0; idx < attrs.length; idx += 2) {
                short key = attrs[idx];
                short val = attrs[idx + 1];
                switch (key) {
                    case 0:
                        this.motion[34] -= val;
                        break;
                    case 1:
                        this.motion[35] -= val;
                        break;
                    case 2:
                        this.motion[36] -= val;
                        break;
                    case 3:
                        this.motion[37] -= val;
                }
            }
        }

        // Pairs map keys 0, 1, 2, 3, 4 to motion 42, 43, 44, 41, 40.
        short[] resists = item.resistBonuses;
        if (resists != null) {
            for (int idx = 0; idx < resists.length; idx += 2) {
                short key = resists[idx];
                short val = resists[idx + 1];
                switch (key) {
                    case 0:
                        this.motion[42] -= val;
                        break;
                    case 1:
                        this.motion[43] -= val;
                        break;
                    case 2:
                        this.motion[44] -= val;
                        break;
                    case 3:
                        this.motion[41] -= val;
                        break;
                    case 4:
                        this.motion[40] -= val;
                }
            }
        }

        this.recalcStats((byte) 1, true);
        // params[6] is the worn flag that checkEquip and removeItem test.
        item.params[6] = 0;
        // equipById puts the old and new item ids here when replacing; if both have the same id
        // the appearance is left alone, because the new piece sets it. A direct unequip leaves the
        // idle values -1 and -2, which always differ.
        if (this.pendingSlot != this.pendingCount) {
            if (item.getGroup() == 0) {
                // A group-0 piece draws on appearance layer 0 for class 0 or layer 6 for class 1;
                // other classes keep their layer.
                switch (this.motion[20]) {
                    case 0:
                        this.setPartFrame(0, 0);
                        return true;
                    case 1:
                        this.setPartFrame(6, 0);
                        return true;
                }
            } else if (!this.resolveSlotNumber(null)) {
                this.setPartFrame(2, 0);
                this.setPartFrame(3, 0);
                return true;
            }
        }

        return true;
    }

    /**
     * Checks whether every slot except the group-0 row (motion[22]) is filled with pieces of one
     * tier. It returns false at the first empty slot, blank tier or mismatched tier, and true only
     * when the count ends at 4; the shared tier is then parsed into out[0] if out is given.
     * Example with the updateAi layout: rows 1 to 3 add one each, and the paired row 4 takes the
     * count from 3 to 4.
     */
    private boolean resolveSlotNumber(int[] out) {
        String text = "";
        Item item = null;
        int idx = 0;
        int filled = 0;

        while (idx < this.equipSlots.length) {
            String name;
            int nextFilled;
            if (idx != this.motion[22]) {
                int[] slotArr = this.equipSlots[idx];
                int count;
                if (slotArr.length == 1) {
                    if (slotArr[0] == -1) {
                        return false;
                    }

                    item = (Item) this.inventory.get(String.valueOf(slotArr[0]));
                    count = filled;
                } else {
                    if (slotArr[0] == -1 && slotArr[1] == -1) {
                        return false;
                    }

                    // With both paired positions filled the second piece is the one checked; when
                    // the first piece agrees with the running tier, or no tier is known yet, the
                    // count goes up by an extra one, and a count of 4 skips the tier test below.
                    if (slotArr[0] != -1 && slotArr[1] != -1) {
                        String first = ((Item) this.inventory.get(String.valueOf(slotArr[0]))).getTier();
                        if (!text.equals("") && !first.equals(text)) {
                            item = (Item) this.inventory.get(String.valueOf(slotArr[1]));
                            count = filled;
                        } else {
                            count = filled + 1;
                            item = (Item) this.inventory.get(String.valueOf(slotArr[1]));
                        }
                    } else if (slotArr[0] != -1) {
                        item = (Item) this.inventory.get(String.valueOf(slotArr[0]));
                        count = filled;
                    } else if (slotArr[1] != -1) {
                        item = (Item) this.inventory.get(String.valueOf(slotArr[1]));
                        count = filled;
                    } else {
                        count = filled;
                    }
                }

                name = item.getTier();
                if (!text.equals("") && !name.equals(text) && count != 4 || (name.equals("") || name == null) && count != 4) {
                    return false;
                }

                if (count != 4) {
                    nextFilled = count + 1;
                } else {
                    name = text;
                    nextFilled = count;
                }
            } else {
                name = text;
                nextFilled = filled;
            }

            ++idx;
            text = name;
            filled = nextFilled;
        }

        if (filled == 4) {
            if (out != null && !"".equals(text)) {
                out[0] = Integer.parseInt(text);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Combo progress rows paired with comboKeys; see the constructor.
     */
    private int[][] skillTimers;

    /**
     * Passing -1 resets every row; otherwise only the given one. Rows in step -2 are never reset,
     * which keeps them out of play; only the step and timer columns change.
     */
    private void resetSkillTimer(int row) {
        if (row == -1) {
            for (int idx = 0; idx < skillTimers.length; ++idx) {
                if (skillTimers[idx][0] != -2) {
                    skillTimers[idx][0] = 0;
                    skillTimers[idx][timerIndex] = 0;
                }
            }
        } else if (skillTimers[row][0] != -2) {
            skillTimers[row][0] = 0;
            skillTimers[row][timerIndex] = 0;
        }

    }
    /**
     * Per-combo key sequences; see the constructor.
     */
    public int[][] comboKeys;
    /**
     * Knockback slide: canPass loads speed and acceleration from the current frame, and
     * processState adds the speed to y every second tick while the acceleration changes the speed,
     * until y reaches baseY.
     */
    public short slideSpeed;
    public boolean slidingActive;
    public short slideAccel;
    public boolean hasBlessing;
    /**
     * Combo window: a landed hit in attackNearby sets it to 0, draw adds one per frame while
     * frameTimer % 50 < 49, and on reaching 49 processState zeroes comboMeter. Example: after a hit, 49
     * drawn frames without another hit end the combo.
     */
    public int frameTimer;
    /**
     * Ticks since the last mana regeneration step; attack, guard and death states hold it at 0.
     */
    int regenTimer;

    /**
     * State 31 handler. Once the animation wraps, it either ends the run through state 29, frame
     * 31 and screen 17, or, when a revive is available, switches to screen 78.
     */
    @Override
    public void onCustomTick() {
        if (this.isAtFrameStart()) {
            if (!Game.reviveAvailable) {
                // Acts on Game.hero, not on this, so only the main hero's flags and state change.
                Game.player.clearFlags(8);
                Game.player.setState((short) 29);
                GameCanvas.startFade(31);
                Game.changeState((byte) 17);
                return;
            }
            Game.changeState((byte) 78);
        }

    }

    /**
     * Adds health and shows a type-0 popup at the hero; zero returns at once, so no empty popup
     * appears. clampLimits runs after the change, since the sum may pass the maximum.
     */
    @Override
    public final void addOffsetX(int amount) {
        if (amount == 0) {
            return;
        }

        this.motion[2] += amount;
        Game.popups.addElement(new DamagePopup(0, amount, this.attributes[8], this.attributes[9]));
        this.clampLimits();
    }

    /**
     * True for states 3 to 9 and 11 to 22; state 10 and states 23 and above are excluded.
     */
    public final boolean inCombatState() {
        return this.attributes[3] == 3 || this.attributes[3] == 4 || this.attributes[3] == 5 || this.attributes[3] == 6 || this.attributes[3] == 7 || this.attributes[3] == 8 || this.attributes[3] == 9 || this.attributes[3] == 11 || this.attributes[3] == 12 || this.attributes[3] == 13 || this.attributes[3] == 14 || this.attributes[3] == 15 || this.attributes[3] == 16 || this.attributes[3] == 17 || this.attributes[3] == 18 || this.attributes[3] == 19 || this.attributes[3] == 20 || this.attributes[3] == 21 || this.attributes[3] == 22;
    }

    /**
     * Picks the animation for the new state; 100 and 31 are special-cased, and every other state
     * reads stateFrames.
     */
    @Override
    public final void onStateChanged() {
        if (this.attributes[3] == 100) {
            super.setFrame((short) 1);
        } else if (this.attributes[3] == 31) {
            super.setFrame((short) 31);
        } else if (stateFrames[this.attributes[3]][0] >= 0) {
            super.setFrame(stateFrames[this.attributes[3]][0]);
        }

    }

    /**
     * Uses one unit from the storage stack whose key is this item's code; the passed item only
     * supplies the key. Returns 1 when there is no stack or it is empty, 3 when neither hero nor
     * partner needs health, 2 when mana is full, and 0 after a unit is used.
     */
    public final byte useItem(Item item) {
        short itemId = item.getCode();
        Item stored = (Item) this.storage.get(String.valueOf(itemId));
        if (stored != null && stored.params[2] > 0) {
            short[] effects = stored.getStatValues();

            for (int idx = 0; idx < effects.length; ++idx) {
                if (effects[idx] != 0) {
                    switch (idx) {
                        // Stat 0 heals. mine and theirs are 1 when below maximum; ORed together
                        // the potion is refused only when both are full. Example: hero full,
                        // partner at 40 of 100, so both receive the heal.
                        case 0: {
                            int mine;
                            if (this.motion[2] >= this.motion[3]) {
                                mine = 0;
                            } else {
                                mine = 1;
                            }

                            if (this.partner != null) {
                                int theirs;
                                if (this.partner.motion[2] >= this.partner.motion[3]) {
                                    theirs = 0;
                                } else {
                                    theirs = 1;
                                }

                                mine |= theirs;
                            }

                            if (mine == 0) {
                                return 3;
                            }

                            this.addOffsetX(effects[idx]);
                            if (this.partner != null) {
                                this.partner.addOffsetX(effects[idx]);
                            }
                            break;
                        }
                        case 2:
                            if (this.motion[4] == this.motion[5]) {
                                return 2;
                            }

                            this.restoreMana(effects[idx]);
                            break;
                        // Other stats are permanent gains kept in extraStats; each one triggers a
                        // full recalculation without set bonuses.
                        default:
                            this.extraStats[idx] += effects[idx];
                            this.recalcStats((byte) 6, false);
                    }
                }
            }

            this.clampLimits();
            if (this.partner != null) {
                this.partner.clampLimits();
            }

            // The stack loses one unit, and its map entry is dropped when it reaches 0.
            short[] params = stored.params;
            params[2] = (short) (params[2] - 1);
            if (stored.params[2] <= 0) {
                this.storage.remove(String.valueOf(itemId));
                return 0;
            }
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Frame tag for the current sequence and frame from the class table; hit reactions add it to a
     * base state (25 + tag, 10 + tag).
     */
    @Override
    public final int getFrameTicks() {
        return Game.spriteSheets[this.attributes[6]].getPaletteIndex(this.attributes[7], this.frameOffset[0]);
    }

    /**
     * Puts an inventory item on. A full slot first sheds its current piece through removeEquipped;
     * then the new code is written, its group total and attribute bonuses added, stats recomputed
     * with set bonuses, and the appearance refreshed. Always returns 0; callers should check
     * checkEquip first.
     */
    public final int equipById(int itemId) {
        Item item = (Item) this.inventory.get(String.valueOf(itemId));
        this.pendingSlot = -1;
        this.pendingCount = -2;
        // The new item's id, compared in removeEquipped and below with the id of any piece taken
        // off.
        this.pendingCount = item.getId();
        int slotKind;
        switch (item.getGroup()) {
            case 0:
                slotKind = 22;
                break;
            case 1:
                slotKind = 23;
                break;
            case 2:
                slotKind = 24;
                break;
            case 3:
                slotKind = 25;
                break;
            case 4:
                slotKind = 26;
                break;
            default:
                slotKind = -1;
        }

        short slotNo = this.motion[slotKind];
        int[] slotArr = this.equipSlots[slotNo];
        // Single slot: a worn piece is recorded in lastItemId and pendingSlot, then taken off;
        // removeEquipped also recalculates, so stats are rebuilt twice on a swap.
        if (slotArr.length == 1) {
            if (slotArr[0] != -1) {
                this.lastItemId = slotArr[0];
                this.pendingSlot = ((Item) this.inventory.get(String.valueOf(slotArr[0]))).getId();
                this.removeEquipped(slotArr[0]);
            }

            slotArr[0] = (short) itemId;
            item.params[11] = 0;
            this.motion[slotKind + 5] = item.params[4];
        } else {
            // Paired slot: the first free position is used, and when both are full position 0 is
            // replaced. params[11] records the position for removeEquipped. Example: pieces with
            // params[4] 3 and 5 make a total of 8, and removing the second takes it back to 3.
            if (slotArr[0] == -1) {
                slotArr[0] = (short) itemId;
                item.params[11] = 0;
            } else if (slotArr[1] == -1) {
                slotArr[1] = (short) itemId;
                item.params[11] = 1;
            } else {
                this.pendingSlot = ((Item) this.inventory.get(String.valueOf(slotArr[0]))).getId();
                this.removeEquipped(slotArr[0]);
                slotArr[0] = (short) itemId;
                item.params[11] = 0;
            }

            this.motion[slotKind + 5] += item.params[4];
        }

        short[] attrs = item.attrBonuses;
        if (attrs != null) {
            for (int idx = 0; idx < attrs.length; idx += 2) {
                short key = attrs[idx];
                short val = attrs[idx + 1];
                switch (key) {
                    case 0:
                        this.motion[34] += val;
                        break;
                    case 1:
                        this.motion[35] += val;
                        break;
                    case 2:
                        this.motion[36] += val;
                        break;
                    case 3:
                        this.motion[37] += val;
                }
            }
        }

        short[] resists = item.resistBonuses;
        if (resists != null) {
            for (int idx = 0; idx < resists.length; idx += 2) {
                short key = resists[idx];
                short val = resists[idx + 1];
                switch (key) {
                    case 0:
                        this.motion[42] += val;
                        break;
                    case 1:
                        this.motion[43] += val;
                        break;
                    case 2:
                        this.motion[44] += val;
                        break;
                    case 3:
                        this.motion[41] += val;
                        break;
                    case 4:
                        this.motion[40] += val;
                }
            }
        }

        this.recalcStats((byte) 1, true);
        item.params[6] = 1;
        // Appearance is refreshed only when the id differs from a piece just taken off. A blank
        // tier returns here at once, so pendingSlot and pendingCount keep this call's ids rather
        // than the idle values.
        if (this.pendingSlot != this.pendingCount) {
            String text = item.getTier();
            if (text.trim().equals("")) {
                return 0;
            }

            int tier = Integer.parseInt(text);
            if (item.getGroup() == 0) {
                switch (this.motion[20]) {
                    case 0:
                        this.setPartFrame(0, tier);
                        break;
                    case 1:
                        this.setPartFrame(6, tier);
                }
            } else {
                // The array is pre-filled with this item's tier, but resolveSlotNumber overwrites
                // it with the set's common tier; without a full set both layers drop to 0.
                int[] tierOut = new int[]{tier};
                if (this.resolveSlotNumber(tierOut)) {
                    this.setPartFrame(2, tierOut[0]);
                    this.setPartFrame(3, tierOut[0]);
                } else {
                    this.setPartFrame(2, 0);
                    this.setPartFrame(3, 0);
                }
            }
        }

        this.pendingSlot = -1;
        this.pendingCount = -2;
        return 0;
    }

    /**
     * Item code at position pos of the row that motion[slotKind] points to, or -1 when empty;
     * slotKind is 22 to 26.
     */
    public final int getSlotItem(int slotKind, int pos) {
        short slotNo = this.motion[slotKind];
        return this.equipSlots[slotNo][pos];
    }

    /**
     * With extra = -1 it returns the class's level curve for stat: each cubic term is divided by
     * 100 on its own. Example: level 10 with coefficients {1, 2, 30, 500} gives 1000/100 + 200/100
     * + 300/100 + 500/100 = 10 + 2 + 3 + 5 = 20. Otherwise it scales extra by 100 / base (base -1
     * or 0 keeps 1) and adds RandomUtil.nextInt(16).
     */
    public final int computeStat(int stat, int base, int extra) {
        int mult = 1;
        if (extra == -1) {
            short level = this.motion[0];
            short cubeCoef = GameData.levelCurves[this.motion[20]][stat][0];
            // mult is still 1 here, so this reads the second coefficient.
            short squareCoef = GameData.levelCurves[this.motion[20]][stat][mult];
            short linearCoef = GameData.levelCurves[this.motion[20]][stat][2];
            short constCoef = GameData.levelCurves[this.motion[20]][stat][3];
            return cubeCoef * (level * (level * level)) / 100 + squareCoef * (level * level) / 100 + level * linearCoef / 100 + constCoef / 100;
        } else {
            if (base != -1 && base != 0) {
                mult = 100 / base;
            }

            return mult * extra / 100 + RandomUtil.nextInt(16);
        }
    }

    /**
     * Returns 3 if already worn, 2 if the item kind params[1] is absent from the class list
     * GameData.npcStats (an empty list also gives 2), 1 if level is below getRequiredLevel, and 0
     * otherwise; the codes index equipMessages.
     */
    public final int checkEquip(Item item) {
        if (item.params[6] != 1) {
            short[] allowed = GameData.npcStats[this.motion[20]];
            int matched = 0;

            for (int idx = 0; idx < allowed.length; ++idx) {
                short entry = GameData.npcStats[this.motion[20]][idx];
                if (item.params[1] == entry) {
                    matched = 1;
                } else {
                    matched = 0;
                }

                if (matched != 0) {
                    break;
                }
            }

            if (matched == 0) {
                return 2;
            }

            short level = this.motion[0];
            short need = item.getRequiredLevel();
            if (level < need) {
                return 1;
            }

            return 0;
        } else {
            return 3;
        }
    }

    /**
     * Kind 1 counts inventory pieces sharing this id, one per piece. Any other kind returns the
     * stack size of the first storage item with the id, or 0 when there is none.
     */
    public final short countItems(int kind, int id) {
        short count = 0;
        Enumeration en;
        Item owned;
        switch (kind) {
            case 1:
                en = this.inventory.elements();

                while (en.hasMoreElements()) {
                    short next;
                    if (((Item) en.nextElement()).getId() == id) {
                        next = (short) (count + 1);
                    } else {
                        next = count;
                    }

                    count = next;
                }

                return count;
            default:
                en = this.storage.elements();

                do {
                    if (!en.hasMoreElements()) {
                        return 0;
                    }

                    owned = (Item) en.nextElement();
                } while (owned.getId() != id);

                return owned.params[2];
        }
    }

    public final short countItem(Item item) {
        return this.countItems(item.getType(), item.getId());
    }

    /**
     * Rebuilds the hero from nothing: a fresh 45-entry motion array, empty equipment rows, zero
     * score, class and skills, and level-1 stats. Whatever was worn stays in inventory but is no
     * longer in a slot, and params[6] is not cleared.
     */
    @Override
    public void updateAi() {
        keepMetersFull = false;
        this.motion = new short[45];
        this.motion[15] = this.attributes[23];
        this.motion[16] = this.attributes[24];
        this.motion[12] = this.attributes[25];
        this.motion[17] = this.attributes[26];
        this.motion[18] = this.attributes[27];
        // Class and slot rows must be set before the class-indexed GameData lookups and the
        // recalcStats call below, which all read them.
        this.motion[20] = 0;
        this.motion[22] = 0;
        this.motion[23] = 1;
        this.motion[24] = 2;
        this.motion[25] = 3;
        this.motion[26] = 4;

        // Groups 0 to 3 get one position each and group 4's row two, matching the checks on
        // slotArr.length elsewhere.
        for (int idx = 0; idx < 4; ++idx) {
            this.equipSlots[idx] = new int[]{-1};
        }

        this.equipSlots[this.motion[26]] = new int[]{-1, -1};
        Game.money = 0;
        this.peakScore = 0;
        if (Game.startClass > 0) {
            this.attributes[6] = Game.startClass;
            this.motion[20] = Game.startClass;
        }

        this.motion[34] = 10;
        this.motion[35] = 10;
        this.motion[36] = 10;
        this.motion[37] = 10;
        this.motion[39] = 0;
        this.motion[21] = 10;
        this.motion[38] = 0;
        this.motion[40] = 0;
        this.motion[41] = 0;
        this.motion[42] = 0;
        this.motion[43] = 0;
        this.motion[44] = 0;
        this.skills = new Skill[12];
        this.skillCosts = new short[12];
        short[] costs = GameData.npcDrops[this.motion[20]];

        // npcDrops holds pairs per skill, and only the first value of each pair (index idx * 2) is
        // used as the cost.
        for (int idx = 0; idx < 12; ++idx) {
            this.skills[idx] = new Skill(costs[idx << 1], idx);
            this.skillCosts[idx] = costs[idx << 1];
        }

        this.motion[0] = 1;
        short[] curveStats = new short[12];

        for (int idx = 0; idx < 12; ++idx) {
            if (idx != 11) {
                curveStats[idx] = (short) this.computeStat(idx, -1, -1);
            }
        }

        // Level-1 maxima: curve stat 1 plus five times base attribute 36 for health, curve stat 3
        // for mana; recalcStats kind 0 then fills current values to these.
        this.motion[3] = (short) (curveStats[1] + 5 * this.motion[36]);
        this.motion[5] = curveStats[3];
        this.recalcStats((byte) 0, false);
        this.attributes[3] = 0;
        this.direction = this.attributes[15];
        this.heading = this.attributes[16];
        this.invulnerableTicks = -1;
    }

    /**
     * Kinds 0 and 7 only refill current health and mana. Any other kind rebuilds statTotals and
     * every derived motion value; apply also adds the set-bonus array to motion 40 to 44.
     * Equipment rows and skills must already exist.
     */
    public final void recalcStats(byte kind, boolean apply) {
        if (kind != 0 && kind != 7) {
            this.statTotals = new short[12];
            short[] scratch = new short[5];

            // Curve stat 11 is not a total but the experience needed for the next level.
            for (int idx = 0; idx < 12; ++idx) {
                int value = this.computeStat(idx, -1, -1);
                if (idx == 11) {
                    this.experienceCap = value;
                } else {
                    this.statTotals[idx] = (short) value;
                }
            }

            // Each worn item adds its stat array plus its statBonuses pairs. The pairs go into a
            // fresh copy, so the array returned by getStatArray is not written. Example: base[4]
            // 12 with pair {4, 3} adds 15 to statTotals[4].
            for (int idx = 0; idx < 5; ++idx) {
                short slotNo = this.motion[idx + 22];
                int[] slotArr = this.equipSlots[slotNo];

                for (int pos = 0; pos < slotArr.length; ++pos) {
                    int itemId = slotArr[pos];
                    if (itemId != -1) {
                        Item item = (Item) this.inventory.get(String.valueOf(itemId));
                        short[] base = item.getStatValues();
                        short[] copy = new short[base.length];

                        for (int k2 = 0; k2 < copy.length; ++k2) {
                            copy[k2] = base[k2];
                        }

                        short[] extra = item.statBonuses;
                        if (extra != null) {
                            for (int k2 = 0; k2 < extra.length; k2 += 2) {
                                short key = extra[k2];
                                copy[key] = (short) (extra[k2 + 1] + copy[key]);
                            }
                        }

                        for (int k2 = 0; k2 < 12; ++k2) {
                            this.statTotals[k2] += copy[k2];
                        }
                    }
                }
            }

            // Count worn pieces of each item series for the set bonuses below.
            int[][] slotsAll = this.equipSlots;
            // counts holds one tally per series of four consecutive params[1] codes, 50 to 53 for
            // series 0 up to 70 to 73 for series 5. An empty slot carries the previous item
            // forward without counting it, and the group-0 row is skipped.
            byte[] counts = new byte[6];
            Item lastItem = null;
            this.pairCount = 0;

            int nextIdx;
            for (int idx = 0; idx < slotsAll.length; idx = nextIdx) {
                Item item;
                int resultIdx;
                scan: {
                    if (idx != this.motion[22]) {
                        int[] slotArr = slotsAll[idx];
                        if (slotArr.length == 1) {
                            if (slotArr[0] == -1) {
                                resultIdx = idx;
                                item = lastItem;
                                break scan;
                            }

                            item = (Item) this.inventory.get(String.valueOf(slotArr[0]));
                            resultIdx = idx;
                        } else {
                            if (slotArr[0] == -1 && slotArr[1] == -1) {
                                resultIdx = idx;
                                item = lastItem;
                                break scan;
                            }

                            if (slotArr[0] != -1 && slotArr[1] != -1) {
                                // When both paired positions are filled, the first visit tallies
                                // position 0 and steps idx back so the loop sees the same row
                                // again; pairCount is then 1, so position 1 is tallied and the
                                // walk moves on.
                                if (this.pairCount == 0) {
                                    item = (Item) this.inventory.get(String.valueOf(slotArr[0]));
                                    ++this.pairCount;
                                    // revisit this slot to count its second item
                                    resultIdx = idx - 1;
                                } else {
                                    item = (Item) this.inventory.get(String.valueOf(slotArr[1]));
                                    resultIdx = idx;
                                }
                            } else if (slotArr[0] != -1) {
                                item = (Item) this.inventory.get(String.valueOf(slotArr[0]));
                                resultIdx = idx;
                            } else if (slotArr[1] != -1) {
                                item = (Item) this.inventory.get(String.valueOf(slotArr[1]));
                                resultIdx = idx;
                            } else {
                                resultIdx = idx;
                                item = lastItem;
                            }
                        }

                        if (item.getCode() != -1) {
                            switch (item.params[1]) {
                                case 50:
                                case 51:
                                case 52:
                                case 53:
                                    ++counts[0];
                                    break;
                                case 54:
                                case 55:
                                case 56:
                                case 57:
                                    ++counts[1];
                                    break;
                                case 58:
                                case 59:
                                case 60:
                                case 61:
                                    ++counts[2];
                                    break;
                                case 62:
                                case 63:
                                case 64:
                                case 65:
                                    ++counts[3];
                                    break;
                                case 66:
                                case 67:
                                case 68:
                                case 69:
                                    ++counts[4];
                                    break;
                                case 70:
                                case 71:
                                case 72:
                                case 73:
                                    ++counts[5];
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        resultIdx = idx;
                        item = lastItem;
                    }
                }

                nextIdx = resultIdx + 1;
                lastItem = item;
            }

            // Bonuses apply for 2, 3 or 4 pieces of a series; other counts add nothing. Example:
            // three pieces of series 2 add 200 to stat 4, 250 to stat 5 and 10 to stat 6. Series 3
            // and 5 also fill scratch, which reaches motion 40 to 44 only when apply is true.
            for (int idx = 0; idx < counts.length; ++idx) {
                switch (idx) {
                    case 0:
                        switch (counts[idx]) {
                            case 2:
                                this.statTotals[8] += 10;
                                continue;
                            case 3:
                                this.statTotals[8] += 15;
                                continue;
                            case 4:
                                this.statTotals[8] += 20;
                                continue;
                            default:
                                continue;
                        }
                    case 1:
                        switch (counts[idx]) {
                            case 2:
                                this.statTotals[1] += 200;
                                this.statTotals[3] += 100;
                                this.statTotals[7] += 5;
                                continue;
                            case 3:
                                this.statTotals[1] += 500;
                                this.statTotals[3] += 300;
                                this.statTotals[7] += 10;
                                continue;
                            case 4:
                                this.statTotals[1] += 1000;
                                this.statTotals[3] += 600;
                                this.statTotals[7] += 15;
                                continue;
                            default:
                                continue;
                        }
                    case 2:
                        switch (counts[idx]) {
                            case 2:
                                this.statTotals[4] += 100;
                                this.statTotals[5] += 100;
                                this.statTotals[6] += 5;
                                continue;
                            case 3:
                                this.statTotals[4] += 200;
                                this.statTotals[5] += 250;
                                this.statTotals[6] += 10;
                                continue;
                            case 4:
                                this.statTotals[4] += 400;
                                this.statTotals[5] += 500;
                                this.statTotals[6] += 15;
                                continue;
                            default:
                                continue;
                        }
                    case 3:
                        switch (counts[idx]) {
                            case 2:
                                this.statTotals[5] += 100;
                                this.statTotals[7] += 15;
                                scratch[0] = (short) (scratch[0] + 20);
                                scratch[1] = (short) (scratch[1] + 20);
                                scratch[2] = (short) (scratch[2] + 20);
                                scratch[3] = (short) (scratch[3] + 20);
                                scratch[4] = (short) (scratch[4] + 20);
                                continue;
                            case 3:
                                this.statTotals[5] += 150;
                                this.statTotals[7] += 25;
                                scratch[0] = (short) (scratch[0] + 50);
                                scratch[1] = (short) (scratch[1] + 50);
                                scratch[2] = (short) (scratch[2] + 50);
                                scratch[3] = (short) (scratch[3] + 50);
                                scratch[4] = (short) (scratch[4] + 50);
                                continue;
                            case 4:
                                this.statTotals[5] += 250;
                                this.statTotals[7] += 35;
                                scratch[0] = (short) (scratch[0] + 80);
                                scratch[1] = (short) (scratch[1] + 80);
                                scratch[2] = (short) (scratch[2] + 80);
                                scratch[3] = (short) (scratch[3] + 80);
                                scratch[4] = (short) (scratch[4] + 80);
                                continue;
                            default:
                                continue;
                        }
                    case 4:
                        switch (counts[idx]) {
                            case 2:
                                this.statTotals[1] += 100;
                                this.statTotals[3] += 100;
                                this.statTotals[4] += 100;
                                this.statTotals[5] += 100;
                                this.statTotals[6] += 5;
                                this.statTotals[7] += 10;
                                continue;
                            case 3:
                                this.statTotals[1] += 300;
                                this.statTotals[3] += 200;
                                this.statTotals[4] += 200;
                                this.statTotals[5] += 150;
                                this.statTotals[6] += 10;
                                this.statTotals[7] += 15;
                                continue;
                            case 4:
                                this.statTotals[1] += 800;
                                this.statTotals[3] += 400;
                                this.statTotals[4] += 300;
                                this.statTotals[5] += 300;
                                this.statTotals[6] += 15;
                                this.statTotals[7] += 20;
                                continue;
                            default:
                                continue;
                        }
                    case 5:
                        switch (counts[idx]) {
                            case 2:
                                this.statTotals[1] += 300;
                                this.statTotals[3] += 200;
                                this.statTotals[4] += 200;
                                this.statTotals[5] += 200;
                                this.statTotals[6] += 10;
                                this.statTotals[7] += 15;
                                scratch[0] = (short) (scratch[0] + 20);
                                scratch[1] = (short) (scratch[1] + 20);
                                scratch[2] = (short) (scratch[2] + 20);
                                scratch[3] = (short) (scratch[3] + 20);
                                scratch[4] = (short) (scratch[4] + 20);
                                continue;
                            case 3:
                                this.statTotals[1] += 800;
                                this.statTotals[3] += 500;
                                this.statTotals[4] += 300;
                                this.statTotals[5] += 300;
                                this.statTotals[6] += 15;
                                this.statTotals[7] += 20;
                                scratch[0] = (short) (scratch[0] + 50);
                                scratch[1] = (short) (scratch[1] + 50);
                                scratch[2] = (short) (scratch[2] + 50);
                                scratch[3] = (short) (scratch[3] + 50);
                                scratch[4] = (short) (scratch[4] + 50);
                                continue;
                            case 4:
                                this.statTotals[1] += 1500;
                                this.statTotals[3] += 800;
                                this.statTotals[4] += 400;
                                this.statTotals[5] += 400;
                                this.statTotals[6] += 20;
                                this.statTotals[7] += 25;
                                scratch[0] = (short) (scratch[0] + 80);
                                scratch[1] = (short) (scratch[1] + 80);
                                scratch[2] = (short) (scratch[2] + 80);
                                scratch[3] = (short) (scratch[3] + 80);
                                scratch[4] = (short) (scratch[4] + 80);
                                continue;
                            default:
                                continue;
                        }
                    default:
                        break;
                }
            }

            // Unlocked passive skills with points add their bonus array over the first 12 stats.
            // Skill 0 adds a further 2 per point to every stat, skill 3 adds 20 per point, and
            // skills 1 and 2 add 1 per point. Example: skill 0 with 3 points adds its base bonus
            // plus 6 to each stat.
            for (int idx = 0; idx < this.skills.length; ++idx) {
                if (this.skills[idx].getLevel() != 0 && this.skills[idx].isSpecial()) {
                    short[] bonus = new short[this.skills[idx].getStatTable().length];

                    for (int k2 = 0; k2 < bonus.length; ++k2) {
                        bonus[k2] = this.skills[idx].getStatTable()[k2];
                    }

                    for (int k2 = 0; k2 < 12; ++k2) {
                        if (idx == 0) {
                            bonus[k2] += 2 * this.skills[idx].getLevel();
                        } else if (idx == 3) {
                            bonus[k2] += 20 * this.skills[idx].getLevel();
                        } else if (idx == 2 || idx == 1) {
                            bonus[k2] += this.skills[idx].getLevel();
                        }

                        this.statTotals[k2] += bonus[k2];
                    }
                }
            }

            // Game.skipNextHit leaves consumable gains out of this one recalculation and is
            // cleared, so the next one counts them again.
            if (!Game.skipNextHit) {
                for (int idx = 0; idx < this.extraStats.length; ++idx) {
                    this.statTotals[idx] += this.extraStats[idx];
                }
            } else {
                Game.skipNextHit = false;
            }

            // Derived values. Example: statTotals[1] 300, bonusStats[3] 0 and motion[36] 10 give
            // maximum health 350. Attack is (statTotals[4] + motion[34]) raised by statTotals[9]
            // percent, so 40 + 10 = 50 becomes 60 at 20 percent; defence is raised the same way by
            // statTotals[10] plus bonusStats[7].
            this.motion[32] = this.statTotals[8];
            this.motion[3] = (short) (this.statTotals[1] + bonusStats[3] + 5 * this.motion[36]);
            this.motion[5] = (short) (this.statTotals[3] + bonusStats[5] + (this.motion[36] << 1));
            this.motion[6] = (short) (this.statTotals[4] + this.motion[34]);
            this.motion[7] = (short) (this.statTotals[5] + this.motion[35] / 2);
            this.motion[6] = (short) (this.motion[6] + this.motion[6] * this.statTotals[9] / 100);
            this.motion[7] = (short) (this.motion[7] + this.motion[7] * (this.statTotals[10] + bonusStats[7]) / 100);
            this.motion[8] = (short) (this.statTotals[6] + bonusStats[6] + this.motion[37] / 5);
            this.motion[39] = (short) (this.motion[35] / 4 + this.statTotals[7]);
            // The set bonus is added to whatever motion 40 to 44 already hold, so each call with
            // apply true adds it again.
            if (apply) {
                for (int idx = 0; idx < scratch.length; ++idx) {
                    this.motion[idx + 40] += scratch[idx];
                }
            }

            this.clampLimits();
        } else {
            this.motion[2] = this.motion[3];
            this.motion[4] = this.motion[5];
        }
        // The hero's stat and level milestones (AchievementRewards categories 3 to 8).
        if (this == Game.player) {
            for (byte category = 3; category <= 8; category++) {
                AchievementRewards.checkAchievements(category);
            }
        }
    }

    /**
     * Adds the id once; later calls with the same id do nothing.
     */
    public final void markSeen(int id) {
        if (!this.seenIds.contains(String.valueOf(id))) {
            this.seenIds.addElement(String.valueOf(id));
        }

    }
    /**
     * Starting rank value; not otherwise used in this class.
     */
    public int rank;
    /**
     * Last score mirror kept by addGold.
     */
    public int peakScore;
    /**
     * Code of the piece most recently pushed out of a single-position slot by equipById.
     */
    public int lastItemId;

    /**
     * Adds to the shared score through addGold, shows a pickup popup only for positive amounts,
     * and passes the new total to achievement check 2.
     */
    public final void addMoney(int amount, Enemy2 source) {
        addGold(amount);
        if (amount > 0) {
            Game.popups.addElement(new DamagePopup(3, new StringBuffer().append("+ ").append(amount).append("Kim tiền").toString(), this.attributes[8], this.attributes[9], source));
        }

        Achievements.checkProgress((byte) 2, Game.money);
    }

    /**
     * Draws the hero and also does per-frame bookkeeping: play-time totals, the level-up check,
     * deferred effects, the combo timer bar and the combo bonus label. It depends on draw being
     * called once per frame.
     */
    @Override
    public void draw(Graphics graphics, int x, int y) {
        // motion[38], raised by levelUp, keeps effect slot 1 alive; at 0 the slot is dropped.
        if (this.motion[38] > 0) {
            if (EffectSprite.slots[1] == null) {
                EffectSprite.setSlotEffect((byte) 1, Game.effectSheet, (short) 50, 45, 50, null, (byte) -1);
            }
        } else {
            EffectSprite.slots[1] = null;
        }

        int frameDelta = Game.frameTime;
        this.animOffsetSum = frameDelta + this.animOffsetSum;
        int[] playTimes = SaveManager.slotPlayTime;
        // SaveManager.baseSlot counts from 1, so the play-time array is indexed one lower; a base
        // slot of 0 would index -1.
        int slot = -1 + SaveManager.baseSlot;
        playTimes[slot] = frameDelta + playTimes[slot];
        Achievements.checkProgress((byte) 0, Game.frameTime);
        if (this.inMenu) {
            super.draw(graphics, x, y);
        } else {
            SpriteSheet sheet = this.getAnimation();
            if (sheet != null) {
                short sequenceNo = this.attributes[7];
                short frameNo = this.frameOffset[0];
                boolean flip;
                // Facing value 0 in attributes[16] draws the sheet mirrored.
                if (this.attributes[16] == 0) {
                    flip = true;
                } else {
                    flip = false;
                }

                sheet.drawWithMask(graphics, sequenceNo, frameNo, x, y, flip, this.animOffsets, false);
                if (!this.hasFlag(8192)) {
                    this.drawPending(graphics, x, y - 50);
                }

                // Levelling happens here, one level per frame, under the same level caps as
                // levelUp, which also gate the effect.
                if (this.experience >= this.experienceCap) {
                    this.levelUp(1);
                    if ((GameOptions.flags[8] || this.motion[0] < 60) && this.motion[0] < 120) {
                        EffectSprite.setSlotEffect((byte) 0, Game.effectSheet, (short) 40, 160, 120, null, (byte) 1);
                        idleFrames = 0;
                    }
                }

                boolean busy;
                if (EffectSprite.slots[0] != null && !EffectSprite.slots[0].isOffsetZero()) {
                    busy = true;
                } else {
                    busy = false;
                }

                this.levelUpEffectBusy = busy;
                if (this.dirty && !this.levelUpEffectBusy && idleFrames != 0) {
                    this.dirty = false;
                }

                idleFrames = 1 + idleFrames;
                // Example: comboMeter 600 gives "12"; each digit uses effect frame 20 + (char - '0'), at
                // x = 260 - 25 * (digits left), so '1' is at 210 and '2' at 235, and frame 30 then
                // goes at 280.
                if (showCombo) {
                    showCombo = false;
                    String comboText = String.valueOf(this.comboMeter / 50);
                    if (this.comboMeter / 50 != 0) {
                        for (int ci = 0; ci < comboText.length(); ++ci) {
                            EffectSprite.addTimedEffect(Game.effectSheet, (short) (-48 + (20 + comboText.charAt(ci))), 260 - 25 * (comboText.length() - ci));
                            if (ci == -1 + comboText.length()) {
                                EffectSprite.addTimedEffect(Game.effectSheet, (short) 30, 280);
                            }
                        }
                    }
                }

                boolean criticalBusy;
                if (EffectSprite.slots[5] != null && !EffectSprite.slots[5].isOffsetZero()) {
                    criticalBusy = true;
                } else {
                    criticalBusy = false;
                }

                this.criticalEffectBusy = criticalBusy;
                // The critical-hit effect waits for slot 5 to be free, so hits landing during its
                // animation only keep the last position.
                if (criticalHit && !this.criticalEffectBusy) {
                    int fx = 37 + RandomUtil.nextInt(3);
                    EffectSprite.addFixedEffect(Game.effectSheet, (short) fx, popupX, popupY);
                    Game.vibrate(2, 400);
                    criticalHit = false;
                }

                boolean skillBusy;
                if (EffectSprite.slots[2] != null && !EffectSprite.slots[2].isOffsetZero()) {
                    skillBusy = true;
                } else {
                    skillBusy = false;
                }

                this.skillEffectBusy = skillBusy;
                // Effect 53 is placed in screen coordinates, the hero's world position minus the
                // camera.
                if (this.pendingSkillEffect && !this.skillEffectBusy) {
                    EffectSprite.setSlotEffect((byte) 2, Game.effectSheet, (short) 53, this.attributes[8] - Game.cameraX, this.attributes[9] - Game.cameraY, this, (byte) 1);
                    this.pendingSkillEffect = false;
                }

                // Example: frameTimer becomes 25, so 71 * 25 / 50 = 35; the bar starts at x 268
                // and is 36 wide, shrinking toward its right end at 304 as the timer runs.
                if (this.frameTimer % 50 < 49) {
                    this.frameTimer = 1 + this.frameTimer;
                    graphics.drawImage(Game.barImage, 308, 110, 10);
                    graphics.setColor(16769536);
                    graphics.fillRect(233 + 71 * frameTimer / 50, 109, 71 - 71 * frameTimer / 50, 1);
                    graphics.setColor(16719360);
                    graphics.fillRect(233 + 71 * frameTimer / 50, 110, 71 - 71 * frameTimer / 50, 1);
                }

                // The label percent steps with comboMeter / 50 at 20, 50, 100, 150 and 200. Each
                // character takes 12 pixels and the box's right edge is at 315, so a 9-character
                // label is 108 wide starting at 207.
                StringBuffer buffer = new StringBuffer();
                buffer.append("Ck\u00edch+");
                int bonus = comboBonus(comboMeter);
                if (bonus != 0) {
                    buffer.append(bonus);
                }

                buffer.append("%");
                if (buffer.length() != 7) {
                    int textW = 12 * buffer.length();
                    int boxX = 315 - textW;
                    HudRenderer.drawAlphaQuad(graphics, 0, boxX, 115, textW, 22, 60);
                    TextDraw.drawText(graphics, buffer.toString(), boxX + textW / 2, 126, 3, 7729884);
                    return;
                }
            }
        }
    }

    /**
     * The percent that the combo count comboMeter / 50 adds to a strike's damage and that the
     * combo label shows: 5 from 20, 20 from 50, 50 from 100, 100 from 150 and 150 from 200.
     */
    static int comboBonus(int comboMeter) {
        int combo = comboMeter / 50;
        int bonus;
        if (combo >= 200) {
            bonus = 150;
        } else if (combo >= 150) {
            bonus = 100;
        } else if (combo >= 100) {
            bonus = 50;
        } else if (combo >= 50) {
            bonus = 20;
        } else {
            bonus = 0;
            if (combo >= 20) {
                bonus = 5;
            }
        }
        return bonus;
    }

    /**
     * Hits another sprite that is cast to BattleHero for its baseY. Targets in states 3 to 9 dodge
     * with motion[13] / 3 percent chance, others with motion[13] percent. A dodge on the target's
     * baseline shows effect 54 and ends there. Otherwise the full hit follows: facing, a 25 + tag
     * reaction, damage, critical, combo and skill scaling, canPass, then 50 more on comboMeter.
     */
    public final void attackTarget(Sprite2 target, int hits) {
        int flag;
        if (target.attributes[3] != 3
                && target.attributes[3] != 4
                && target.attributes[3] != 5
                && target.attributes[3] != 6
                && target.attributes[3] != 7
                && target.attributes[3] != 8
                && target.attributes[3] != 9) {
            flag = 0;
        } else {
            flag = 1;
        }

        int hitFlag;
        if (flag != 0 && RandomUtil.chance(target.motion[13] / 3, 100) || flag == 0 && RandomUtil.chance(target.motion[13], 100)) {
            BattleHero hero = (BattleHero) target;
            // A target away from its baseline cannot fully dodge: it takes the plain roll here,
            // and hitFlag stays 0, so the full hit below runs as well.
            if (hero.attributes[9] != hero.baseY) {
                target.canPass(this, RandomUtil.nextInt(10) * this.motion[6] / 100 + this.motion[6]);
                if (hits > 4) {
                    Game.vibrate(5, 400);
                }

                this.hitThisTurn = true;
                hitFlag = 0;
            } else {
                hitFlag = 1;
            }

            if (hitFlag != 0) {
                EffectSprite.addPoolEffect(Game.effectSheet, (short) 54, target.attributes[8], -40 + target.attributes[9]);
            }
        } else {
            hitFlag = 0;
        }

        if (hitFlag == 0) {
            target.direction = isGreater(target.attributes[8], this.attributes[8]);
            if (flag != 0) {
                EffectSprite.addPoolEffect(Game.effectSheet, (short) (37 + RandomUtil.nextInt(3)), 160, 120);
            }

            target.setState((short) (25 + this.getFrameTicks()));
            // Damage is attack plus 0 to 9 percent of it. Example: attack 80 and a roll of 5 give
            // 80 + 4 = 84; a critical doubles it to 168.
            int dmg = RandomUtil.nextInt(10) * this.motion[6] / 100 + this.motion[6];
            short critChance = this.motion[8];
            popupX = target.attributes[8];
            popupY = target.attributes[9];
            if (RandomUtil.chance(critChance)) {
                dmg <<= 1;
                criticalHit = true;
            } else {
                criticalHit = false;
                int fx = 31 + RandomUtil.nextInt(6);
                EffectSprite.addPoolEffect(Game.effectSheet, (short) fx, popupX, popupY);
            }

            // Combo scaling by comboMeter / 50. Example: comboMeter 2500 gives 50, the 20 percent step, so 168
            // becomes 201.
            dmg += dmg * comboBonus(this.comboMeter) / 100;

            // In skill states 11 to 22, skill index state - 11 adds attack times bonus[2] / 100
            // from its level table.
            if (this.attributes[3] >= 11 && this.attributes[3] <= 22) {
                short[] bonus = this.skills[-11 + this.attributes[3]].computeStats(this.skills[-11 + this.attributes[3]].level, true);
                dmg += this.motion[6] * bonus[2] / 100;
            }

            target.canPass(this, dmg);
            if (hits > 4) {
                Game.vibrate(5, 400);
            }

            this.hitThisTurn = true;
            this.comboMeter = 50 + this.comboMeter;
        }

    }

    /**
     * One logic tick: partner boost, then either menu walking or the full battle update (refills,
     * slide, regeneration, cooldowns, combos, input, combo window, state handler, frame advance).
     * It always returns false.
     */
    @Override
    public boolean processState() {
        --Game.timeLimit;
        if (this.partner != null) {
            byte timer = auxTimer;
            auxTimer = (byte) (timer + 1);

            // Partner type 3 raises current health by its level percent, any other type raises
            // mana. Example: health 200 with a level-5 partner becomes 210, then is clamped.
            if (timer == 14) {
                if (this.partner.motion[14] == 3) {
                    this.motion[2] = (short) (this.motion[2] + this.motion[2] * this.partner.motion[0]
                            / 100);
                } else {
                    this.motion[4] = (short) (this.motion[4] + this.motion[4] * this.partner.motion[0]
                            / 100);
                }

                this.clampLimits();
                auxTimer = 0;
            }
        }

        // In menu mode only walking runs, at fixed speed 6, and no action returns before moving.
        if (this.inMenu) {
            this.motion[1] = 6;
            this.pollInput();
            switch (this.actionMode) {
                case 0:
                    return false;
                case 1:
                    this.attributes[7] = 0;
                    this.direction = 2;
                    break;
                case 2:
                    this.attributes[7] = 0;
                    this.direction = 3;
                    break;
                case 3:
                    this.attributes[7] = 0;
                    this.direction = 0;
                    // The moving-state value is flipped between 0 and 1 to give the heading.
                    this.heading = (short) ((1 + this.isMovingState(this.direction)) % 2);
                    this.syncHeading();
                    break;
                case 4:
                    this.attributes[7] = 0;
                    this.direction = 1;
                    this.heading = (short) ((1 + this.isMovingState(this.direction)) % 2);
                    this.syncHeading();
            }

            if (this.attributes[15] != this.direction) {
                this.syncDirection();
            }

            this.moveBy(this.attributes[15], this.motion[1], this.motion[1]);
        } else {
            // While keepMetersFull is set, both meters stay full every tick.
            if (keepMetersFull) {
                this.motion[2] = this.motion[3];
                this.motion[4] = this.motion[5];
            }

            if (autoHeal) {
                // Below half of maximum health (or mana, next), achievements[0].getDescription is
                // called with 3, unless the query with 0 (or 1) returns true.
                if (this.motion[2] < this.motion[3] >> 1 && !Game.players[0].usePotion((byte) 0)) {
                    Game.players[0].usePotion((byte) 3);
                }

                if (this.motion[4] < this.motion[5] >> 1 && !Game.players[0].usePotion((byte) 1)) {
                    Game.players[0].usePotion((byte) 3);
                }
            }

            Achievements.checkProgress((byte) 1, this.comboMeter / 50);
            // Example: slideSpeed -6 and slideAccel 2 move y by -6, -4, -2, 0, 2 and so on, on
            // every second tick, until y is back at baseY. A slide with acceleration 0 stops at
            // once. Landing in state 26 moves to state 29.
            if (this.slidingActive) {
                if (this.animTick % 2 == 0) {
                    this.attributes[9] = (short) (this.attributes[9] + this.slideSpeed);
                    this.slideSpeed = (short) (this.slideSpeed + this.slideAccel);
                }

                if (this.attributes[9] >= this.baseY || this.slideAccel == 0) {
                    this.attributes[9] = this.baseY;
                    if (this.attributes[3] == 26) {
                        this.setState((short) 29);
                    }

                    this.attributes[4] = 0;
                    this.slidingActive = false;
                }

                ++this.animTick;
            } else {
                this.baseY = this.attributes[9];
            }

            // Mana grows by 1 every 30 ticks outside attack, guard and death states; entering
            // those states restarts the count.
            ++this.regenTimer;
            switch (this.attributes[3]) {
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 31:
                    this.regenTimer = 0;
                    break;
                default:
                    if (this.regenTimer % 30 == 0) {
                        short[] stats = this.motion;
                        stats[4] = (short) (stats[4] + 1);
                        this.clampLimits();
                        this.regenTimer = 0;
                    }
            }

            // Unlocked skills count down every tick, and readyFlag goes back to 1 when the
            // cooldown reads 0.
            for (int idx = 0; idx < this.skills.length; ++idx) {
                if (this.skills[idx].isActive()) {
                    this.skills[idx].setCooldown(this.skills[idx].getCooldown() - 1);
                    if (this.skills[idx].skillType == 0 && this.skills[idx].getCooldown() == 0) {
                        this.skills[idx].skillType = 1;
                    }
                }
            }

            // On any key, each combo row whose next key is down moves on a step and restarts its
            // timeout; at the sequence length it becomes -1 for pollInput. A row whose next key is
            // not down starts over, so an unrelated key between two presses breaks the combo.
            if (InputQueue.anyPressed()) {
                for (int idx = 0; idx < this.skillTimers.length; ++idx) {
                    int step = this.skillTimers[idx][0];
                    if (step >= 0) {
                        if (InputQueue.isHeld(this.comboKeys[idx][step])) {
                            int[] timers = this.skillTimers[idx];
                            timers[0] = 1 + timers[0];
                            this.skillTimers[idx][timerIndex] = 0;
                            if (this.skillTimers[idx][0] >= this.comboKeys[idx].length) {
                                this.skillTimers[idx][0] = -1;
                            }
                        } else {
                            this.resetSkillTimer(idx);
                        }
                    }
                }
            }

            // Combos advance before pollInput, so one completed this tick is used at once;
            // chooseDirection must follow pollInput to use its actionMode.
            this.pollInput();
            this.chooseDirection();
            if (this.comboMeter / 50 > this.peakCombo) {
                this.peakCombo = this.comboMeter / 50;
            }

            if (this.peakCombo > bestCombo) {
                bestCombo = this.peakCombo;
            }

            // Closing the combo window zeroes comboMeter; frameTimer stays at 49 until the next landed
            // hit.
            if (this.frameTimer % 50 == 49) {
                this.comboMeter = 0;
            }

            if (this.isFrameDone()) {
                this.moveByStep();
            }

            // setState gives states 29 and 31 forty ticks of invulnerability, counted down here.
            if (this.invulnerableTicks >= 0) {
                this.invulnerableTicks--;
            }

            switch (this.attributes[3]) {
                case 0:
                    this.handleMenuState();
                    break;
                case 1:
                    this.onStart();
                    break;
                case 2:
                    this.handleRetreatState();
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                    this.handleSkillMenu();
                    break;
                case 7:
                case 8:
                case 9:
                    this.handleDefendState();
                    break;
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                    this.updateSkillAction();
                    break;
                case 23:
                    this.handleWinState();
                    break;
                case 24:
                    this.onEnter();
                    break;
                case 25:
                case 26:
                    this.handleEscapeState();
                    break;
                case 27:
                    this.handleGameOver();
                    break;
                case 28:
                    this.handleRecover();
                    break;
                case 29:
                    this.onWaitState();
                    break;
                case 30:
                    this.handleRunState();
                    break;
                case 31:
                    this.onCustomTick();
                    break;
                case 100:
                    this.updateMove();
            }

            // A landed hit skips the frame advance for that tick, so the animation pauses one tick
            // on impact.
            if (this.isFrameDone() && !this.hitThisTurn) {
                this.frameOffset[1] += this.getFrameStep();
                return false;
            }
        }

        return false;
    }

    /**
     * Kind 0 looks for the stack of item kinds 0 to 3, kind 1 for kinds 4 to 7, and uses the first
     * one found in that order. Returns true once useItem is called, whatever its result; other
     * kinds return false.
     */
    public final boolean usePotion(byte kind) {
        short limit = 4;
        Enumeration en;
        Item owned;
        switch (kind) {
            case 0:
                short slot = 0;

                while (slot < limit) {
                    // A probe item is built only to read the id that kind maps to.
                    Item probe = Item.create((short) 0, slot, null);
                    en = this.storage.elements();

                    while (en.hasMoreElements()) {
                        owned = (Item) en.nextElement();
                        if (owned.getId() == probe.getId()) {
                            this.useItem(owned);
                            return true;
                        }
                    }

                    ++slot;
                }
                break;
            case 1:
                while (limit <= 7) {
                    Item probe = Item.create((short) 0, limit, null);
                    en = this.storage.elements();

                    while (en.hasMoreElements()) {
                        owned = (Item) en.nextElement();
                        if (owned.getId() == probe.getId()) {
                            this.useItem(owned);
                            return true;
                        }
                    }

                    ++limit;
                }
        }

        return false;
    }

    /**
     * Takes count units from the storage stack under this code. The entry is removed when the
     * count reaches 0 or below, the negative value still being stored. A missing code prints a
     * message with the code's low 12 bits and returns false.
     */
    public final boolean consumeFromInventory(int itemId, int count) {
        Item item = (Item) this.storage.get(String.valueOf(itemId));
        if (item == null) {
            System.out.println(new StringBuffer().append("Hủy bỏ vật phẩm không tồn tại, id = ").append(itemId & 4095).toString());
            return false;
        } else {
            int remaining = item.params[2] - count;
            if (remaining > 0) {
                item.params[2] = (short) remaining;
            } else {
                item.params[2] = (short) remaining;
                this.storage.remove(String.valueOf(itemId));
            }

            return true;
        }
    }

    /**
     * Only a non-null sprite that is not active can become the partner; the current partner is
     * released first. Passing the partner already attached returns false because it is active.
     */
    public final boolean setPartner(Sprite partnerSprite) {
        if (partnerSprite != null && !partnerSprite.active) {
            if (this.partner != null) {
                this.releasePartner();
            }

            this.partner = partnerSprite;
            this.attachPartner();
            return true;
        } else {
            return false;
        }
    }

    public final boolean unequip(Item item) {
        return this.removeEquipped(item.getCode());
    }

    /**
     * Removes count units of an unworn inventory item, deleting the entry when none remain.
     * Returns false for null, a negative count, a missing code or a worn item.
     */
    public final boolean removeItem(Item item, int count) {
        if (item == null) {
            return false;
        } else {
            short code = item.getCode();
            if (count >= 0) {
                Item held = (Item) this.inventory.get(String.valueOf(code));
                if (held != null && held.params[6] != 1 && held != null) {
                    int left = held.params[2] - count;
                    if (left > 0) {
                        held.params[2] = (short) left;
                    } else {
                        this.inventory.remove(String.valueOf(code));
                    }

                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Groups other than 2 and 3 merge into a storage stack with the same name, or the passed item
     * itself is stored with count added to its params[2]. Groups 2 and 3 build count fresh items
     * through storeItem. Example: adding 3 to an existing stack of 4 gives 7, and the passed item
     * is not stored. Always returns true.
     */
    public final boolean addItem(Item item, int count, boolean isNew) {
        Item fresh;
        if (item.getGroup() != 3 && item.getGroup() != 2) {
            Enumeration keys = this.storage.keys();

            do {
                if (!keys.hasMoreElements()) {
                    short[] params = item.params;
                    params[2] = (short) (params[2] + count);
                    this.storage.put(String.valueOf(item.getCode()), item);
                    return true;
                }

                String key = (String) keys.nextElement();
                fresh = (Item) this.storage.get(key);
            } while (!Item.sameName(fresh, item));

            short[] params = fresh.params;
            params[2] = (short) (params[2] + count);
        } else {
            for (int idx = 0; idx < count; ++idx) {
                fresh = Item.create((short) 0, item.params[1], null);
                // For item 46 with six or more bagItems, ten of item 47 are given instead; isNew
                // false on that call keeps it from repeating.
                if (isNew && fresh.getId() == 46) {
                    if (this.bagItems.size() >= 6) {
                        Game.messageVisible = true;
                        Game.message = "Sủng vật của bạn đã được lấp đầy, bạn được 10 khẩu phần lương thực cho sủng vật!";
                        this.addItem(Item.create((short) 0, (short) 47, null), 10, false);
                    } else {
                        this.storeItem(fresh, false, null);
                    }
                } else {
                    this.storeItem(fresh, false, null);
                }
            }
        }

        return true;
    }

    /**
     * Stores an equipment piece in inventory with count 1 after raising params[3] by the largest
     * code among pieces with the same id plus 100, then stores it under getCode. With a non-blank
     * tier outside group 0, a full matching worn set of tier 0 to 5 reports achievement steps 11
     * to 16. Always returns true.
     */
    public final boolean addNewItem(Item item, boolean notify, Enemy2 source) {
        Enumeration en = this.inventory.elements();
        short maxId = 0;

        while (en.hasMoreElements()) {
            Item other = (Item) en.nextElement();
            short nextMax;
            if (other.getId() == item.getId()) {
                if (other.getCode() > maxId) {
                    maxId = other.getCode();
                }

                nextMax = maxId;
            } else {
                nextMax = maxId;
            }

            maxId = nextMax;
        }

        item.params[3] += maxId + 100;
        item.params[2] = 1;
        this.inventory.put(String.valueOf(item.getCode()), item);
        if (notify) {
            Game.popups.addElement(new DamagePopup(5, item.getName(), this.attributes[8], this.attributes[9], source));
        }

        String text = item.getTier();
        if (text.trim().equals("") || item.getGroup() == 0) {
            return true;
        } else {
            int[] tierOut = new int[]{Integer.parseInt(text)};
            if (this.resolveSlotNumber(tierOut)) {
                switch (tierOut[0]) {
                    case 0:
                        Achievements.checkProgress((byte) 3, 11);
                        return true;
                    case 1:
                        Achievements.checkProgress((byte) 3, 12);
                        return true;
                    case 2:
                        Achievements.checkProgress((byte) 3, 13);
                        return true;
                    case 3:
                        Achievements.checkProgress((byte) 3, 14);
                        return true;
                    case 4:
                        Achievements.checkProgress((byte) 3, 15);
                        return true;
                    case 5:
                        Achievements.checkProgress((byte) 3, 16);
                        return true;
                }
            }

            return true;
        }
    }

    /**
     * Only Enemy3 sprites qualify, either as a BattleScene or when their y is within 14 of this
     * baseY. Example: baseY 100 accepts y 86 to 114.
     */
    public final boolean canFightWith(Sprite2 other) {
        if (other instanceof Enemy3) {
            Enemy3 enemy = (Enemy3) other;

            if (other instanceof BattleScene ||
                Math.abs(this.baseY - enemy.attributes[9]) <= 14) {

                return true;
            }
        }

        return false;
    }


    /**
     * Takes a hit. Returns false and changes nothing under flag 8192 or while invulnerableTicks > 0.
     * Otherwise it may start a knockback slide, subtracts defence, applies the result, shows a
     * popup, enters death state 31 at 0 or below, and drops any held sprite.
     */
    @Override
    public final boolean canPass(Sprite2 other, int damage) {
        if (this.hasFlag(8192) || this.invulnerableTicks > 0) {
            return false;
        } else {
            this.slideSpeed = (short) this.getFrameDuration();
            this.slideAccel = (short) this.getFrameAnchor();
            int adjustedDamage;
            if (!this.slidingActive && this.slideSpeed != 0) {
                this.slidingActive = true;
                this.animTick = 0;
                this.attributes[4] = 100;
                this.baseY = this.attributes[9];
            }

            // Example: 50 damage against defence 60 falls to 0 or below and is replaced by
            // RandomUtil.nextInt(6), so a blocked hit can still scratch.
            adjustedDamage = damage - this.motion[7];
            if (adjustedDamage <= 0) {
                adjustedDamage = RandomUtil.nextInt(6);
            }

            // Before Game.progress 3, non-MonsterBrain heroes take no damage.
            if (Game.stage < 3 && !(this instanceof MonsterBrain)) {
                adjustedDamage = 0;
            }

            // With Game.bonusFlags[44] set, a hit larger than remaining health leaves 1. A hit
            // exactly equal still reaches 0 and kills: health 30 and damage 30 give 0.
            if (Game.counters[44] > 0 && this.motion[2] < adjustedDamage) {
                this.motion[2] = 1;
            } else {
                this.motion[2] -= adjustedDamage;
            }

            this.damageTaken += adjustedDamage;
            Game.popups.addElement(new DamagePopup(13, adjustedDamage, -20 + this.attributes[8], this.attributes[9]));
            if (this.motion[2] <= 0) {
                this.setState((short) 31);
                this.setFlags(16384);
            }

            if (this.targetIndex != -1) {
                Game.entities[this.targetIndex].setState((short) 0);
                this.targetIndex = -1;
            }

            if (!(this instanceof MonsterBrain)) {
                Game.statsDirty = true;
            }

            return true;
        }
    }

    @Override
    public final byte[][] getFrameData() {
        return null;
    }

    /**
     * State 24 handler, entered after 40 idle ticks: keeps moving and returns to idle when the
     * animation wraps.
     */
    @Override
    public final void onEnter() {
        if (this.isAtFrameStart()) {
            this.setState((short) 0);
        }

        this.moveBy(this.attributes[15], this.motion[1], this.motion[1]);
    }

    public final int equip(Item item) {
        return this.equipById(item.getCode());
    }

    /**
     * Turns actionMode into heading and direction. Modes 3, 5, 7, 11, 13 and 15 give heading 0,
     * their even partners heading 1. Modes 1 to 8 and 9 to 16 give directions 2, 3, 0, 1, 4, 5, 6,
     * 7 in turn; other modes keep the old values. actionDone is set when the new direction is
     * opposite the current facing, in the pairs 2/3, 0/1, 4/7 and 5/6.
     */
    public void chooseDirection() {
        this.actionDone = false;
        switch (this.actionMode) {
            case 3:
            case 5:
            case 7:
            case 11:
            case 13:
            case 15:
                this.heading = 0;
                break;
            case 4:
            case 6:
            case 8:
            case 12:
            case 14:
            case 16:
                this.heading = 1;
        }

        switch (this.actionMode) {
            case 1:
            case 9:
                this.direction = 2;
                break;
            case 2:
            case 10:
                this.direction = 3;
                break;
            case 3:
            case 11:
                this.direction = 0;
                break;
            case 4:
            case 12:
                this.direction = 1;
                break;
            case 5:
            case 13:
                this.direction = 4;
                break;
            case 6:
            case 14:
                this.direction = 5;
                break;
            case 7:
            case 15:
                this.direction = 6;
                break;
            case 8:
            case 16:
                this.direction = 7;
        }

        if (this.direction == 2 && this.attributes[15] == 3) {
            this.actionDone = true;
        } else if (this.direction == 3 && this.attributes[15] == 2) {
            this.actionDone = true;
        } else if (this.direction == 0 && this.attributes[15] == 1) {
            this.actionDone = true;
        } else if (this.direction == 1 && this.attributes[15] == 0) {
            this.actionDone = true;
        } else if (this.direction == 4 && this.attributes[15] == 7) {
        	this.actionDone = true;
        } else if (this.direction == 7 && this.attributes[15] == 4) {
        	this.actionDone = true;
        } else if (this.direction == 5 && this.attributes[15] == 6) {
        	this.actionDone = true;
        } else if (this.direction == 6 && this.attributes[15] == 5) {
        	this.actionDone = true;
        }

    }

    /**
     * Raises level by amount, below 60 unless GameOptions.flags[8], and never at 120 or above.
     * Only the change in the level curve is added to the live values, so equipment and set bonuses
     * already in motion stay. It then clears experience, adds two points per level to motion[11]
     * and five to motion[38], and refills both meters.
     */
    public final void levelUp(int amount) {
        if ((GameOptions.flags[8] || this.motion[0] < 60) && this.motion[0] < 120) {
            short[] before = new short[12];

            int idx;
            for (idx = 0; idx < 12; ++idx) {
                if (idx != 11) {
                    before[idx] = (short) this.computeStat(idx, -1, -1);
                }
            }

            short[] stats = this.motion;
            stats[0] = (short) (stats[0] + amount);
            short[] after = new short[12];

            for (idx = 0; idx < 12; ++idx) {
                int value = this.computeStat(idx, -1, -1);
                if (idx == 11) {
                    this.experienceCap = value;
                } else {
                    after[idx] = (short) value;
                }
            }

            this.motion[32] += after[8] - before[8];
            this.motion[3] += after[1] - before[1];
            this.motion[5] += after[3] - before[3];
            this.motion[6] += after[4] - before[4];
            this.motion[7] += after[5] - before[5];
            // Percentage stats add the change in percent of the current value. Example: attack 100
            // with stat 9 rising by 5 gains 5.
            this.motion[6] = (short) (this.motion[6] + this.motion[6] * (after[9] - before[9]) / 100);
            this.motion[7] = (short) (this.motion[7] + this.motion[7] * (after[10] - before[10]) / 100);
            this.motion[8] += after[6] - before[6];
            this.motion[39] += after[7] - before[7];
            this.experience = 0;
            this.motion[11] += amount << 1;
            this.motion[38] += amount * 5;
            this.dirty = true;
            this.recalcStats((byte) 0, false);
        }

    }

    /**
     * Enters newState. The loop lets a refused skill state restart as state 0 through continue;
     * idx is reset to 12 on each pass. Last and saved states are recorded, the pause timer cleared
     * and the facing resynced before the state's own setup.
     */
    @Override
    public final void setState(short newState) {
    	while (true) {
	        this.nextState = newState;
	        this.savedState = this.attributes[3];
	        int idx = 12;
	        this.resetFlags();
	        this.lastState = this.attributes[3];
	        this.attributes[3] = newState;
	        this.pauseTimer = 0;
	        this.syncHeading();
	        this.syncDirection();
	        switch (this.lastState) {
	            case 0:
	                this.comboIndex = 0;
	                break;
	            default:
	                break;
	        }

	        switch (this.attributes[3]) {
	            case 1:
	                this.targetIndex = -1;
	                break;
	            case 3:
	                // States 3 to 6 are the steps of the attack chain; comboIndex records the step
	                // and the press buffer is emptied.
	                this.bufferedAttacks = 0;
	                this.comboIndex = 0;
	                this.targetIndex = -1;
	                break;
	            case 4:
	                this.bufferedAttacks = 0;
	                this.comboIndex = 1;
	                this.targetIndex = -1;
	                break;
	            case 5:
	                this.bufferedAttacks = 0;
	                this.comboIndex = 2;
	                this.targetIndex = -1;
	                break;
	            case 6:
	                this.bufferedAttacks = 0;
	                this.comboIndex = 3;
	                this.targetIndex = -1;
	                break;
	            // skill states 11..22 map to skill slots 0..11
	            case 11:
	                idx = 11;
	            case 12:
	                --idx;
	            case 13:
	                --idx;
	            case 14:
	                --idx;
	            case 15:
	                --idx;
	            case 16:
	                --idx;
	            case 17:
	                --idx;
	            case 18:
	                --idx;
	            case 19:
	                --idx;
	            case 20:
	                --idx;
	            case 21:
	                --idx;
	            case 22: {
	                int skillIdx = idx - 1;
	                this.direction = this.isOne(this.attributes[16]);
	                this.syncDirection();
	                // Before Game.progress 3 skills cost nothing. A locked skill, a running
	                // cooldown or too little mana turns the request into state 0; the latter two
	                // also show a popup.
	                short cost = this.skills[skillIdx].getPrimaryValue();
	                if (Game.stage < 3) {
	                    cost = 0;
	                }

	                if (!this.skills[skillIdx].isActive()) {
	                	newState = 0;
	                	continue;
	                }

	                if (this.skills[skillIdx].getCooldown() != 0) {
	                    Game.popups.addElement(new DamagePopup(13, "Kỹ năng chưa hồi!", this.attributes[8], this.attributes[9]));
	                    newState = 0;
	                    continue;
	                }

	                if (this.motion[4] - cost < 0) {
	                    Game.popups.addElement(new DamagePopup(9, -1, this.attributes[8], this.attributes[9]));
	                    newState = 0;
	                    continue;
	                }

	                // The cost is paid and the cooldown started, and control then falls into the
	                // case for 29, so every skill also gets forty ticks of invulnerability.
	                this.addOffsetY(-cost);
	                this.skills[skillIdx].setCooldown(this.skills[skillIdx].getDuration());
	                this.skills[skillIdx].skillType = 0;
	                idx = skillIdx;
	            }
	            case 29:
	                this.invulnerableTicks = 40;
	                break;
	            case 25:
	            case 28:
	                this.invulnerableTicks = 0;
	                break;
	            case 31:
	                this.invulnerableTicks = 40;
	                break;
	            default:
	                break;
	        }

	        switch (this.attributes[3]) {
	            case 3:
	            case 4:
	            case 5:
	                this.pendingSkillEffect = false;
	                // Attack-chain states 3 to 5 need mana of at least motion[17]; otherwise a
	                // nested setState(0) runs, whose own onStateChanged replaces this call's tail.
	                if (this.motion[4] < this.motion[17]) {
	                    this.setState((short) 0);
	                    Game.popups.addElement(new DamagePopup(9, -1, this.attributes[8], this.attributes[9]));
	                    return;
	                }
	                break;
	            case 11:
	            case 12:
	            case 13:
	            case 14:
	            case 15:
	            case 16:
	            case 17:
	            case 18:
	            case 19:
	            case 20:
	            case 21:
	            case 22:
	                // A skill effect is queued only when the state really changes; newState equals
	                // the current state here, so this compares with the previous one.
	                if (this.lastState != newState) {
	                    this.pendingSkillEffect = true;
	                }
	                break;
	            default:
	                this.pendingSkillEffect = false;
	        }

	        this.onStateChanged();
	        // Movement speed for the state is twice the frame flags value.
	        this.motion[1] = (short) (this.getFrameFlags() << 1);
	        return;
    	}
    }

    /**
     * Switching on puts the hero into the menu look (class animation 2, idle, frame 0), attaches
     * it to Game with 15 and centres the camera 160 by 120 from it. Switching off restores the
     * start class, written on Game.hero when one is set, otherwise class 0 on this.
     */
    public final void setInMenu(boolean on) {
        if (on) {
            this.attributes[4] = 100;
            this.inMenu = true;
            this.setFlags(16);
            this.setFlags(8);
            this.attributes[6] = 2;
            this.setState((short) 0);
            this.onStateChanged();
            this.attributes[7] = 0;
            Game.attachTo(this, 15);
            Game.setCamera(-160 + this.attributes[8], -120 + this.attributes[9]);
        } else {
            this.inMenu = false;
            this.attributes[4] = 0;
            if (Game.startClass > 0) {
                Game.player.attributes[6] = Game.startClass;
            } else {
                this.attributes[6] = 0;
            }

            this.setState((short) 0);
        }

    }

    /**
     * A sprite is a valid target only when none of these hold: health at -1, flag 16 or 8 missing,
     * flag 8192 set, state 31, 25, 28, 11 or 30, or invulnerability running. Attackers check this
     * before hitting.
     */
    @Override
    public final boolean isFinished() {
        if (this.motion != null && this.motion[2] == -1 || !this.hasFlag(16) || !this.hasFlag(8) || this.hasFlag(8192) || this.attributes[3] == 31 || this.attributes[3] == 25 || this.attributes[3] == 28
                || this.attributes[3] == 11 || this.attributes[3] == 30 || this.invulnerableTicks > 0) {
            return false;
        }
        return true;
    }

    public final boolean consumeItem(Item item, int count) {
        return this.consumeFromInventory(item.getCode(), count);
    }

    /**
     * Items of groups other than 2 add one unit to a stack with the same name, or the passed item
     * is stored with one unit added. Group 2 items each get their own key. Every path returns
     * true, with a pickup popup when notify is set.
     */
    public final boolean storeItem(Item item, boolean notify, Enemy2 source) {
        Item existing;
        if (item.getGroup() != 2) {
            Enumeration keys = this.storage.keys();

            do {
                if (!keys.hasMoreElements()) {
                    short[] params = item.params;
                    params[2] = (short) (params[2] + 1);
                    this.storage.put(String.valueOf(item.getCode()), item);
                    if (notify) {
                        Game.popups.addElement(new DamagePopup(4, item.getName(), this.attributes[8], this.attributes[9], source));
                        return true;
                    }

                    return true;
                }

                String key = (String) keys.nextElement();
                existing = (Item) this.storage.get(key);
            } while (!Item.sameName(existing, item));

            short[] params = existing.params;
            params[2] = (short) (params[2] + 1);
            if (notify) {
                Game.popups.addElement(new DamagePopup(4, item.getName(), this.attributes[8], this.attributes[9], source));
                return true;
            }

            return true;
        } else {
            // Searches upward for a free key. Example: params[3] 0 tries 101 first; if that key is
            // taken, 102 is tried, and so on. The chosen number becomes params[3], and the item is
            // then stored under getCode.
            short slotNo = (short) (100 + item.params[3]);

            do {
                ++slotNo;
            } while (this.storage.get(String.valueOf(slotNo)) != null);

            item.params[3] = slotNo;
            item.params[2] = 1;
            this.storage.put(String.valueOf(item.getCode()), item);
            if (notify) {
                Game.popups.addElement(new DamagePopup(4, item.getName(), this.attributes[8], this.attributes[9], source));
            }

            return true;
        }
    }

    /**
     * Returns the piece worn in this item's group slot. In the paired row it returns position 0
     * only when both positions are filled; otherwise null.
     */
    public final Item getEquipped(Item item) {
        int kind;
        switch (item.getGroup()) {
            case 0:
                kind = 22;
                break;
            case 1:
                kind = 23;
                break;
            case 2:
                kind = 24;
                break;
            case 3:
                kind = 25;
                break;
            case 4:
                kind = 26;
                break;
            default:
                kind = -1;
        }

        short slotNo = this.motion[kind];
        int[] slotArr = this.equipSlots[slotNo];
        if (slotArr.length == 1) {
            if (slotArr[0] != -1) {
                return (Item) this.inventory.get(String.valueOf(slotArr[0]));
            }
        } else if (slotArr[0] != -1 && slotArr[1] != -1) {
            return (Item) this.inventory.get(String.valueOf(slotArr[0]));
        }

        return null;
    }

    /**
     * Adds experience, doubled under GameOptions.flags[3], so 15 becomes 30. Nothing is gained at
     * level 60 (unless flags[8]) or at 120.
     */
    public final void addCharge(int amount) {
        if ((GameOptions.flags[8] || this.motion[0] != 60) && this.motion[0] != 120) {
            if (GameOptions.flags[3]) {
                this.experience += amount << 1;
            } else {
                this.experience += amount;
            }

        }
    }

    /**
     * Skill states 11 to 22: counts ticks, lets direction keys re-aim, hits on active frames and
     * returns to idle when the animation wraps.
     */
    public void updateSkillAction() {
        this.pauseTimer = (short) (1 + this.pauseTimer);
        switch (this.actionMode) {
            case 1:
            case 2:
            case 3:
            case 4:
                if (this.attributes[15] != this.direction) {
                    this.syncHeading();
                    this.syncDirection();
                }
        }

        this.attackNearby();
        if (this.isAtFrameStart()) {
            this.setState((short) 0);
        }

    }
    /**
     * Ids of the piece taken off and the piece put on during equipById; see the idle values set in
     * the constructor.
     */
    private int pendingSlot;
    private int pendingCount;

    /**
     * Adds mana, shows a type-1 popup and clamps; negative amounts are not refused.
     */
    public final void restoreMana(int amount) {
        short[] stats = this.motion;
        stats[4] = (short) (stats[4] + amount);
        Game.popups.addElement(new DamagePopup(1, amount, this.attributes[8], this.attributes[9]));
        this.clampLimits();
    }

    /**
     * State 29: the first animation wrap sets waitingConfirm and the second moves to state 30, so
     * the animation plays twice, hitting on each active frame.
     */
    public final void onWaitState() {
        if (this.isAtFrameStart()) {
            if (this.waitingConfirm) {
                this.setState((short) 30);
                this.waitingConfirm = false;
                return;
            }

            this.waitingConfirm = true;
        }

        if (this.isFrameDone()) {
            this.attackNearby();
        }

    }

    /**
     * Progress through the paired row during recalcStats set counting; 0 means position 0 has not
     * been counted yet.
     */
    private int pairCount;

    /**
     * Takes each worn piece off and puts it straight back, so its totals, bonuses and appearance
     * are applied afresh. In the paired row the freed position is the first free one, so each
     * piece returns to its place.
     */
    public final void unequipAllSlots() {
        for (int idx = 0; idx < 5; ++idx) {
            short slotNo = this.motion[idx + 22];
            int[] slotArr = this.equipSlots[slotNo];

            for (int pos = 0; pos < slotArr.length; ++pos) {
                int itemId = slotArr[pos];
                if (itemId != -1) {
                    Item item = (Item) this.inventory.get(String.valueOf(itemId));
                    this.unequip(item);
                    this.equip(item);
                }
            }
        }

    }

    /**
     * Copies each worn piece's params[4] into motion 27 to 31; in the paired row the later
     * position's value is the one left.
     */
    public final void syncSlotStats() {
        for (int idx = 0; idx < 5; ++idx) {
            short slotNo = this.motion[idx + 22];
            int[] slotArr = this.equipSlots[slotNo];

            for (int pos = 0; pos < slotArr.length; ++pos) {
                int itemId = slotArr[pos];
                if (itemId != -1) {
                    Item item = (Item) this.inventory.get(String.valueOf(itemId));
                    this.motion[idx + 27] = item.params[4];
                }
            }
        }

    }

    /**
     * Idle state 0. No action for more than 40 ticks (41, as setState zeroes the timer) moves to
     * state 24. Directions 1 to 4, 6 to 8 and 13 start walking, 9 to 12 go to state 2, and 18 uses
     * the first colliding entity or else starts attacking.
     */
    public final void handleMenuState() {
        switch (this.actionMode) {
            case 0:
                this.pauseTimer = (short) (1 + this.pauseTimer);
                if (this.pauseTimer > 40) {
                    this.setState((short) 24);
                    return;
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 13:
                if (this.attributes[15] != this.direction) {
                    this.syncHeading();
                    this.syncDirection();
                    this.setState((short) 1);
                    return;
                }

                this.setState((short) 1);
                return;
            case 9:
            case 10:
            case 11:
            case 12:
                this.setState((short) 2);
                return;
            case 18: {
                int idx = 0;
                boolean found;

                while (true) {
                    found = false;
                    // The first colliding entity handles Game.hero and is removed from the shared
                    // list, so each one can be used once.
                    if (idx >= Sprite.entities.size()) {
                        break;
                    }
                    Enemy2 hook = (Enemy2) Sprite.entities.elementAt(idx);
                    if (hook != null && hook.collidesWith((Sprite2) this)) {
                        hook.handleRequest(Game.player);
                        Sprite.entities.removeElementAt(idx);
                        found = true;
                        break;
                    }

                    ++idx;
                }

                if (!found) {
                    this.setState((short) 3);
                    return;
                }
                this.setState((short) 23);
                return;
            }
            case 19:
                this.setState(this.skillIds[0]);
                return;
            case 20:
                this.setState(this.skillIds[1]);
                return;
            case 21:
                this.setState(this.skillIds[2]);
                return;
            case 22:
                this.setState(this.skillIds[3]);
                return;
            case 30:
                this.setState(this.skillIds[4]);
                return;
            case 31:
                this.setState(this.skillIds[5]);
        }

    }

    /**
     * Walking state 1. On an active frame with nothing held it takes the first sprite in its hit
     * box that is targetable and finished, turns it, places it one pixel ahead and one up, and
     * stops for this tick. Otherwise a reversal or no input returns to idle, and other input
     * continues as in idle.
     */
    @Override
    public final void onStart() {
        if (this.isFrameDone() && this.targetIndex == -1) {
            this.targetIndex = -1;
            int idx = 0;

            boolean next;
            while (true) {
                if (idx >= Game.entityCount) {
                    next = false;
                    break;
                }

                if (Game.entities[Game.entityIndex[idx]] != null && this.isNear(Game.entities[Game.entityIndex[idx]]) && Game.entities[Game.entityIndex[idx]].isBlocked() && Game.entities[Game.entityIndex[idx]].isFinished() && RandomUtil.rectsOverlap(this.getHitBox(), Game.entities[Game.entityIndex[idx]].getCollisionBox())) {
                    this.targetIndex = Game.entityIndex[idx];
                    next = true;
                    break;
                }

                ++idx;
            }

            if (next) {
                int headingVal = 0;
                Sprite2 target = Game.entities[targetIndex];

                if (this.attributes[16] == 0) {
                    headingVal = 1;
                }

                target.heading = (short) headingVal;
                if (this.attributes[16] == 0) {
                    // The held sprite goes on the side the hero faces, one pixel away, so the two
                    // overlap.
                    Game.entities[this.targetIndex].attributes[8] = (short) (-1 + this.attributes[8]);
                } else {
                    Game.entities[this.targetIndex].attributes[8] = (short) (1 + this.attributes[8]);
                }

                Game.entities[this.targetIndex].attributes[9] = (short) (-1 + this.attributes[9]);
                return;
            }
        }

        if (this.actionDone) {
            this.setState((short) 0);
        } else {
            switch (this.actionMode) {
                case 0:
                    this.setState((short) 0);
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    if (this.attributes[15] != this.direction) {
                        this.syncHeading();
                        this.syncDirection();
                    }

                    this.moveBy(this.attributes[15], this.motion[1], this.motion[1]);
                    break;
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                    this.setState((short) 2);
                    break;
                case 17:
                    break;
                case 18: {
                    int idx = 0;

                    boolean found;
                    while (true) {
                        if (idx >= Sprite.entities.size()) {
                            found = false;
                            break;
                        }

                        Enemy2 hook = (Enemy2) Sprite.entities.elementAt(idx);
                        if (hook != null && hook.collidesWith((Sprite2) this)) {
                            hook.handleRequest(Game.player);
                            Sprite.entities.removeElementAt(idx);
                            found = true;
                            break;
                        }

                        ++idx;
                    }

                    if (!found) {
                        this.setState((short) 3);
                    } else {
                        this.setState((short) 23);
                    }
                    break;
                }
                case 19:
                    this.setState(this.skillIds[0]);
                    break;
                case 20:
                    this.setState(this.skillIds[1]);
                    break;
                case 21:
                    this.setState(this.skillIds[2]);
                    break;
                case 22:
                    this.setState(this.skillIds[3]);
                    break;
                case 30:
                    this.setState(this.skillIds[4]);
                    break;
                case 31:
                    this.setState(this.skillIds[5]);
            }

        }
    }

    /**
     * State 2. With no input the timer is pushed to -1 and then down by one per tick; below -5,
     * six ticks after entry, the state ends. Direction keys keep moving, and 18 turns to guard
     * state 7 facing the heading.
     */
    public final void handleRetreatState() {
        if (this.actionDone) {
            this.setState((short) 0);
        } else {
            switch (this.actionMode) {
                case 0:
                    if (this.pauseTimer > 0) {
                        this.pauseTimer = -1;
                    } else {
                        this.pauseTimer = (short) (-1 + this.pauseTimer);
                    }

                    if (this.pauseTimer < -5) {
                        this.setState((short) 0);
                    }

                    this.moveBy(this.attributes[15], this.motion[1], this.motion[1]);
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    if (this.attributes[15] != this.direction) {
                        this.syncHeading();
                        this.syncDirection();
                    }

                    this.moveBy(this.attributes[15], this.motion[1], this.motion[1]);
                    break;
                case 9:
                case 10:
                case 11:
                case 12:
                    if (this.attributes[15] != this.direction) {
                        this.syncHeading();
                        this.syncDirection();
                    }

                    this.moveBy(this.attributes[15], this.motion[1], this.motion[1]);
                    break;
                case 17:
                    break;
                case 18:
                    this.direction = this.isOne(this.attributes[16]);
                    this.syncDirection();
                    this.setState((short) 7);
                    break;
                case 19:
                    this.setState(this.skillIds[0]);
                    break;
                case 20:
                    this.setState(this.skillIds[1]);
                    break;
                case 21:
                    this.setState(this.skillIds[2]);
                    break;
                case 22:
                    this.setState(this.skillIds[3]);
                    break;
                case 30:
                    this.setState(this.skillIds[4]);
                    break;
                case 31:
                    this.setState(this.skillIds[5]);
            }
        }

    }

    /**
     * Attack-chain states 3 to 6. Each active frame clamps, hits and faces the heading. When the
     * animation wraps, a buffered press moves to the next step, and after step 3 the chain ends.
     * Holding 18 keeps the buffer above 0, so the chain runs 3, 4, 5, 6 and back to 3.
     */
    public final void handleSkillMenu() {
        if (this.isFrameDone()) {
            this.clampLimits();
            this.attackNearby();
            this.direction = this.isOne(this.attributes[16]);
            this.syncDirection();
        }

        switch (this.actionMode) {
            case 0:
                if (this.isAtFrameStart()) {
                    if (this.bufferedAttacks > 0) {
                        --this.bufferedAttacks;
                        ++this.comboIndex;
                        if (this.comboIndex > 3) {
                            this.comboIndex = 0;
                            this.setState((short) 0);
                            return;
                        }

                        this.setState((short) (3 + this.comboIndex));
                        return;
                    }

                    this.setState((short) 0);
                    return;
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                if (this.isAtFrameStart()) {
                    this.setState((short) 1);
                }

                if (this.attributes[15] != this.direction) {
                    this.syncHeading();
                    this.syncDirection();
                    return;
                }
                break;
            case 9:
            case 10:
            case 11:
            case 12:
                if (this.isAtFrameStart()) {
                    this.setState((short) 2);
                }

                if (this.attributes[15] != this.direction) {
                    this.syncHeading();
                    this.syncDirection();
                    return;
                }
                break;
            case 18:
                ++this.bufferedAttacks;
                if (this.isAtFrameStart()) {
                    if (this.bufferedAttacks > 0) {
                        --this.bufferedAttacks;
                        ++this.comboIndex;
                    } else {
                        this.comboIndex = 0;
                    }

                    if (this.comboIndex > 3) {
                        this.comboIndex = 0;
                    }

                    this.setState((short) (3 + this.comboIndex));
                    return;
                }
                break;
            case 19:
                this.setState(this.skillIds[0]);
                return;
            case 20:
                this.setState(this.skillIds[1]);
                return;
            case 21:
                this.setState(this.skillIds[2]);
                return;
            case 22:
                this.setState(this.skillIds[3]);
                return;
            case 30:
                this.setState(this.skillIds[4]);
                return;
            case 31:
                this.setState(this.skillIds[5]);
        }

    }

    /**
     * Guard states 7 to 9: attackNearby charges mana on each active frame. The chain runs through
     * 7 + comboIndex up to 9 while the attack key is held, wrapping to 7. Direction input leaves
     * to state 2 at the next wrap, and 17 returns to idle.
     */
    public final void handleDefendState() {
        this.attackNearby();
        switch (this.actionMode) {
            case 0:
                if (this.isAtFrameStart()) {
                    if (this.bufferedAttacks > 0) {
                        --this.bufferedAttacks;
                        ++this.comboIndex;
                        if (this.comboIndex <= 2) {
                            this.setState((short) (7 + this.comboIndex));
                        } else {
                            this.comboIndex = 0;
                            this.setState((short) 0);
                        }
                    } else {
                        this.setState((short) 0);
                    }
                }

                this.moveBy(this.attributes[15], this.motion[1], this.motion[1]);
                return;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (this.isAtFrameStart()) {
                    this.setState((short) 2);
                }

                if (this.attributes[15] != this.direction) {
                    this.syncHeading();
                    this.syncDirection();
                }

                this.moveBy(this.attributes[15], this.motion[1], this.motion[1]);
                return;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                if (this.isAtFrameStart()) {
                    this.setState((short) 2);
                }

                if (this.attributes[15] != this.direction) {
                    this.syncHeading();
                    this.syncDirection();
                }

                this.moveBy(this.attributes[15], this.motion[1], this.motion[1]);
                return;
            case 17:
                if (this.isAtFrameStart()) {
                    this.setState((short) 0);
                    return;
                }
                break;
            case 18:
                ++this.bufferedAttacks;
                if (this.isAtFrameStart()) {
                    if (this.bufferedAttacks > 0) {
                        --this.bufferedAttacks;
                        ++this.comboIndex;
                    } else {
                        this.comboIndex = 0;
                    }

                    if (this.comboIndex > 2) {
                        this.comboIndex = 0;
                    }

                    this.setState((short) (7 + this.comboIndex));
                    return;
                }
                break;
            case 19:
                this.setState(this.skillIds[0]);
                return;
            case 20:
                this.setState(this.skillIds[1]);
                return;
            case 21:
                this.setState(this.skillIds[2]);
                return;
            case 22:
                this.setState(this.skillIds[3]);
                return;
            case 30:
                this.setState(this.skillIds[4]);
                return;
            case 31:
                this.setState(this.skillIds[5]);
                return;
            default:
                break;
        }

    }

    /**
     * State 23, after an interaction: idles once the animation wraps.
     */
    public final void handleWinState() {
        if (this.isAtFrameStart()) {
            this.setState((short) 0);
        }
    }

    /**
     * States 25 and 26 wait for the wrap and for the knockback slide to end, then put the hero
     * back on its baseline.
     */
    public final void handleEscapeState() {
        if (this.isAtFrameStart() && !this.slidingActive) {
            this.attributes[9] = this.baseY;
            this.setState((short) 0);
        }

        this.moveBy(this.attributes[15], this.motion[1], this.motion[1]);
    }

    /**
     * State 30: hits on active frames and idles on wrap.
     */
    public final void handleRunState() {
        this.attackNearby();
        if (this.isAtFrameStart()) {
            this.setState((short) 0);
        }

        this.moveBy(this.attributes[15], this.motion[1], this.motion[1]);
    }

    /**
     * State 27: keeps moving and idles on wrap.
     */
    public final void handleGameOver() {
        if (this.isAtFrameStart()) {
            this.setState((short) 0);
        }

        this.moveBy(this.attributes[15], this.motion[1], this.motion[1]);
    }

    /**
     * State 100 walks toward (anchorX, anchorY), x first: direction 0 when x is past the anchor, 1
     * when short of it, and on a matching x 3 or 2 by y. A failed moveBy counts a step; four
     * failures or arrival end the walk, face restState and, under flag 2048, clear it and lower
     * actionCount.
     */
    @Override
    public final void updateMove() {
        int dir = 1;
        if (this.attributes[8] >= this.targetX) {
            if (this.attributes[8] > this.targetX) {
                dir = 0;
            } else if (this.attributes[9] < this.targetY) {
                dir = 3;
            } else if (this.attributes[9] > this.targetY) {
                dir = 2;
            }
        }

        if (dir != this.attributes[15]) {
            this.setDirection((short) dir);
        }

        this.heading = this.isMovingState((short) dir);
        this.syncHeading();
        if (!this.moveBy(this.attributes[15], 0, 0)) {
            ++this.stepCount;
        }

        // An overshoot past the anchor on the current axis snaps the coordinate back to it.
        switch (this.attributes[15]) {
            case 0:
                if (this.posX < this.targetX) {
                    this.attributes[8] = this.targetX;
                }
                break;
            case 1:
                if (this.posX > this.targetX) {
                    this.attributes[8] = this.targetX;
                }
                break;
            case 2:
                if (this.posY < this.targetY) {
                    this.attributes[9] = this.targetY;
                }
                break;
            case 3:
                if (this.posY > this.targetY) {
                    this.attributes[9] = this.targetY;
                }
        }

        if (this.stepCount >= 4 || this.attributes[8] == this.targetX && this.attributes[9] == this.targetY) {
            this.setState((short) 0);
            this.setDirection(restState);
            this.heading = this.isMovingState(restState);
            this.syncHeading();
            if (this.hasFlag(2048)) {
                this.clearFlags(2048);
                this.actionCount--;
            }
        }

    }

    /**
     * State 28 moves on to state 29 once its animation wraps.
     */
    public final void handleRecover() {
        if (this.isAtFrameStart()) {
            this.setState((short) 29);
        }

        this.moveBy(this.attributes[15], this.motion[1], this.motion[1]);
    }

    /**
     * Runs only on an active attack frame. It may spawn a group, charges guard mana, then hits
     * every sprite in range that is targetable and finished, ending with effect sprites. A hero
     * hitting a MonsterBrain uses attackTarget, a MonsterBrain attacker calls attackPlayer, and
     * all other pairs use the path below.
     */
    public final void attackNearby() {
        if (this.isFrameDone() && this.applyEvent()) {
            int effectId = Game.spriteSheets[this.attributes[6]].getGroup(this.attributes[7], this.frameOffset[0]);
            if (effectId == 7) {
                int frameCode = Game.spriteSheets[this.attributes[6]].getPaletteIndex(this.attributes[7], this.frameOffset[0]);
                // Class 1 reads frame codes 16 further on.
                if (this.motion[20] == 1) {
                    frameCode += 16;
                }

                CombatUnit.spawnGroup((short) frameCode, this);
            }

            if (this.attributes[3] == 7 || this.attributes[3] == 8 || this.attributes[3] == 9) {
                // Short of mana, the guard only shows a popup; the hit still goes on.
                if (this.motion[4] < this.motion[17]) {
                    Game.popups.addElement(new DamagePopup(9, -1, this.attributes[8], this.attributes[9]));
                } else {
                    this.addOffsetY(-this.motion[17]);
                }
            }

            this.hitThisTurn = false;

            for (int idx = 0; idx < Game.entityCount; ++idx) {
                Sprite2 target = Game.entities[Game.entityIndex[idx]];
                if (target != null && this.isNear(target) && target.isBlocked() && target.isFinished() && RandomUtil.rectsOverlap(this.getHitBox(), target.getCollisionBox())) {
                    if (!(this instanceof MonsterBrain) && target instanceof MonsterBrain) {
                        this.attackTarget(target, effectId);
                    } else if (this instanceof MonsterBrain) {
                        ((MonsterBrain) this).attackPlayer(false);
                    } else {
                        int flagged;
                        // flagged becomes 1 only for a dodge: states 3 to 7 dodge with motion[13]
                        // / 3 percent, others with motion[13] percent. A dodging Enemy3 off its
                        // groundY still takes the plain roll and stays unflagged, so the full hit
                        // follows too. A real dodge puts the target in state 9 with effect 54.
                        if ((target.attributes[3] != 3
                                    && target.attributes[3] != 4
                                    && target.attributes[3] != 5
                                    && target.attributes[3] != 6
                                    && target.attributes[3] != 7
                                || !RandomUtil.chance(target.motion[13] / 3, 100))
                                && (target.attributes[3] == 3
                                || target.attributes[3] == 4
                                || target.attributes[3] == 5
                                || target.attributes[3] == 6
                                || target.attributes[3] == 7
                                || !RandomUtil.chance(target.motion[13], 100))) {
                            flagged = 0;
                        } else {
                            Enemy3 enemy;
                            if (target instanceof Enemy3 && (enemy = (Enemy3) target).attributes[9] != enemy.groundY) {
                                target.canPass(this, RandomUtil.nextInt(10) * this.motion[6] / 100 + this.motion[6]);
                                this.hitThisTurn = true;
                                flagged = 0;
                            } else {
                                flagged = 1;
                            }

                            if (flagged != 0) {
                                target.setState((short) 9);
                                EffectSprite.addPoolEffect(Game.effectSheet, (short) 54, target.attributes[8], -40 + target.attributes[9]);
                            }
                        }

                        if (flagged == 0) {
                            target.direction = isGreater(target.attributes[8], this.attributes[8]);
                            if (!(target instanceof BattleScene) && !(target instanceof Spawner)) {
                                if (target.attributes[3] == 3 || target.attributes[3] == 4 || target.attributes[3] == 5 || target.attributes[3] == 6 || target.attributes[3] == 7) {
                                    EffectSprite.addPoolEffect(Game.effectSheet, (short) (37 + RandomUtil.nextInt(3)), 160, 120);
                                }

                                // A target in state 12 reacts by frame tag: 0 or 4 gives 13, 1
                                // gives 11, 2 gives 15, and others give 0. Other targets go to 10
                                // + tag. BattleScene and Spawner targets are left in their state.
                                if (target.attributes[3] == 12) {
                                    int stateCode;
                                    switch (this.getFrameTicks()) {
                                        case 0:
                                        case 4:
                                            stateCode = 13;
                                            break;
                                        case 1:
                                            stateCode = 11;
                                            break;
                                        case 2:
                                            stateCode = 15;
                                            break;
                                        default:
                                            stateCode = 0;
                                    }

                                    target.setState((short) stateCode);
                                } else {
                                    target.setState((short) (10 + this.getFrameTicks()));
                                }
                            }

                            int dmg = RandomUtil.nextInt(10) * this.motion[6] / 100 + this.motion[6];
                            short critChance = this.motion[8];
                            popupX = target.attributes[8];
                            popupY = target.attributes[9];
                            int scaled;
                            if (RandomUtil.chance(critChance)) {
                                dmg <<= 1;
                                criticalHit = true;
                                if (target instanceof Enemy3) {
                                    ((Enemy3) target).highlighted = true;
                                    scaled = dmg;
                                } else {
                                    scaled = dmg;
                                }
                            } else {
                                criticalHit = false;
                                int fx = 31 + RandomUtil.nextInt(6);
                                EffectSprite.addPoolEffect(Game.effectSheet, (short) fx, popupX, popupY);
                                if (target instanceof Enemy3) {
                                    ((Enemy3) target).highlighted = false;
                                }
                                scaled = dmg;
                            }

                            scaled += scaled * comboBonus(this.comboMeter) / 100;

                            // Unlike attackTarget, the skill bonus here multiplies: scaled 200
                            // with bonus[2] 150 becomes 300.
                            if (this.attributes[3] >= 11 && this.attributes[3] <= 22) {
                                scaled = scaled * this.skills[-11 + this.attributes[3]].computeStats(this.skills[-11 + this.attributes[3]].level, true)[2] / 100;
                            }

                            target.canPass(this, scaled);
                            if (effectId > 4) {
                                Game.vibrate(5, 400);
                            }

                            this.hitThisTurn = true;
                            this.comboMeter = 50 + this.comboMeter;
                            // A partner whose motion[14] is not 3 adds 2 more to comboMeter per hit below
                            // its level 6 and 3 from level 6, so the combo count can rise faster
                            // than one per hit.
                            if (this.partner != null && this.partner.motion[14] != 3) {
                                if (this.partner.motion[0] < 6) {
                                    this.comboMeter += 2;
                                } else {
                                    this.comboMeter += 3;
                                }
                            }

                            // Each landed hit reopens the combo window.
                            this.frameTimer = 0;
                        }
                    }
                }
            }

            this.attackAllInRange();
        }

    }

    /**
     * Unless flag 8192 is set, subtracts 50000 from health, stopping at 0, and enters death state
     * 31 with flag 16384 if the result is 0 or below.
     */
    public final void applyDrain() {
        if (!this.hasFlag(8192)) {
            short[] stats = this.motion;
            stats[2] = (short) Math.max(stats[2] - 50000, 0);
            if (this.motion[2] <= 0) {
                this.setState((short) 31);
                this.setFlags(16384);
                return;
            }
        }
    }

    /**
     * Hits sprites listed in Game.effectIds that are not Sprite instances, for 20 times (frame
     * effect - 1). Example: effect 3 gives 40 before the target's defence in canPass.
     */
    public final void attackAllInRange() {
        for (int idx = 0; idx < Game.entityCount; ++idx) {
            Sprite2 target = Game.entities[Game.entityIndex[idx]];
            if (target != null && !(target instanceof Sprite) && this.isNear(target) && target.isFinished() && RandomUtil.rectsOverlap(this.getHitBox(), target.getCollisionBox())) {
                target.canPass(this, 20 * (-1 + Game.spriteSheets[this.attributes[6]].getGroup(this.attributes[7], this.frameOffset[0])));
                int fx = 31 + RandomUtil.nextInt(6);
                EffectSprite.addPoolEffect(Game.effectSheet, (short) fx, target.attributes[8], target.attributes[9]);
                this.hitThisTurn = true;
            }
        }

    }

    /**
     * Deactivates the partner and sets flag 8192, which makes canPass and isFinished refuse it,
     * before dropping the reference.
     */
    public final void releasePartner() {
        if (this.partner != null) {
            this.partner.active = false;
            this.partner.clearFlags(16);
            this.partner.clearFlags(8);
            this.partner.setFlags(8192);
            this.partner = null;
        }
    }

    /**
     * Makes sure the partner has a Game.sprites slot: its stored index attributes[1] is reused if
     * in range and holding a Sprite, else a new slot is allocated. With no free slot it returns,
     * leaving the partner set but inactive. It is then activated, idled and placed 10 pixels above
     * the hero.
     */
    public final void attachPartner() {
        if (this.partner != null) {
            if (this.partner.attributes[1] >= Game.entities.length || !(Game.entities[this.partner.attributes[1]] instanceof Sprite)) {
                int slot = Game.allocSlot();
                if (slot == -1) {
                    return;
                }

                Game.entities[slot] = this.partner;
                this.partner.attributes[1] = (short) slot;
            }

            this.partner.clearFlags(8192);
            this.partner.active = true;
            if (!this.partner.hasFlag(16)) {
                this.partner.setFlags(16);
            }

            if (!this.partner.hasFlag(8)) {
                this.partner.setFlags(8);
            }

            this.partner.setState((short) 0);
            this.partner.setPosition(this.attributes[8], (short) (-10 + this.attributes[9]));
        }
    }

    /**
     * Reapplies the level data of every skill with points and then does a full recalculation
     * without set bonuses; before updateAi builds the skills nothing happens.
     */
    public final void syncPartnerSlots() {
        if (this.skills != null) {
            for (int idx = 0; idx < this.skills.length; ++idx) {
                if (this.skills[idx].level > 0) {
                    this.skills[idx].computeStats(this.skills[idx].level, false);
                }
            }

            this.recalcStats((byte) 2, false);
        }
    }

    /**
     * Adds to the shared Game.totalScore. motion[10] keeps a copy capped at 32767 for its short
     * type; example: 40000 stores 32767. peakScore follows the total.
     */
    @Override
    public final void addGold(int amount) {
        if (this.peakScore < this.motion[10]) {
            this.peakScore = this.motion[10];
        }

        int total = amount + Game.money;
        Game.money = total;
        if (total < Integer.MAX_VALUE) {
            if (Game.money <= 32767) {
            	this.motion[10] = (short) Game.money;
            } else {
            	this.motion[10] = 32767;
            }

            this.peakScore = Game.money;
        } else {
            this.peakScore = Integer.MAX_VALUE;
        }

    }

    static {
        // Fixes the skillTimers column numbers used throughout; changing one requires matching
        // changes to the rows built in the constructor.
        auxTimer = 0;
        stateIndex = 0;
        priorityIndex = 1;
        timerIndex = 2;
        triggerIndex = 3;
        valueIndex = 4;
        periodIndex = 5;
        skipBattle = false;
        autoPlay = false;
        equipMessages = new String[]{"Trang bị thành công!", "Đẳng cấp chưa đủ!", "Các trang bị khác!", "Trang bị này bạn đang sử dụng!"};
        useMessages = new String[]{"Sử dụng thành công!", "Không có vật phẩm!", "Trị số thể lực đã đủ!", "Trị số sinh mệnh đã đủ!"};
    }
}
