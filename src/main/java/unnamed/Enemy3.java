/*
 * Drives one enemy through a state machine in attributes[3], with its tuning copied by updateAi
 * from the level record in attributes into a 52-entry motion array. Each tick processState first
 * applies fall physics. It then either walks a waypoint flight path from FlyerData while
 * motion[37] is 0, or calls chooseTactic to pick an attackMode from six player-detection zones
 * and a set of hold timers, and then dispatches on the state to move, strike through
 * tryAttackPlayer or fire a bullet. Incoming hits arrive through canPass, which subtracts defense
 * and passes the signed amount to addOffsetX; that method clamps hpCurrent, draws damage digits
 * and at zero starts the knock-back state 18, whose landing leads to state 19, where onCustomTick
 * grants experience, rolls item drops and sets flag 8192. Every state change must go through
 * setState, because it resets pauseTimer, refreshes the frame and reloads the move speed in
 * motion[1].
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * State flow as coded: 0 waits on decideAction, 1 runs onStart, 2 walks toward direction, 3 to 5
 * strike while moving, 6 and 7 move until their animation ends, 8 fires a bullet or strikes, and 9
 * chases and rolls for a follow-up attack. The chains 13→12→14→16→17→0 and 11→12 handle hits and
 * falls, 10 returns to 0 after landing, 18 falls until groundY and then enters 19, and 100 walks
 * to targetX/targetY through updateMove.
 */
public class Enemy3 extends Sprite2 {

    /** Bảng frame tương ứng với từng trạng thái. */
    private static short[][] indexTable = {{0}, {1}, {2}, {3}, {4}, {5}, {6}, {7}, {8}, {9}, {10}, {11}, {12}, {13}, {14}, {15}, {16}, {17}, {18}, {19}};

    /**
     * Shared by every instance. Only state 12 sets it, when a falling enemy reaches groundY, and
     * nothing in this class sets it back to false.
     */
    public static boolean levelComplete = false;
    private boolean hasActed;
    private AnimationPlayer trailA = new AnimationPlayer(Game.effectSheet, (short) 66, 0, 0, 0, 0, false, 0, 100);
    private AnimationPlayer trailB = new AnimationPlayer(Game.effectSheet, (short) 66, 0, 0, 0, 0, false, 0, 100);
    private AnimationPlayer trailC = new AnimationPlayer(Game.effectSheet, (short) 66, 0, 0, 0, 0, false, 0, 100);
    private int stepCount2;

    /** Mã hành động do AI của quái chọn. */
    private int attackMode;

    /**
     * True when the direction chosen this tick lies in the sector opposite the current facing
     * attributes[15]. States 1 and 2 then go idle instead of walking, so a turn-around always
     * passes through state 0.
     */
    private boolean inRange;

    /**
     * Index 0 to 2 from nextInt(3), drawn together with attackMode 18. decideAction and onStart
     * turn it into state 3, 4 or 5, and setState zeroes it whenever the enemy leaves state 0.
     */
    private int tacticRoll;

    /** animation khi quái chết. */
    private AnimationPlayer deathEffect;

    /** animation quanh quái khi là boss. */
    private AnimationPlayer bossEffect;

    /**
     * Hold timers for chooseTactic; -1 means idle. The winning branch sets its own timer (15, 5, 2
     * or 1) or decrements it, and resets the others to -1. While one timer is 0 or more and all
     * others are -1, the nested tests fall straight through to the block that set it, unless a
     * close-range check there picks another branch. A timer set to 15 therefore holds its block
     * for 17 calls: one to set it, fifteen counting 14 down to 0, and one that reaches -1.
     */
    private int leftTimer = -1;
    private int rightTimer = -1;
    private int upTimer = -1;
    private int downTimer = -1;
    private int diagTimer = -1;
    private int dodgeTimer = -1;
    /**
     * Set by updateAi when flag 1024 is present. processState then only pins the frame to
     * attackFrame after the current animation ends, and loadAnimation is skipped.
     */
    public boolean dying;
    private int retreatTimer = -1;
    /**
     * Ticks since the last hit. processState adds one per AI tick and canPass zeroes it; canPass
     * first restores motion[15] from motion[14] when more than 5 ticks have passed.
     */
    private int hitStreak;
    private boolean paused2 = false;

    /**
     * Frame shown by a dying enemy, copied from attributes[7] in updateAi.
     */
    private short attackFrame;

    /** các chỉ số của quái sau khi được tính theo lv */
    private short[] statValues;

    /**
     * Displayed hit points, kept apart from motion[2]. addOffsetX clamps hpCurrent to
     * 0..hpMax, and draw passes both to the health bar.
     */
    private int hpCurrent;
    private int hpMax;

    /** Đường đi của quái lượn. */
    private short[][] waypoints;
    /**
     * Finished passes over the whole flight path, compared with motion[36] when the last row
     * ends.
     */
    private int loopCount;

    /**
     * False until the first state-19 call of onCustomTick has paid out experience. Later calls
     * wait for the animations and then roll the drops.
     */
    private boolean initialized;
    /**
     * The hit and fall states set it to 30 on every tick. draw decrements it once per call and
     * shows the health bar while it is above 0, so the bar lingers for 30 draws after the last
     * such tick.
     */
    private int flashTimer;
    /**
     * Direction to the player cached by the upTimer branch while upTimer is above 10. Once the
     * timer is set to 15, the cache is refreshed for values 15 down to 11 (five calls), and the
     * remaining calls reuse it.
     */
    private int lastRegion = -1;
    /**
     * Set by tryAttackPlayer when its hitbox overlaps the player and cleared at the next accepted
     * attack event. While true, processState does not add getFrameStep to frameOffset[1].
     */
    private boolean playerHit;
    /**
     * Fall state used by beginFall and processState. On each tick attributes[9] gains fallSpeed and
     * fallSpeed gains gravity, until the enemy lands on groundY.
     */
    private boolean falling;
    private short fallSpeed;
    private short gravity;
    boolean highlighted;
    /**
     * Landing height. While not falling, processState copies attributes[9] into it every
     * tick; beginFall freezes it when a fall starts.
     */
    public short groundY;

    /**
     * motion is not allocated here; updateAi builds it, so nothing that reads motion may
     * run before that call. statValues gets one slot per row that computeStats evaluates.
     */
    public Enemy3() {
        this.dying = false;
        this.attackFrame = 0;
        this.statValues = new short[12];
        this.flashTimer = 0;
        this.lastRegion = -1;
    }

    /**
     * Sorts the angle from this enemy's position (attributes[8], [9]) to the target into one of
     * eight codes, each a 32-unit sector of RandomUtil.angleOf. Codes for sectors 128 units apart
     * pair up as 7/4, 3/2, 6/5 and 0/1, the same pairs processState treats as opposite. Example:
     * an angle of 60 lies in (48, 80] and returns 3, while an angle of 16 or less, or above 240,
     * returns 1.
     */
    private short directionIndex(int toX, int toY) {
        // góc từ quái tới điểm đích
        int startX = this.attributes[8];
        int startY = this.attributes[9];
        int deltaX = toX - startX;
        int deltaY = toY - startY;

        int angle = RandomUtil.angleOf(deltaX, deltaY);
        if ((16 < angle) && (angle <= 48)) {
            return 7;
        }
        if ((48 < angle) && (angle <= 80)) {
            return 3;
        }
        if ((80 < angle) && (angle <= 112)) {
            return 6;
        }
        if ((112 < angle) && (angle <= 144)) {
            return 0;
        }
        if ((144 < angle) && (angle <= 176)) {
            return 4;
        }
        if ((176 < angle) && (angle <= 208)) {
            return 2;
        }
        if ((208 < angle) && (angle <= 240)) {
            return 5;
        }
        return 1;
    }

    /**
     * tăng các chỉ số cơ bản theo <b>boostPercent</b>.
     * @param boostPercent tỉ lệ tăng (phần trăm).
     */
    private void boostStats(int boostPercent) {
        // Raises motion 14 to 33 by boostPercent percent; they include the six zone sizes (16
        // to 27) and the zone chances (28 to 33) read by chooseTactic. Integer division truncates:
        // a value of 7 at rate 50 becomes 7 + 3 = 10. Casting back to short wraps any result above
        // 32767.
        for (short i = 14; i <= 33; i++) {
            this.motion[i] = (short) (motion[i]
                    + motion[i] * boostPercent / 100);
        }
        // Index 1 is the speed passed to moveBy, so its boost lasts only until the next setState
        // reloads it from getFrameFlags. Indices 2 and 3 hold the hit points from computeStats;
        // hpCurrent and hpMax are not changed here.
        short[] indices = {1, 2, 3, 4, 5, 6, 7, 8, 13};
        for (short i = 0; i < indices.length; i++) {
            this.motion[indices[i]] = (short) (motion[indices[i]]
                    + motion[indices[i]] * boostPercent / 100);
        }
    }

    private void beginFall() {
        // The speeds are refreshed on every call. The landing height and attributes[4] = 100 are
        // captured only when a fall starts, so a second hit in mid-air keeps the original groundY.
        this.fallSpeed = (short) this.getFrameDuration();
        this.gravity = (short) this.getFrameAnchor();
        if (!this.falling) {
            this.falling = true;
            this.attributes[4] = 100;
            this.groundY = this.attributes[9];
        }
    }

    /**
     * Runs on every tick in state 19. The first call pays out experience and starts the death
     * effect. Later calls wait until both the enemy's own animation and deathEffect finish, then
     * roll drops and set flag 8192. Every call ends with a moveBy.
     */
    @Override
    public void onCustomTick() {
        if (!this.initialized) {
            this.hasActed = false;
            // Experience starts at statValues[11] and doubles when the enemy level motion[45]
            // exceeds the leader level plus 6. Example: base 40, enemy level 20 and leader level
            // 12 give 18 < 20, so 80.
            int atk = statValues[11];
            if (6 + Game.players[0].motion[0] < this.motion[45]) {
                atk += atk;
            }
            // A partner whose motion[14] is not 3 spends one use per kill, counting
            // motion[15] against the limit in motion[16] and expiring past it. It also
            // adds 10 percent per partner level: level 3 turns 80 into 80 + 80 * 30 / 100 = 104.
            if (Game.player.partner != null) {
                Sprite whois = Game.player.partner;
                if (whois.motion[14] != 3) {
                    whois.motion[15] = (short) (1 + whois.motion[15]);
                    if (whois.motion[15] > whois.motion[16]) {
                        Game.player.releasePartner();
                    }
                    atk += atk * (10 * whois.motion[0]) / 100;
                }
            }
            Game.player.addCharge(atk);
            BattleHero player = Game.player;
            player.auxValue = 1 + player.auxValue;
            // deathEffect, created in updateAi, is rewound to play once. draw places it over the
            // enemy whenever hpCurrent is 0 or less.
            deathEffect.sheetIndex = Game.effectSheet;
            deathEffect.animationId = 51;
            deathEffect.reset();
            deathEffect.worldX = 120;
            deathEffect.worldY = 160;
            deathEffect.useWorldPosition = false;
            deathEffect.loops = 1;
            this.pauseTimer = 2;
            this.initialized = true;
        } else if ((isAtFrameStart()) && (deathEffect.isFinished())) {
            /* Hiệu ứng chết đã xong: thả vật phẩm rơi ra. */
            int delay = Game.players[0].motion[32];
            if (Game.player.partner != null) {
                Sprite whois = Game.player.partner;
                if (whois.motion[14] == 3) {
                    delay = delay + whois.motion[0];
                }
            }
            short luck = 0;
            // luck comes from the current level when there is one. It gives a second, independent
            // path to the first drop through chance(luck, 1000).
            if (Game.currentLevel != null) {
                luck = Game.currentLevel.motion[40];
            }
            int count;
            // First drop: the enemy's own item motion[39], skipped when it is -1. count tracks
            // how many pickups have been placed at this spot, with -1 meaning none, so the later
            // item can be offset beside them.
            if ((this.motion[39] != -1)
                    && ((RandomUtil.chance(delay + this.motion[40]))
                    || (RandomUtil.chance(luck, 1000)))) {
                Sprite2 entity = Game.findEntity(Enemy2.typeId);
                if (entity instanceof Enemy2) {
                    Enemy2 drop = (Enemy2) Game.getEntity(entity, false);
                    if (drop == null) {
                        // If no Enemy2 can be claimed, the method returns before the kill is
                        // counted and the flags are set, so the whole drop phase runs again on the
                        // next tick.
                        return;
                    }
                    // Pickups are placed at the enemy's x, 3 pixels below the landing height.
                    drop.setPosition(this.attributes[8], (short) (3 + this.groundY));
                    drop.attributes[7] = GameData.skillStats[this.motion[39]][0];
                    drop.motion[14] = 0;
                    drop.motion[15] = this.motion[39];
                    Sprite.entities.addElement(drop);
                    count = 0;
                } else {
                    System.out.println(">>ERROR: XDestructible v\u1eadt ph\u1ea9m m\u00f4 ph\u1ecfng theo b\u1ea3n g\u1ed1c kh\u00f4ng h\u1ee3p l\u1ec7!!");
                    count = -1;
                }
            } else {
                count = -1;
            }
            // Up to motion[46] Dash pickups, all gated by one roll against delay +
            // motion[48]. Each one raises count even when its claim fails.
            if ((this.motion[46] != 0)
                    && (RandomUtil.chance(delay + this.motion[48]))) {
                for (int i = 0; i < this.motion[46]; i++) {
                    Sprite2 entity = Game.findEntity(Enemy2.altTypeId);
                    if (entity instanceof Dash) {
                        count++;
                        Dash dash = (Dash) Game.getEntity(entity, false);
                        if (dash != null) {
                            dash.setPosition(this.attributes[8], (short) (3 + this.groundY));
                            Sprite.entities.addElement(dash);
                        }
                    } else {
                        System.out.println(">>ERROR: XDestructible v\u1eadt ph\u1ea9m m\u00f4 ph\u1ecfng theo b\u1ea3n g\u1ed1c kh\u00f4ng h\u1ee3p l\u1ec7!!");
                    }
                }
            }

            // Third drop, from a list chosen by currentLevel.motion[41] (-1 means none), with a
            // chance of 50 plus delay. It is shifted count * 4 pixels right: with no earlier drop,
            // count goes from -1 to 0 and the offset is 0; after the own item and one Dash it
            // reaches 2 and the offset is 8.
            short dropId = Game.currentLevel == null ? -1 : Game.currentLevel.motion[41];
            if ((dropId != -1)
                    && (RandomUtil.chance(delay + 50))) {
                Sprite2 entity = Game.findEntity(Enemy2.typeId);
                if (entity instanceof Enemy2) {
                    count++;
                    Enemy2 drop = (Enemy2) Game.getEntity(entity, false);
                    if (drop != null) {
                        drop.setPosition(
                                (short) (attributes[8] + (count << 2)),
                                (short) (3 + this.groundY));

                        short[] dropList;
                        // chance(20) picks the questRewards list and marks the drop as type 1,
                        // valued from itemValues. Otherwise it uses questRequires and type 0,
                        // valued from skillStats.
                        if (RandomUtil.chance(20)) {
                            dropList = GameData.questRewards[dropId];
                            drop.motion[14] = 1;
                        } else {
                            dropList = GameData.questRequires[dropId];
                            drop.motion[14] = 0;
                        }
                        int index;
                        // Redraws a uniform index until chance accepts it. The arguments
                        // change with the index; for example, index 3 is tested with
                        // chance(97, 30).
                        do {
                            index = RandomUtil.nextInt(dropList.length);
                        } while (!RandomUtil.chance(100 - index, index * 10));
                        dropId = dropList[index];
                        drop.motion[15] = dropId;
                        if (drop.motion[14] == 1) {
                            drop.attributes[7] = GameData.itemValues[dropId][0];
                        } else {
                            drop.attributes[7] = GameData.skillStats[dropId][0];
                        }
                        Sprite.entities.addElement(drop);
                    } else {
                        System.out.println(">> ERROR: v\u1eadt ph\u1ea9m kh\u00f4ng t\u1ed3n t\u1ea1i!");
                    }
                } else {
                    System.out.println(">>ERROR: v\u1eadt ph\u1ea9m m\u00f4 ph\u1ecfng theo b\u1ea3n g\u1ed1c kh\u00f4ng h\u1ee3p l\u1ec7!!");
                }
            }
            // Counts the kill, then sets flag 8192, which makes draw hide the health bar and
            // isFinished return false, and clears flags 16 and 8.
            Game.enemyKills = (short) (1 + Game.enemyKills);
            AchievementRewards.checkAchievements((byte) 0);
            setFlags(8192);
            clearFlags(16);
            clearFlags(8);
            this.stepCount2 = 0;
        }

        // Runs on every state-19 tick, before and after the drops, with the current facing and
        // speeds.
        moveBy(this.attributes[15], getFrameFlags(), this.motion[1]);
    }

    /**
     * Hiển thị sát thương và xử lý quái khi bị đánh.
     * @param atk lượng máu thay đổi.
     */
    @Override
    public final void addOffsetX(int atk) {
        // atk is signed: canPass passes the negated damage, so a negative value lowers hp and a
        // positive one heals. Example with hpMax 80, starting from 50: -70 clamps to 0, and +40
        // clamps to 80.
        this.hpCurrent = atk + this.hpCurrent;
        if (this.hpCurrent < 0) {
            this.hpCurrent = 0;
        } else if (this.hpCurrent > this.hpMax) {
            this.hpCurrent = this.hpMax;
        }
        // Spawns one effect per digit of |atk|, 15 pixels apart and 52 above the feet, in screen
        // space through the camera offset. The frame id is the digit's character code minus 48, so
        // '0' to '9' become 0 to 9, or 10 to 19 when highlighted.
        String s = String.valueOf(Math.abs(atk));
        int tile = (highlighted ? 10 : 0) + 0;
        for (int i = 0; i < s.length(); i++) {
            EffectSprite.addPoolEffect(Game.effectSheet,
                    (short) (-48 + (tile + s.charAt(i))),
                    this.attributes[8] + i * 15
                    - Game.cameraX, -52 + this.attributes[9]
                    - Game.cameraY);
        }

        // At 0 hp the enemy is knocked into state 18 and a fall starts. Flag 16384 then makes
        // canPass skip further damage.
        if (this.hpCurrent <= 0) {
            setState((short) 18);
            beginFall();
            setFlags(16384);
        }
    }

    /**
     * States 0 to 19 show the frame with the same number through indexTable, state 100 shows frame
     * 1, and any other state keeps the current frame.
     */
    @Override
    public void onStateChanged() {
        if (this.attributes[3] == 100) {
            super.setFrame((short) 1);
        } else if (this.attributes[3] < indexTable.length) {
            super.setFrame(indexTable[this.attributes[3]][0]);
        }
    }

    /**
     * Builds runtime fields from the level record in attributes. It must run only once per record,
     * because the four attributes entries below are offset in place and a second call would add
     * Level.stageCounter again.
     */
    @Override
    public void updateAi() {
        // Shifts these record fields by Level.stageCounter before they are copied into motion 45,
        // 40, 42 and 51.
        this.attributes[46] += Level.stageCounter;
        this.attributes[48] += Level.stageCounter;
        this.attributes[50] += Level.stageCounter;
        this.attributes[52] += Level.stageCounter;

        // A fresh array, so any motion values set before this call are lost. The zone pairs
        // copied below are (16,17), (18,19), (20,21), (22,23), (24,25) and (26,27), with their
        // chances in 28, 31, 32, 29, 30 and 33, in the order chooseTactic tests them.
        this.motion = new short[52];
        this.direction = this.attributes[15];
        this.heading = this.attributes[16];
        this.motion[16] = this.attributes[25];
        this.motion[17] = this.attributes[26];

        // Only the first zone gets defaults, 600 wide and 200 tall, when the record gives 0 or
        // less.
        if (this.motion[16] <= 0) {
            this.motion[16] = 600;
        }
        if (this.motion[17] <= 0) {
            this.motion[17] = 200;
        }

        this.motion[18] = this.attributes[27];
        this.motion[19] = this.attributes[28];
        this.motion[20] = this.attributes[29];
        this.motion[21] = this.attributes[30];
        this.motion[22] = this.attributes[31];
        this.motion[23] = this.attributes[32];
        this.motion[24] = this.attributes[33];
        this.motion[25] = this.attributes[34];
        this.motion[26] = this.attributes[35];
        this.motion[27] = this.attributes[36];
        this.motion[28] = this.attributes[37];
        this.motion[31] = this.attributes[40];
        this.motion[32] = this.attributes[41];
        this.motion[29] = this.attributes[38];
        this.motion[30] = this.attributes[39];
        this.motion[13] = this.attributes[23];
        this.motion[33] = this.attributes[42];
        this.motion[34] = this.attributes[43];
        this.motion[38] = this.attributes[44];
        this.motion[39] = this.attributes[47];
        this.motion[40] = this.attributes[48];
        this.motion[41] = this.attributes[49];
        this.motion[42] = this.attributes[50];
        this.motion[43] = this.attributes[51];
        this.motion[51] = this.attributes[52];
        this.motion[44] = this.attributes[45];
        this.motion[45] = this.attributes[46];
        this.motion[46] = this.attributes[55];
        this.motion[48] = this.attributes[56];
        this.motion[49] = this.attributes[53];
        this.motion[50] = (short) (-1 + this.attributes[54]);

        // Clears every hold timer so chooseTactic starts with a full evaluation.
        this.leftTimer = -1;
        this.rightTimer = -1;
        this.upTimer = -1;
        this.downTimer = -1;
        this.diagTimer = -1;
        this.retreatTimer = -1;
        this.dodgeTimer = -1;

        // Order matters: computeStats needs motion 44 and 45 from above, and the boost at the
        // end scales the values it produced.
        computeStats();
        deathEffect = new AnimationPlayer(Game.effectSheet,
                (short) 51,
                0, 0, 0, 0, false, 0, 100);

        // bossEffect exists only when motion[49] is 1, which is also the only case in which
        // draw uses it.
        if (this.motion[49] == 1) {
            bossEffect = new AnimationPlayer(Game.effectSheet,
                    (short) 52,
                    0, 0, 0, 0, false, -1, 100);
        }
        if (this.hasFlag(1024)) {
            this.dying = true;
            this.attackFrame = this.attributes[7];
        }

        // loadAnimation either starts the flight path or calls setState with motion[38]. A
        // dying enemy skips it and stays on attackFrame.
        if (this.dying == false) {
            loadAnimation();
        }
        // Book index 1 raises the stats by 50 percent and index 2 by 100 percent; any other value
        // leaves them as computed.
        if (Game.bookIndex == 1) {
            boostStats(50);
        } else if (Game.bookIndex == 2) {
            boostStats(100);
        }
    }

    /**
     * Vẽ quái lên Graphics g tại vị trí x, y theo trục màn hình.
     */
    @Override
    public void draw(Graphics g, int x, int y) {
        // Nothing is drawn, effects included, unless getAnimation returns a sheet. The boolean
        // after the position is true when attributes[16] is 0.
        SpriteSheet animation = this.getAnimation();
        if (animation != null) {
            animation.drawParts(g,
                    this.attributes[7],
                    this.frameOffset[0], x, y,
                    this.attributes[16] == 0,
                    false);

            // While flag 8192 is clear, the bar appears only while flashTimer counts down, one
            // step per draw, and drawPending runs 50 pixels above y.
            if (!hasFlag(8192)) {
                if (this.flashTimer > 0) {
                    this.flashTimer--;
                    drawHealthBar(g, this.hpCurrent, this.hpMax);
                }
                drawPending(g, x, y - 50);
            }
            // The death and boss effects use the world position minus the camera rather than the x
            // and y arguments.
            if ((hpCurrent <= 0)
                    && (deathEffect != null)) {
                deathEffect.draw(g, attributes[8] - Game.cameraX, attributes[9] - Game.cameraY);
            }
            if (motion[49] == 1) {
                bossEffect.draw(g, attributes[8] - Game.cameraX, attributes[9] - Game.cameraY);
            }
        }
    }

    /**
     * Cập nhật trạng thái của quái mỗi lượt.
     * @return luôn trả về false.
     */
    @Override
    public boolean processState() {
        // A dying enemy only holds attackFrame once its animation finishes. No physics, AI or
        // frame stepping runs.
        if (this.dying) {
            if (isAtFrameStart()) {
                setFrame(attackFrame);
            }
        } else {
            // Position is updated before speed. Example with fallSpeed -6, gravity 1, y 100 and
            // groundY 100: y becomes 94, 89, 85, 82, 80, 79, 79, 80 and so on, and the first value
            // of 100 or more is snapped to 100, which ends the fall.
            if (falling) {
                attributes[9] += fallSpeed;
                fallSpeed += gravity;
                if (attributes[9] >= groundY) {
                    attributes[9] = groundY;
                    attributes[4] = 0;
                    falling = false;
                }
            } else {
                groundY = attributes[9];
            }

            // While freezeEnemies is set, every state except 10, 12, 17 and 19 is forced back to 0
            // on each tick.
            if ((freezeEnemies)
                    && (attributes[3] != 19)
                    && (attributes[3] != 10)
                    && (attributes[3] != 10)
                    && (attributes[3] != 12)
                    && (attributes[3] != 12)
                    && (attributes[3] != 17)
                    && (attributes[3] != 19)) {
                setState((short) 0);
            }

            // motion[37] of 0 means the enemy follows its flight path and skips the AI.
            // canPass and the end of the path switch it to 1.
            if (this.motion[37] == 0) {
                if (this.motion[37] != 1) {
                    /* quái bay theo đường đi định sẵn */
                    int baseX;
                    int baseY;
                    // Row r = motion[35] names a path in FlyerData.pathData through its column
                    // 0, and column 3 holds the step. The path stores x,y pairs, so step s adds
                    // the values at 2s and 2s+1 to the current position. Example: path {0,0, 3,-1}
                    // at step 1 moves the enemy by (3, -1).
                    baseX = FlyerData.pathData[this.waypoints[this.motion[35]][0]][0 + 2
                            * this.waypoints[this.motion[35]][3]];
                    baseY = FlyerData.pathData[this.waypoints[this.motion[35]][0]][1 + 2
                            * this.waypoints[this.motion[35]][3]];

                    baseX += this.attributes[8];
                    baseY += this.attributes[9];

                    /** xử lý khi quái đi ra khỏi bìa bản đồ. */
                    if (baseX <= 0) {
                        baseX = Game.tileMap.getTileWidth() >> 1;
                    } else if (baseX >= Game.tileMap.getPixelWidth()) {
                        baseX = Game.tileMap.getPixelWidth() - (Game.tileMap.getTileWidth() >> 1);
                    }
                    if (baseY <= 0) {
                        baseY = Game.tileMap.getTileHeight() >> 1;
                    } else if (baseY >= Game.tileMap.getPixelHeight()) {
                        baseY = Game.tileMap.getPixelHeight() - (Game.tileMap.getTileHeight() >> 1);
                    }
                    setPosition((short) baseX, (short) baseY);

                    // Advances one step. When the step reaches the pair count, one repeat of the
                    // row is done. The row restarts at step 1 until column 2 reaches the repeat
                    // count in column 1; then the next row begins and shows its frame from column
                    // 4.
                    this.waypoints[this.motion[35]][3] = (short) (1 + this.waypoints[this.motion[35]][3]);

                    if (this.waypoints[this.motion[35]][3] >= FlyerData.pathData[this.waypoints[this.motion[35]][0]].length / 2) {
                        this.waypoints[this.motion[35]][2] = (short) (1 + this.waypoints[this.motion[35]][2]);
                        if (this.waypoints[this.motion[35]][2] < this.waypoints[this.motion[35]][1]) {
                            this.waypoints[this.motion[35]][3] = 1;
                        } else {
                            this.motion[35] = (short) (1 + this.motion[35]);
                            if (this.motion[35] < this.waypoints.length) {
                                // Only the repeat counter is reset here. The new row's step is
                                // already 1, from loadAnimation or from the last full reset.
                                this.waypoints[this.motion[35]][2] = 0;
                                setFrame(this.waypoints[this.motion[35]][4]);
                            } else if (this.motion[36] != -1) {
                                if (this.motion[36] > 1 + this.loopCount) {
                                    this.motion[35] = 0;
                                    for (int i = 0; i < this.waypoints.length; i++) {
                                        for (int j = 0; j < this.waypoints[0].length; j++) {
                                            this.waypoints[i][2] = 0;
                                            this.waypoints[i][3] = 1;
                                        }
                                    }
                                    this.loopCount += 1;
                                } else {
                                    this.motion[37] = 1;
                                    setState(this.motion[38]);
                                }
                            } else {
                                this.motion[35] = 0;
                                for (int i = 0; i < this.waypoints.length; i++) {
                                    for (int j = 0; j < this.waypoints[0].length; j++) {
                                        this.waypoints[i][2] = 0;
                                        this.waypoints[i][3] = 1;
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (!checkCollision()) {
                pauseTimer++;

                hitStreak++;
                // attackMode is recomputed on every tick, before the state switch reads it.
                this.chooseTactic();
                // Except in states 12, 14 and 16, heading tracks the player and direction is set
                // from attackMode. Modes n and n+8 map to the same direction, and chooseTactic
                // picks modes so that this direction equals the sector code it used. Example:
                // player sector 3 gives mode 2 or 10, and then direction 3.
                if ((this.attributes[3] != 12)
                        && (this.attributes[3] != 16)
                        && (this.attributes[3] != 14)) {
                    this.inRange = false;
                    this.heading = isMovingState(this.directionIndex(Game.player.attributes[8], Game.player.attributes[9]));
                    switch (this.attackMode) {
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
                            break;
                        default:
                            break;
                    }
                    // quái đang quay lưng lại hướng cần đi
                    if ((this.direction == 2) && (this.attributes[15] == 3)) {
                        this.inRange = true;
                    } else if ((this.direction == 3) && (this.attributes[15] == 2)) {
                        this.inRange = true;
                    } else if ((this.direction == 0) && (this.attributes[15] == 1)) {
                        this.inRange = true;
                    } else if ((this.direction == 1) && (this.attributes[15] == 0)) {
                        this.inRange = true;
                    } else if ((this.direction == 4) && (this.attributes[15] == 7)) {
                        this.inRange = true;
                    } else if ((this.direction == 7) && (this.attributes[15] == 4)) {
                        this.inRange = true;
                    } else if ((this.direction == 5) && (this.attributes[15] == 6)) {
                        this.inRange = true;
                    } else if ((this.direction == 6) && (this.attributes[15] == 5)) {
                        this.inRange = true;
                    }
                }

                // On each completed frame moveByStep runs. A frame whose group in
                // Game.spriteSheets[attributes[6]] is 7 also spawns group 32 plus that entry's
                // attribute.
                if (isFrameDone()) {
                    moveByStep();
                    if (Game.spriteSheets[this.attributes[6]].getGroup(attributes[7], this.frameOffset[0]) == 7) {
                        CombatUnit.spawnGroup((short) (32 + Game.spriteSheets[this.attributes[6]].getPaletteIndex(attributes[7], this.frameOffset[0])), this);
                    }
                }
                switch (this.attributes[3]) {
                    case 0:
                        decideAction();
                        break;
                    case 1:
                        this.onStart();
                        break;
                    // State 2 walks toward direction, turning first when the facing differs. Modes
                    // 17 to 19 jump to states 7, 6 and 8; mode 18 leads to state 6 here but to
                    // states 3 to 5 from decideAction and onStart.
                    case 2:
                        if (this.inRange) {
                            setState((short) 0);
                            break;
                        }
                        switch (this.attackMode) {
                            case 0:
                                setState((short) 0);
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
                                if (this.attributes[15] != this.direction) {
                                    this.syncHeading();
                                    this.syncDirection();
                                }
                                this.moveBy(this.attributes[15], this.motion[1], this.motion[1]);
                                break;
                            case 17:
                                setState((short) 7);
                                break;
                            case 18:
                                setState((short) 6);
                                break;
                            case 19:
                                setState((short) 8);
                                break;
                            default:
                                break;
                        }
                        if (isFrameDone()) {
                            tryAttackPlayer();
                        }
                        break;
                    // States 3 to 5 move along the heading, strike on completed frames, then
                    // choose a follow-up from attackMode. Modes 1 to 8 call moveBy a second time
                    // in the same tick and return to state 1 when the animation ends; modes 9 to
                    // 16 return to state 2.
                    case 3:
                    case 4:
                    case 5:
                        this.direction = this.isOne(this.attributes[16]);
                        this.syncDirection();
                        this.moveBy(this.attributes[15], this.motion[1], this.motion[1]);
                        if (isFrameDone()) {
                            tryAttackPlayer();
                        }
                        switch (this.attackMode) {
                            case 0:
                                if (isAtFrameStart()) {
                                    setState((short) 0);
                                }
                                break;
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                                if (isAtFrameStart()) {
                                    setState((short) 1);
                                }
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
                                if (isAtFrameStart()) {
                                    setState((short) 2);
                                }
                                if (this.attributes[15] != this.direction) {
                                    this.syncHeading();
                                    this.syncDirection();
                                }
                                break;
                            case 17:
                                setState((short) 7);
                                break;
                            case 18:
                                if (isAtFrameStart()) {
                                    setState((short) 0);
                                }
                                break;
                            case 19:
                                setState((short) 8);
                                break;
                            default:
                                break;
                        }
                        break;
                    // States 6 and 7 move at the state speed and strike on completed frames until
                    // the animation ends.
                    case 6:
                        if (isAtFrameStart()) {
                            setState((short) 0);
                        }
                        this.moveBy(this.attributes[15], getFrameFlags(),
                                this.motion[1]);
                        if (isFrameDone()) {
                            tryAttackPlayer();
                        }
                        break;
                    case 7:
                        if (isAtFrameStart()) {
                            setState((short) 0);
                        }
                        this.moveBy(this.attributes[15], getFrameFlags(),
                                this.motion[1]);
                        if (isFrameDone()) {
                            tryAttackPlayer();
                        }
                        break;
                    case 8:
                        // With attributes[22] of 0 or more, a bullet of that id is spawned at x =
                        // getHitBox()[0] and the enemy's y, with height |getHitBox()[1] -
                        // attributes[9]|, facing left if attributes[16] is 0. Else the completed
                        // frame is a melee strike.
                        if (isFrameDone()) {
                            if (this.attributes[22] >= 0) {
                                short hitX = this.getHitBox()[0];
                                short hitY = this.getHitBox()[1];
                                String bulletName = new StringBuffer("Enemy ").append(this.attributes[1]).append(": bulletID=").append(this.attributes[22]).toString();
                                short bulletId = this.attributes[22];
                                boolean isLeft = this.attributes[16] == 0;
                                Bullet.spawn(bulletName, bulletId, isLeft, hitX, this.attributes[9], Math.abs(hitY - this.attributes[9]), this);
                            } else {
                                tryAttackPlayer();
                            }
                        }
                        if (isAtFrameStart()) {
                            setState((short) 0);
                        }
                        break;
                    // State 9 strikes while turning toward the player. When the animation ends,
                    // chance(motion[34]) decides whether to chain. Three chance(30,
                    // 100) tries then offer state 3 or 4 (both need motion[32]) or state 7
                    // (needs motion[29]). If all three fail, the state is left unchanged.
                    case 9:
                        this.applyEvent();
                        this.direction = this.isOne(this.isMovingState(this.directionIndex(Game.player.attributes[8], Game.player.attributes[9])));
                        this.syncDirection();
                        if (isAtFrameStart()) {
                            if (RandomUtil.chance(motion[34])) {
                                if (RandomUtil.chance(30, 100)
                                        && (this.motion[32] != 0)) {
                                    setState((short) 3);
                                } else if (RandomUtil.chance(30, 100)
                                        && (this.motion[32] != 0)) {
                                    setState((short) 4);
                                } else if (RandomUtil.chance(30, 100)
                                        && (this.motion[29] != 0)) {
                                    setState((short) 7);
                                }
                            } else {
                                setState((short) 0);
                            }
                        }
                        this.moveBy(this.attributes[15], this.motion[1], this.motion[1]);
                        if (isFrameDone()) {
                            tryAttackPlayer();
                        }
                        break;
                    // State 10 snaps y to groundY once the animation is done and returns to idle
                    // when no fall is running. Key frames with a nonzero getFrameStep replace the
                    // speed in motion[1].
                    case 10:
                        this.flashTimer = 30;
                        this.syncDirection();
                        this.syncHeading();
                        if (isAtFrameStart()) {
                            this.attributes[9] = this.groundY;
                            if (!falling) {
                                setState((short) 0);
                            }
                        }
                        this.moveBy(this.attributes[15], getFrameFlags(),
                                this.motion[1]);
                        if (isFrameDone() && this.getFrameStep() != 0) {
                            this.motion[1] = (short) this.getFrameStep();
                        }
                        break;
                    // States 11 and 13 lead into 12, 15 into 14, and 14 into 16, each starting a
                    // fall as its animation ends. Their moveBy calls pass the literal 14 where
                    // other states pass the facing.
                    case 11:
                        this.direction = this.isOne(this.attributes[16]);
                        this.syncDirection();
                        this.syncHeading();
                        if (isAtFrameStart()) {
                            setState((short) 12);
                            beginFall();
                        }
                        this.moveBy(14, getFrameFlags(),
                                getFrameAnchor());
                        break;
                    // State 12 holds the last frame until y reaches groundY. It then clears flag
                    // 4096, drops the player's target, sets the shared levelComplete and moves on
                    // to 14. Its moveBy runs only while flag 4096 is clear.
                    case 12:
                        flashTimer = 30;
                        if (isAtFrameStart()) {
                            setLastFrame();
                        }
                        if (attributes[9] >= groundY) {
                            clearFlags(4096);
                            Game.player.targetId = -1;
                            levelComplete = true;
                            setState((short) 14);
                        }
                        if (!hasFlag(4096)) {
                            this.moveBy(14, getFrameFlags(),
                                    getFrameDuration());
                        }
                        break;
                    case 13:
                        flashTimer = 30;
                        this.syncDirection();
                        this.syncHeading();
                        if (isAtFrameStart()) {
                            setState((short) 12);
                            beginFall();
                        }
                        this.moveBy(14, getFrameFlags(),
                                this.motion[1]);
                        break;
                    case 14:
                        flashTimer = 30;
                        this.syncDirection();
                        this.syncHeading();
                        if (isAtFrameStart()) {
                            setState((short) 16);
                            beginFall();
                        }
                        this.moveBy(this.attributes[15], getFrameFlags(),
                                this.motion[1]);
                        break;
                    case 15:
                        flashTimer = 30;
                        this.syncDirection();
                        this.syncHeading();
                        if (isAtFrameStart()) {
                            setState((short) 14);
                            beginFall();
                        }
                        this.moveBy(14, getFrameFlags(),
                                this.motion[1]);
                        break;
                    // State 16 waits for both the animation and the fall to end. State 17 then
                    // strikes on every tick and returns to idle.
                    case 16:
                        flashTimer = 30;
                        if (isAtFrameStart() && !falling) {
                            setState((short) 17);
                        }
                        break;
                    case 17:
                        this.tryAttackPlayer();
                        if (this.isAtFrameStart()) {
                            this.setState((short) 0);
                        }
                        break;
                    // State 18 comes from lethal damage in addOffsetX, or from canPass when flag
                    // 8192 or 16384 is set. It lands like state 12 and then enters 19, whose
                    // setState updates the kill log.
                    case 18:
                        this.flashTimer = 30;
                        this.direction = this.isOne(this.attributes[16]);
                        this.syncDirection();
                        this.syncHeading();
                        if (this.isAtFrameStart()) {
                            this.setLastFrame();
                        }
                        if (this.attributes[9] >= this.groundY) {
                            this.clearFlags(4096);
                            this.setState((short) 19);
                        }
                        if (!this.hasFlag(4096)) {
                            this.moveBy(14, this.getFrameFlags(),
                                    this.getFrameDuration());
                        }
                        break;
                    case 19:
                        // Death handling runs on every tick until onCustomTick sets flag 8192.
                        this.onCustomTick();
                        break;
                    case 100:
                        updateMove();
                        break;
                    default:
                        break;
                }

                // getFrameStep is added only after a completed frame where the player was not hit.
                // Both paths return false.
                if ((this.isFrameDone()) && (!this.playerHit)) {
                    this.frameOffset[1] += this.getFrameStep();
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Applies a hit from source, and beginFall runs first in every case. If neither flag 8192 nor
     * 16384 is set, flight mode ends, damage is attack minus motion[7], and the method
     * returns true. Otherwise the enemy goes to state 18 and the method returns false.
     */
    @Override
    public boolean canPass(Sprite2 source, int attack) {
        beginFall();
        if (!hasFlag(8192)
                && !hasFlag(16384)) {
            if (this.motion[37] == 0) {
                this.motion[37] = 1;
            }
            // Example: attack 30 against a motion[7] of 12 removes 18 from motion[2] and
            // shows 18. attack 10 leaves motion[2] unchanged but still takes 1 off hpCurrent
            // and shows 1.
            int damage = attack - this.motion[7];
            // BattleHero.peakDamage keeps the largest |attack| seen so far.
            if (Math.abs(attack) > BattleHero.peakDamage) {
                BattleHero.peakDamage = Math.abs(attack);
            }
            if (damage <= 0) {
                this.addOffsetX(-1);
            } else {
                this.motion[2] -= damage;
                this.addOffsetX(-damage);
            }
            BattleHero.showCombo = true;
            // motion[15] is refilled from motion[14] only after more than 5 ticks without
            // a hit. It is then reduced by the source's motion[6] on every hit.
            if (hitStreak > 5) {
                motion[15] = motion[14];
            }
            hitStreak = 0;
            this.motion[15] -= source.motion[6];
            return true;
        }
        setState((short) 18);
        beginFall();
        return false;
    }

    @Override
    public byte[][] getFrameData() {
        return null;
    }

    @Override
    public final void setState(short state) {
        // Every state change goes through here. It records lastState, restarts pauseTimer and
        // re-syncs the facing before the new frame and speed are loaded.
        this.lastState = this.attributes[3];
        this.attributes[3] = state;
        this.pauseTimer = 0;
        this.syncHeading();
        this.syncDirection();

        // Leaving state 0 clears tacticRoll. decideAction has already evaluated 3 + tacticRoll as
        // the argument, so the reset does not change the state chosen.
        switch (this.lastState) {
            case 0:
                this.tacticRoll = 0;
                break;
            default:
                break;
        }

        switch (this.attributes[3]) {
            // Entering state 19 updates messageLog, read as groups of four strings: i+1 holds an
            // enemy id matched against motion[44], i+2 a limit and i+3 a count. The count
            // rises by one unless it already equals the limit, so "3" becomes "4" under a limit of
            // "5", while "5" stays. Short.parseShort throws NumberFormatException on any
            // non-numeric entry.
            case 19:
                // cập nhật số lần tiêu diệt cho danh sách theo dõi
                if (Game.messageLog != null) {
                    for (int i = 0; i < Game.messageLog.size(); i += 4) {
                        short enemyId = Short.parseShort((String) Game.messageLog.elementAt(i + 1));
                        if (motion[44] == enemyId) {
                            short count = Short.parseShort((String) Game.messageLog.elementAt(i + 3));
                            short limit = Short.parseShort((String) Game.messageLog.elementAt(i + 2));
                            if (count != limit) {
                                Game.messageLog.setElementAt(new StringBuffer().append(count + 1).toString(), i + 3);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }

        // The speed is read after onStateChanged sets the new frame, so getFrameFlags sees the new
        // state and frame.
        this.onStateChanged();
        this.motion[1] = (short) this.getFrameFlags();
    }

    @Override
    public boolean isFinished() {
        // tryAttackPlayer calls canPass only on entities for which this returns true. Here it is
        // true only when flags 16 and 8 are set, flag 8192 is clear, the state is neither 17 nor
        // 19, and in state 10 fewer than 8 frames remain. Example in state 10 with 12 frames: at
        // index 3, 12 - 3 = 9 gives false; at index 5, 7 gives true.
        if ((this.motion != null)
                && (this.hpCurrent < 0)) {
            return false;
        }
        if ((this.attributes[3] == 19)
                || (!hasFlag(16))
                || (!hasFlag(8))
                || (hasFlag(8192))
                || ((this.attributes[3] == 10)
                && (this.getTotalTicks() - this.getElapsedTicks() >= 8))
                || (this.attributes[3] == 17)
                || (this.attributes[3] == 19)) {
            return false;
        }
        return true;
    }

    /** chọn trạng thái tiếp theo khi quái đang đứng yên. */
    public void decideAction() {
        // Called in state 0. Mode 0 idles for 40 ticks, then takes state 1 when chance(70,
        // 100) succeeds and state 2 otherwise. Modes 1 to 8 spend one tick turning when the facing
        // differs and start state 1 on the next tick.
        switch (this.attackMode) {
            case 0:
                if (this.pauseTimer > 40) {
                    if (RandomUtil.chance(70, 100)) {
                        setState((short) 1);
                        return;
                    }
                    setState((short) 2);
                    return;
                }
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
                    return;
                }
                setState((short) 1);
                return;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                setState((short) 2);
                return;
            case 17:
                setState((short) 7);
                return;
            case 18:
                setState((short) (3 + this.tacticRoll));
                return;
            case 19:
                setState((short) 8);
                return;
            default:
                break;
        }
    }

    /** tính các chỉ số của quái theo lv. */
    public void computeStats() {
        // For each of the 12 rows of GameData.levelCurves[motion[44]], Y = A*L^3/100 + B*L^2/100
        // + C*L/100 + D/100 with L = motion[45], and each term is truncated on its own.
        // Example with L = 10, A = 1, B = 20, C = 300 and D = 500: 10 + 20 + 30 + 5 = 65. Results
        // go to statValues; row 11 later feeds experience.
        short level = this.motion[45];
        for (int i = 0; i < 12; i++) {
            short A = GameData.levelCurves[this.motion[44]][i][0];
            short B = GameData.levelCurves[this.motion[44]][i][1];
            short C = GameData.levelCurves[this.motion[44]][i][2];
            short D = GameData.levelCurves[this.motion[44]][i][3];
            int Y = A * (level * (level * level)) / 100
                    + B * (level * level) / 100
                    + C * level / 100
                    + D / 100;
            if (i == 1) {
                // hpMax keeps the int value, while statValues[1] and motion[2] hold the short
                // cast, which wraps above 32767.
                this.hpMax = Y;
            }
            this.statValues[i] = (short) Y;
        }
        // motion 2 and 3, and 4 and 5, start equal, and hpCurrent starts full.
        this.motion[2] = this.motion[3]
                = this.statValues[1];
        this.hpCurrent = this.hpMax;

        this.motion[4] = this.motion[5]
                = this.statValues[3];

        this.motion[6] = this.statValues[4];
        this.motion[7] = this.statValues[5];
        this.motion[8] = this.statValues[6];
    }

    /** chọn hành động của quái dựa trên vị trí của player và các bộ đếm. */
    public void chooseTactic() {
        // Sets attackMode from the player's position. Downstream, 0 means idle, 1 to 8 walk toward
        // one of the eight direction codes via state 1, 9 to 16 do the same via state 2, 17 leads
        // to state 7, 18 to a state 3 to 5 strike chosen by tacticRoll, and 19 to state 8.
        // distance is the integer square root of the squared distance between the two positions.
        this.attackMode = 0;
        int distance = RandomUtil.isqrt(Math.abs((this.attributes[8] - Game.player.attributes[8]) * (this.attributes[8] - Game.player.attributes[8]) + (this.attributes[9] - Game.player.attributes[9]) * (this.attributes[9] - Game.player.attributes[9])));
        int distanceX = Math.abs(this.attributes[8] - Game.player.attributes[8]);
        int distanceY = Math.abs(this.attributes[9] - Game.player.attributes[9]);
        short x = this.attributes[8];
        short y = this.attributes[9];
        short[] viewArea = new short[4];
        // The visible area is widened by 10 pixels to the left and right. An enemy inside it tests
        // its zones; one outside it takes the off-screen branch at the end.
        viewArea[0] = (short) (-10 + Game.viewBounds[0]);
        viewArea[1] = Game.viewBounds[1];
        viewArea[2] = (short) (10 + Game.viewBounds[2]);
        viewArea[3] = Game.viewBounds[3];
        if (RandomUtil.containsPoint(x, y, viewArea)) {
            // Each zone is a rectangle centred on the enemy and sized by an attribute pair. It is
            // tested against a 10 by 20 box standing on the player's feet, then confirmed by
            // chance with that zone's percentage. Zones go in order and the first hit wins: 1
            // gives a close strike or a chase, 2 flight, 3 a mode-18 strike or idling, 4 mode 17,
            // 5 a close strike or a state-2 charge, 6 mode 19, and no hit idling. A timer that is
            // the only one active skips the tests and lands in its own block.
            if (this.rightTimer < 0 || this.leftTimer >= 0 || this.upTimer >= 0 || this.downTimer >= 0
                    || this.diagTimer >= 0 || this.dodgeTimer >= 0 || this.retreatTimer >= 0) {
                short[] playerBox1 = new short[4];
                playerBox1[0] = (short) (-5 + Game.player.attributes[8]);
                playerBox1[1] = (short) (-20 + Game.player.attributes[9]);
                playerBox1[2] = (short) (5 + Game.player.attributes[8]);
                playerBox1[3] = Game.player.attributes[9];
                short[] zone1 = new short[4];
                zone1[0] = (short) (this.attributes[8] - this.motion[16] / 2);
                zone1[1] = (short) (this.attributes[9] - this.motion[17] / 2);
                zone1[2] = (short) (this.attributes[8] + this.motion[16] / 2);
                zone1[3] = (short) (this.attributes[9] + this.motion[17] / 2);
                if (!RandomUtil.rectsOverlap(playerBox1, zone1) || !RandomUtil.chance(this.motion[28])
                        || this.leftTimer >= 0 || this.upTimer >= 0 || this.downTimer >= 0 || this.diagTimer >= 0
                        || this.dodgeTimer >= 0 || this.retreatTimer >= 0) {
                    if (this.leftTimer < 0 || this.rightTimer >= 0 || this.upTimer >= 0 || this.downTimer >= 0
                            || this.diagTimer >= 0 || this.dodgeTimer >= 0 || this.retreatTimer >= 0) {
                        short[] playerBox2 = new short[4];
                        playerBox2[0] = (short) (-5 + Game.player.attributes[8]);
                        playerBox2[1] = (short) (-20 + Game.player.attributes[9]);
                        playerBox2[2] = (short) (5 + Game.player.attributes[8]);
                        playerBox2[3] = Game.player.attributes[9];
                        short[] zone2 = new short[4];
                        zone2[0] = (short) (this.attributes[8] - this.motion[18] / 2);
                        zone2[1] = (short) (this.attributes[9] - this.motion[19] / 2);
                        zone2[2] = (short) (this.attributes[8] + this.motion[18] / 2);
                        zone2[3] = (short) (this.attributes[9] + this.motion[19] / 2);
                        if (!RandomUtil.rectsOverlap(playerBox2, zone2) || !RandomUtil.chance(this.motion[31])
                                || this.rightTimer >= 0 || this.upTimer >= 0 || this.downTimer >= 0 || this.diagTimer >= 0
                                || this.dodgeTimer >= 0 || this.retreatTimer >= 0) {
                            if (this.diagTimer < 0 || this.leftTimer >= 0 || this.upTimer >= 0 || this.downTimer >= 0
                                    || this.rightTimer >= 0 || this.dodgeTimer >= 0 || this.retreatTimer >= 0) {
                                short[] playerBox3 = new short[4];
                                playerBox3[0] = (short) (-5 + Game.player.attributes[8]);
                                playerBox3[1] = (short) (-20 + Game.player.attributes[9]);
                                playerBox3[2] = (short) (5 + Game.player.attributes[8]);
                                playerBox3[3] = Game.player.attributes[9];
                                short[] zone3 = new short[4];
                                zone3[0] = (short) (this.attributes[8] - this.motion[20] / 2);
                                zone3[1] = (short) (this.attributes[9] - this.motion[21] / 2);
                                zone3[2] = (short) (this.attributes[8] + this.motion[20] / 2);
                                zone3[3] = (short) (this.attributes[9] + this.motion[21] / 2);
                                if (!RandomUtil.rectsOverlap(playerBox3, zone3) || !RandomUtil.chance(this.motion[32])
                                        || this.leftTimer >= 0 || this.upTimer >= 0 || this.downTimer >= 0
                                        || this.rightTimer >= 0 || this.dodgeTimer >= 0 || this.retreatTimer >= 0) {
                                    if (this.downTimer < 0 || this.leftTimer >= 0 || this.upTimer >= 0 || this.diagTimer >= 0
                                            || this.rightTimer >= 0 || this.dodgeTimer >= 0 || this.retreatTimer >= 0) {
                                        short[] playerBox4 = new short[4];
                                        playerBox4[0] = (short) (-5 + Game.player.attributes[8]);
                                        playerBox4[1] = (short) (-20 + Game.player.attributes[9]);
                                        playerBox4[2] = (short) (5 + Game.player.attributes[8]);
                                        playerBox4[3] = Game.player.attributes[9];
                                        short[] zone4 = new short[4];
                                        zone4[0] = (short) (this.attributes[8] - this.motion[22] / 2);
                                        zone4[1] = (short) (this.attributes[9] - this.motion[23] / 2);
                                        zone4[2] = (short) (this.attributes[8] + this.motion[22] / 2);
                                        zone4[3] = (short) (this.attributes[9] + this.motion[23] / 2);
                                        if (!RandomUtil.rectsOverlap(playerBox4, zone4) || !RandomUtil.chance(this.motion[29])
                                                || this.leftTimer >= 0 || this.upTimer >= 0 || this.diagTimer >= 0
                                                || this.rightTimer >= 0 || this.dodgeTimer >= 0 || this.retreatTimer >= 0) {
                                            if (this.upTimer < 0 || this.leftTimer >= 0 || this.downTimer >= 0 || this.diagTimer >= 0
                                                    || this.rightTimer >= 0 || this.dodgeTimer >= 0 || this.retreatTimer >= 0) {
                                                short[] playerBox5 = new short[4];
                                                playerBox5[0] = (short) (-5 + Game.player.attributes[8]);
                                                playerBox5[1] = (short) (-20 + Game.player.attributes[9]);
                                                playerBox5[2] = (short) (5 + Game.player.attributes[8]);
                                                playerBox5[3] = Game.player.attributes[9];
                                                short[] zone5 = new short[4];
                                                zone5[0] = (short) (this.attributes[8] - this.motion[24] / 2);
                                                zone5[1] = (short) (this.attributes[9] - this.motion[25] / 2);
                                                zone5[2] = (short) (this.attributes[8] + this.motion[24] / 2);
                                                zone5[3] = (short) (this.attributes[9] + this.motion[25] / 2);
                                                if (!RandomUtil.rectsOverlap(playerBox5, zone5) || !RandomUtil.chance(this.motion[30])
                                                        || this.leftTimer >= 0 || this.downTimer >= 0 || this.diagTimer >= 0
                                                        || this.rightTimer >= 0 || this.dodgeTimer >= 0 || this.retreatTimer >= 0) {
                                                    if (this.dodgeTimer < 0 || this.leftTimer >= 0 || this.upTimer >= 0 || this.diagTimer >= 0
                                                            || this.rightTimer >= 0 || this.downTimer >= 0 || this.retreatTimer >= 0) {
                                                        short[] playerBox6 = new short[4];
                                                        playerBox6[0] = (short) (-5 + Game.player.attributes[8]);
                                                        playerBox6[1] = (short) (-20 + Game.player.attributes[9]);
                                                        playerBox6[2] = (short) (5 + Game.player.attributes[8]);
                                                        playerBox6[3] = Game.player.attributes[9];
                                                        short[] zone6 = new short[4];
                                                        zone6[0] = (short) (this.attributes[8] - this.motion[26] / 2);
                                                        zone6[1] = (short) (this.attributes[9] - this.motion[27] / 2);
                                                        zone6[2] = (short) (this.attributes[8] + this.motion[26] / 2);
                                                        zone6[3] = (short) (this.attributes[9] + this.motion[27] / 2);
                                                        if (!RandomUtil.rectsOverlap(playerBox6, zone6) || !RandomUtil.chance(this.motion[33])
                                                                || this.leftTimer >= 0 || this.upTimer >= 0 || this.diagTimer >= 0
                                                                || this.rightTimer >= 0 || this.downTimer >= 0 || this.retreatTimer >= 0) {
                                                            // Close means within 16 pixels in a straight line
                                                            // and 4 pixels vertically. Both outcomes here leave
                                                            // attackMode at 0 and differ only in which timer
                                                            // holds the choice.
                                                            if (distance <= 16 && distanceY <= 4) {
                                                                this.rightTimer = -1;
                                                                this.upTimer = -1;
                                                                this.downTimer = -1;
                                                                this.diagTimer = -1;
                                                                this.retreatTimer = -1;
                                                                this.dodgeTimer = -1;
                                                                if (this.leftTimer < 0) {
                                                                    this.leftTimer = 15;
                                                                    return;
                                                                }
                                                                if (this.leftTimer >= 0) {
                                                                    this.leftTimer--;
                                                                    return;
                                                                }
                                                                return;
                                                            }
                                                            this.rightTimer = -1;
                                                            this.leftTimer = -1;
                                                            this.upTimer = -1;
                                                            this.diagTimer = -1;
                                                            this.dodgeTimer = -1;
                                                            this.downTimer = -1;
                                                            if (this.retreatTimer < 0) {
                                                                this.retreatTimer = 2;
                                                            } else if (this.retreatTimer >= 0) {
                                                                this.retreatTimer--;
                                                            }
                                                            this.attackMode = 0;
                                                            return;
                                                        }
                                                    }
                                                    // Zone 6: aims direction at the player and uses mode
                                                    // 19 (state 8), held by dodgeTimer for up to 7
                                                    // calls.
                                                    this.rightTimer = -1;
                                                    this.leftTimer = -1;
                                                    this.upTimer = -1;
                                                    this.diagTimer = -1;
                                                    this.retreatTimer = -1;
                                                    this.downTimer = -1;
                                                    if (this.dodgeTimer < 0) {
                                                        this.dodgeTimer = 5;
                                                    } else if (this.dodgeTimer >= 0) {
                                                        this.dodgeTimer--;
                                                    }
                                                    this.direction = this.directionIndex(Game.player.attributes[8], Game.player.attributes[9]);
                                                    this.attackMode = 19;
                                                    return;
                                                }
                                            }
                                            // Zone 5: when close, a mode-18 strike held by
                                            // diagTimer 1; otherwise a charge in modes 9 to 16
                                            // toward lastRegion, held by upTimer.
                                            if (distance <= 16 && distanceY <= 4) {
                                                this.rightTimer = -1;
                                                this.leftTimer = -1;
                                                this.upTimer = -1;
                                                this.downTimer = -1;
                                                this.retreatTimer = -1;
                                                this.dodgeTimer = -1;
                                                if (this.diagTimer < 0) {
                                                    this.diagTimer = 1;
                                                } else if (this.diagTimer >= 0) {
                                                    this.diagTimer--;
                                                }
                                                RandomUtil.chance(50);
                                                this.attackMode = 18;
                                                this.tacticRoll = RandomUtil.nextInt(3);
                                                return;
                                            }
                                            this.rightTimer = -1;
                                            this.leftTimer = -1;
                                            this.diagTimer = -1;
                                            this.downTimer = -1;
                                            this.retreatTimer = -1;
                                            this.dodgeTimer = -1;
                                            if (this.upTimer < 0) {
                                                this.upTimer = 15;
                                            } else if (this.upTimer >= 0) {
                                                this.upTimer--;
                                            }
                                            if (this.upTimer > 10) {
                                                this.lastRegion = this.directionIndex(Game.player.attributes[8], Game.player.attributes[9]);
                                            }
                                            // Uses the same sector-to-mode mapping as the chase
                                            // branch, plus 8.
                                            switch (this.lastRegion) {
                                                case 0:
                                                    this.attackMode = 11;
                                                    return;
                                                case 1:
                                                    this.attackMode = 12;
                                                    return;
                                                case 2:
                                                    this.attackMode = 9;
                                                    return;
                                                case 3:
                                                    this.attackMode = 10;
                                                    return;
                                                case 4:
                                                    this.attackMode = 13;
                                                    return;
                                                case 5:
                                                    this.attackMode = 14;
                                                    return;
                                                case 6:
                                                    this.attackMode = 15;
                                                    return;
                                                case 7:
                                                    this.attackMode = 16;
                                                    return;
                                                default:
                                                    return;
                                            }
                                        }
                                    }
                                    // Zone 4: direction is aimed at the player only when downTimer
                                    // starts. Mode 17 leaves direction unchanged in processState,
                                    // so state 7 keeps that aim for the timer's 7 calls.
                                    this.rightTimer = -1;
                                    this.leftTimer = -1;
                                    this.upTimer = -1;
                                    this.diagTimer = -1;
                                    this.retreatTimer = -1;
                                    this.dodgeTimer = -1;
                                    if (this.downTimer < 0) {
                                        this.direction = this.directionIndex(Game.player.attributes[8], Game.player.attributes[9]);
                                        this.downTimer = 5;
                                    } else if (this.downTimer >= 0) {
                                        this.downTimer--;
                                    }
                                    this.attackMode = 17;
                                    return;
                                }
                            }
                            // Zone 3: when close, the choice is left to leftTimer with attackMode
                            // 0; otherwise a mode-18 strike held by diagTimer 5.
                            if (distance <= 16 && distanceY <= 4) {
                                this.rightTimer = -1;
                                this.upTimer = -1;
                                this.downTimer = -1;
                                this.diagTimer = -1;
                                this.retreatTimer = -1;
                                this.dodgeTimer = -1;
                                if (this.leftTimer < 0) {
                                    this.leftTimer = 15;
                                    return;
                                }
                                if (this.leftTimer >= 0) {
                                    this.leftTimer--;
                                    return;
                                }
                                return;
                            }
                            this.rightTimer = -1;
                            this.leftTimer = -1;
                            this.upTimer = -1;
                            this.downTimer = -1;
                            this.retreatTimer = -1;
                            this.dodgeTimer = -1;
                            if (this.diagTimer < 0) {
                                this.diagTimer = 5;
                            } else if (this.diagTimer >= 0) {
                                this.diagTimer--;
                            }
                            RandomUtil.chance(50);
                            this.attackMode = 18;
                            this.tacticRoll = RandomUtil.nextInt(3);
                            return;
                        }
                    }
                    // Zone 2: the player's sector is passed through reverseDirection before the
                    // same mapping used for chasing, and leftTimer holds the choice.
                    this.rightTimer = -1;
                    this.upTimer = -1;
                    this.downTimer = -1;
                    this.diagTimer = -1;
                    this.retreatTimer = -1;
                    this.dodgeTimer = -1;
                    if (this.leftTimer < 0) {
                        this.leftTimer = 15;
                    } else if (this.leftTimer >= 0) {
                        this.leftTimer--;
                    }
                    switch (this.reverseDirection((int) this.directionIndex(Game.player.attributes[8], Game.player.attributes[9]))) {
                        case 0:
                            this.attackMode = 3;
                            return;
                        case 1:
                            this.attackMode = 4;
                            return;
                        case 2:
                            this.attackMode = 1;
                            return;
                        case 3:
                            this.attackMode = 2;
                            return;
                        case 4:
                            this.attackMode = 5;
                            return;
                        case 5:
                            this.attackMode = 6;
                            return;
                        case 6:
                            this.attackMode = 7;
                            return;
                        case 7:
                            this.attackMode = 8;
                            return;
                        default:
                            return;
                    }
                }
            }
            // Zone 1, or rightTimer active alone: a mode-18 strike when close; otherwise a walk in
            // modes 1 to 8 toward the player's sector, held by rightTimer.
            if (distance <= 16 && distanceY <= 4) {
                this.rightTimer = -1;
                this.leftTimer = -1;
                this.upTimer = -1;
                this.downTimer = -1;
                this.retreatTimer = -1;
                this.dodgeTimer = -1;
                if (this.diagTimer < 0) {
                    this.diagTimer = 1;
                } else if (this.diagTimer >= 0) {
                    this.diagTimer--;
                }
                RandomUtil.chance(50);
                this.attackMode = 18;
                this.tacticRoll = RandomUtil.nextInt(3);
                return;
            }
            this.leftTimer = -1;
            this.upTimer = -1;
            this.downTimer = -1;
            this.diagTimer = -1;
            this.dodgeTimer = -1;
            this.retreatTimer = -1;
            if (this.rightTimer < 0) {
                this.rightTimer = 15;
            } else if (this.rightTimer >= 0) {
                this.rightTimer--;
            }
            switch (this.directionIndex(Game.player.attributes[8], Game.player.attributes[9])) {
                case 0:
                    this.attackMode = 3;
                    return;
                case 1:
                    this.attackMode = 4;
                    return;
                case 2:
                    this.attackMode = 1;
                    return;
                case 3:
                    this.attackMode = 2;
                    return;
                case 4:
                    this.attackMode = 5;
                    return;
                case 5:
                    this.attackMode = 6;
                    return;
                case 6:
                    this.attackMode = 7;
                    return;
                case 7:
                    this.attackMode = 8;
                    return;
                default:
                    return;
            }
        }
        // quái nằm ngoài vùng màn hình
        this.leftTimer = -1;
        this.upTimer = -1;
        this.downTimer = -1;
        this.diagTimer = -1;
        this.dodgeTimer = -1;
        this.retreatTimer = -1;
        if (this.rightTimer < 0) {
            this.rightTimer = 15;
        } else if (this.rightTimer >= 0) {
            this.rightTimer--;
        }

        short angle = this.directionIndex(Game.player.attributes[8], Game.player.attributes[9]);
        if (!RandomUtil.chance(80, 100)) {
            if (RandomUtil.chance(80, 100)) {
                switch (angle) {
                    case 0:
                        this.attackMode = 3;
                        return;
                    case 1:
                        this.attackMode = 4;
                        return;
                    case 2:
                        this.attackMode = 1;
                        return;
                    case 3:
                        this.attackMode = 2;
                        return;
                    case 4:
                        this.attackMode = 5;
                        return;
                    case 5:
                        this.attackMode = 6;
                        return;
                    case 6:
                        this.attackMode = 7;
                        return;
                    case 7:
                        this.attackMode = 8;
                        return;
                    default:
                        return;
                }
            }
            RandomUtil.chance(50);
            this.attackMode = 18;
            return;
        }
        if (Game.tileMap.isBlocked(16 + attributes[8], attributes[9])
                || Game.tileMap.isBlocked(-16 + attributes[8], attributes[9])) {
            this.attackMode = 2;
            return;
        }

        switch (angle) {
            case 0:
                this.attackMode = 11;
                return;
            case 1:
                this.attackMode = 12;
                return;
            case 2:
                this.attackMode = 9;
                return;
            case 3:
                this.attackMode = 10;
                return;
            case 4:
                this.attackMode = 13;
                return;
            case 5:
                this.attackMode = 14;
                return;
            case 6:
                this.attackMode = 15;
                return;
            case 7:
                this.attackMode = 16;
                return;
            default:
                break;
        }
    }

    /**
     * Handler for state 1, mirroring decideAction. A target behind the enemy returns it to idle,
     * modes 1 to 8 keep walking with a turn when needed, and the other modes hand over to states
     * 2, 7, 3 to 5 or 8.
     */
    @Override
    public final void onStart() {
        if (this.inRange) {
            setState((short) 0);
            return;
        }
        switch (this.attackMode) {
            case 0:
                setState((short) 0);
                return;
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
                return;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                setState((short) 2);
                return;
            case 17:
                setState((short) 7);
                return;
            case 18:
                setState((short) (3 + this.tacticRoll));
                return;
            case 19:
                setState((short) 8);
                return;
            default:
                return;
        }
    }

    /** tải đường bay của quái. */
    public final void loadAnimation() {
        // waypoints gets a row per entry of FlyerData.spriteFrames[attributes[21]], laid out: path
        // index, repeat count, repeats done, current step and frame. The step starts at 1, so a
        // path's first pair is never applied. An attributes[21] of -1 means no path; the enemy goes
        // straight to AI mode and state motion[38].
        if (this.attributes[21] != -1) {
            this.waypoints = new short[FlyerData.spriteFrames[this.attributes[21]].length][5];
            for (int i = 0; i < this.waypoints.length; i++) {
                for (int j = 0; j < this.waypoints[0].length; j++) {
                    this.waypoints[i][0] = FlyerData.spriteFrames[this.attributes[21]][i][0];
                    this.waypoints[i][1] = FlyerData.spriteFrames[this.attributes[21]][i][1];
                    this.waypoints[i][2] = 0;
                    this.waypoints[i][3] = 1;
                    this.waypoints[i][4] = FlyerData.spriteFrames[this.attributes[21]][i][2];
                }
            }
            // Shows row 0's frame and enters flight mode without calling setState.
            setFrame(this.waypoints[0][4]);
            this.motion[37] = 0;
            return;
        }
        this.motion[37] = 1;
        setState(this.motion[38]);
    }

    public final void tryAttackPlayer() {
        // effectMode ends as 2, 5 or 6. Effect case 3 passes it to the spawn call while it is still 5,
        // and a final value of 6 makes the player hold its last frame.
        int effectMode = 5;
        // Strikes only on a completed frame whose event applyEvent accepts. playerHit is cleared
        // first, so a strike that misses the player's box leaves frame stepping on.
        if ((this.isFrameDone()) && (applyEvent())) {
            this.playerHit = false;
            if ((Game.player != null)
                    && (Game.player.isFinished())
                    && (isNear(Game.player))
                    && (RandomUtil.rectsOverlap(getHitBox(),
                    Game.player.getCollisionBox()))) {
                // The hit chance is motion[7] minus the player's motion[39]: 80 against 25
                // rolls chance(55), and a negative difference always misses. A miss shows
                // popup 14 and returns at once, so the screen effect, playerHit and the other
                // entities are all skipped.
                if (Game.player.canFightWith(this)) {
                    int C = this.motion[7] - Game.player.motion[39];
                    if ((C < 0)
                            || (!RandomUtil.chance(C))) {
                        Game.popups.addElement(new DamagePopup(14, -1, Game.player.attributes[8], Game.player.attributes[9]));
                        return;
                    }
                    // Turns the player toward the enemy and gives it the heading opposite to
                    // attributes[16].
                    Game.player.direction = isGreater(Game.player.attributes[8], attributes[8]);
                    BattleHero player = Game.player;
                    player.heading = (short) (attributes[16] == 0 ? 1 : 0);
                    EffectSprite effect = EffectSprite.slots[8];
                    // With chance motion[51], motion[43] picks an extra effect. Slot 8 is
                    // shared, so when it already holds an effect with a nonzero offset no new one
                    // is spawned, but effectMode is still set.
                    if ((this.motion[51] != 0)
                            && (RandomUtil.chance(this.motion[51]))) {
                        int x = Game.player.attributes[8] - Game.cameraX;
                        int y = Game.player.attributes[9] - Game.cameraY;
                        // thêm hiệu ứng cho đòn đánh.
                        switch (this.motion[43]) {
                            case 0:
                                if (effect != null && !effect.isOffsetZero()) {
                                    effectMode = 2;
                                    break;
                                }
                                EffectSprite.setSlotEffect((byte) 8,
                                        Game.effectSheet, (short) 43, x, y, Game.player,
                                        (byte) 15);
                                effectMode = 2;
                                break;
                            case 1:
                                if (effect != null && !effect.isOffsetZero()) {
                                    effectMode = 2;
                                    break;
                                }
                                EffectSprite.setSlotEffect((byte) 8,
                                        Game.effectSheet, (short) 44, x, y, Game.player,
                                        (byte) 15);
                                effectMode = 2;
                                break;
                            case 2: {
                                int effectY = y + 5;
                                if (effect != null && !effect.isOffsetZero()) {
                                    effectMode = 6;
                                    break;
                                }
                                EffectSprite.setFixedSlotEffect(Game.effectSheet, (short) 45,
                                        x, effectY, (byte) 4, (byte) 6);
                                effectMode = 6;
                                break;
                            }
                            case 3: {
                                int effectY = y - 70;
                                if (effect != null && !effect.isOffsetZero()) {
                                    break;
                                }
                                EffectSprite.setFixedSlotEffect(Game.effectSheet, (short) 48,
                                        x, effectY, (byte) 10, (byte) effectMode);
                                break;
                            }
                            default:
                                effectMode = 2;
                                break;
                        }
                    } else {
                        effectMode = 2;
                    }
                    // The reaction depends on the strike frame's tick count: 0 to 3 give player
                    // states 25 to 28, and longer frames give 28. It is skipped while slot 8 holds
                    // an effect with a nonzero offset.
                    if (effect == null
                            || effect.isOffsetZero()) {
                        if (getFrameTicks() <= 3) {
                            Game.player.setState((short) (25 + getFrameTicks()));
                        } else {
                            Game.player.setState((short) 28);
                        }
                    }

                    // Damage equal to motion[6] is applied after the reaction state is set.
                    Game.player.canPass(this, this.motion[6]);
                    if (effectMode == 6) {
                        Game.player.setLastFrame();
                    }
                }
                // A strike frame whose tile entry exceeds 1 also calls Game.vibrate(1, 400).
                if (Game.spriteSheets[this.attributes[6]].getGroup(attributes[7],
                        frameOffset[0]) > 1) {
                    Game.vibrate(1, 400);
                }
                this.playerHit = true;
            }
            // Every active entity near the enemy that overlaps its hitbox and passes isFinished is
            // hit with 0 damage, whether or not the player was struck.
            for (int i = 0; i < Game.entityCount; i++) {
                Sprite2 ent = Game.entities[Game.entityIndex[i]];
                if ((ent != null)
                        && (isNear(ent))
                        && (ent.isFinished())
                        && (RandomUtil.rectsOverlap(getHitBox(),
                        ent.getCollisionBox()))) {
                    ent.canPass(this, 0);
                }
            }
        }
    }

    @Override
    public final void updateMove() {
        // State 100 handler, which steps toward (targetX, targetY) horizontally first. It faces 1
        // while x is below the target and 0 while x is above it; once x matches, it faces 3 or 2
        // to close the gap in y. Example: at (100, 50) aiming for (120, 40) it faces 1, and at
        // (120, 50) it faces 2. A moveBy that returns false counts as one failed step.
        int facing = 1;
        if (this.attributes[8] >= this.targetX) {
            if (this.attributes[8] > this.targetX) {
                facing = 0;
            } else if (this.attributes[9] < this.targetY) {
                facing = 3;
            } else if (this.attributes[9] > this.targetY) {
                facing = 2;
            }
        }
        if (facing != this.attributes[15]) {
            this.setDirection((short) facing);
            this.heading = this.isMovingState((short) facing);
            this.syncHeading();
        }
        if (!this.moveBy(this.attributes[15], 0, 0)) {
            this.stepCount += 1;
        }
        // When posX or posY passes the target on the current axis, attributes[8] or [9] snaps onto
        // the target.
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
                break;
            default:
                break;
        }
        // The walk ends after 4 failed steps or on arrival. The enemy goes idle, its facing is
        // restored from restState, and one pending count is released when flag 2048 was set.
        if ((this.stepCount >= 4) || ((this.attributes[8] == this.targetX)
                && (this.attributes[9] == this.targetY))) {
            this.setState((short) 0);
            this.setDirection(this.restState);
            this.heading = this.isMovingState(this.restState);
            this.syncHeading();
            if (this.hasFlag(2048)) {
                clearFlags(2048);
                this.actionCount = (byte) (-1 + this.actionCount);
            }
        }
    }
}
