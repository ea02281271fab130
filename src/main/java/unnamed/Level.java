/*
 * Runs one level as an invisible sprite that holds up to 127 spawn IDs, each resolved through
 * Game.findEntity whenever it is used. updateAi copies the level's attributes into the motion
 * array, turning seconds into frame ticks. startRound loads the timers, starts a phase and arms
 * the entries that are armed at once. processState then runs once per tick: it arms the other
 * entries by their trigger rule and chooses an end action, cleared or one of two timers. It then
 * runs a finish countdown, or restarts the game in stage mode. The static stageCounter links
 * rounds, and draw only shows the pending dialog.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Level extends Sprite2 {
    /**
     * Spawn IDs (attributes[1]) of the entities this level controls; entryCount is the number of
     * filled slots, never more than 127.
     */
    private short[] entryIds = new short[127];
    private short entryCount;
    public byte actionType;
    /**
     * Upper limit on stageCounter for arming trigger-type-0 entries in triggerEntries; updateAi
     * raises it to 10 when attributes[34] is 1.
     */
    private byte maxStage = 3;
    /**
     * Static, so every Level shares it: startRound resets it to 0, and each stage-mode clear in
     * processState adds one.
     */
    static int stageCounter;

    @Override
    public final void onStateChanged() {
    }

    @Override
    public final void draw(Graphics g, int x, int y) {
        // The level has no image of its own, so x and y are ignored and only the open dialog is
        // drawn.
        if (Game.messageVisible) {
            HudRenderer.drawDialog(g, Game.message);
        }
    }

    @Override
    public final void updateAi() {
        if (this.attributes[34] == 1) {
            this.maxStage = 10;
        } else if (this.attributes[34] == 1) {
            this.maxStage = 3;
        }
        // Replaces motion entirely, which also wipes the runtime counters in slots 20 to 23;
        // startRound and processState read these slots, so this must run before them.
        this.motion = new short[42];
        this.motion[14] = this.attributes[15];
        this.motion[15] = this.attributes[16];
        this.motion[16] = this.attributes[17];
        // Converts seconds to frame ticks: with frameDelay 50, a stored 30 becomes 30000 / 50 =
        // 600. The short cast wraps any result above 32767.
        this.motion[17] = (short) ((this.attributes[18] * 1000) / Game.frameDelay);
        this.motion[18] = (short) ((this.attributes[19] * 1000) / Game.frameDelay);
        this.motion[19] = this.attributes[20];
        this.motion[22] = (short) ((this.attributes[21] * 1000) / Game.frameDelay);
        this.motion[38] = this.attributes[37];
        this.motion[39] = this.attributes[39];
        this.motion[40] = this.attributes[40];
        this.motion[41] = this.attributes[38];
        // Copies attributes 22 to 33 unchanged into motion 24 to 35.
        for (int i = 0; i < 12; i++) {
            this.motion[i + 24] = this.attributes[i + 22];
        }
        // Treats motion[39] as minutes, 60 * 1000 ms each: 2 gives 120000 / frameDelay ticks.
        // Zero or less turns the time limit off below.
        Game.timeLimit = (60 * (1000 * this.motion[39])) / Game.frameDelay;
        if (this.motion[39] > 0) {
            Game.unlimitedTime = false;
        } else {
            Game.unlimitedTime = true;
        }
    }

    public final void addEntity(Sprite2 entity) {
        short spawnId = entity.attributes[1];
        // Entities past the 127th are dropped without notice.
        if (this.entryCount < 127) {
            this.entryIds[this.entryCount++] = spawnId;
        }
    }

    /**
     * Arms each live entry through setStatusFlags once the rule chosen by its attributes[17]
     * holds. Entries flagged 8192, 8 or 16 are skipped, and when ignoreCondition is true only type
     * 1 entries are examined.
     */
    public final void triggerEntries(boolean ignoreCondition) {
        for (int i = 0; i < this.entryCount; i++) {
            Sprite2 entity = Game.findEntity(this.entryIds[i]);
            if (entity != null && !entity.hasFlag(8192) && !entity.hasFlag(8) && !entity.hasFlag(16)) {
                if (!ignoreCondition || entity.attributes[17] == 1) {
                    switch (entity.attributes[17]) {
                        case 0:
                            // Type 0 arms only in stage mode and only while stageCounter is below
                            // maxStage.
                            if (this.attributes[34] == 1 && stageCounter < this.maxStage) {
                                entity.setStatusFlags();
                                break;
                            }
                            break;
                        case 1:
                            // Type 1 arms once the entity's bounds overlap Game.viewBounds.
                            if (RandomUtil.rectsOverlap(Game.viewBounds, entity.getBounds())) {
                                entity.setStatusFlags();
                                break;
                            }
                            break;
                        case 2:
                            // Type 2 waits until the entity whose spawn ID is in attributes[19]
                            // carries flag 8192.
                            Sprite2 targetEntity = Game.findEntity(entity.attributes[19]);
                            if (targetEntity != null && targetEntity.hasFlag(8192)) {
                                entity.setStatusFlags();
                            }
                            break;
                        case 3:
                            // Type 3 is a delay measured on the level's own pauseTimer:
                            // attributes[18] = 7 arms at tick 7000 / 70 = 100.
                            if (this.pauseTimer >= (entity.attributes[18] * 1000) / 70) {
                                entity.setStatusFlags();
                                break;
                            }
                            break;
                        case 4:
                            Sprite2 targetEntity2 = Game.findEntity(entity.attributes[19]);
                            // Type 4 arms when the target's motion[2] falls below attributes[18];
                            // a missing target never arms it.
                            if (targetEntity2 != null && targetEntity2.motion[2] < entity.attributes[18]) {
                                entity.setStatusFlags();
                                break;
                            }
                            break;
                    }
                }
            }
        }
    }

    @Override
    public final boolean processState() {
        // Idle until the level is armed (flag 8); it returns true only on the tick the finish
        // countdown ends.
        if (!hasFlag(8)) {
            return false;
        }
        this.pauseTimer = (short) (this.pauseTimer + 1);
        BattleHero player = Game.players[0];
        // Every active tick also counts on the first hero.
        player.activeTicks = 1 + player.activeTicks;
        if (checkCollision()) {
            return false;
        }
        triggerEntries(false);
        // motion[23] is the finish countdown, and no new action is chosen while it runs. At 0, if
        // motion[16] is 1, live Enemy3 entries are sent to state 19; the level then marks itself
        // 8192 and reports true.
        if (this.motion[23] > 0) {
            this.motion[23] = (short) (this.motion[23] - 1);
            if (this.motion[23] == 0) {
                if (this.motion[16] == 1) {
                    for (int i = 0; i < this.entryCount; i++) {
                        Sprite2 entity = Game.findEntity(this.entryIds[i]);
                        if (entity != null && !entity.hasFlag(8192) && (entity instanceof Enemy3)) {
                            entity.setState((short) 19);
                        }
                    }
                }
                clearStatusFlags();
                setFlags(8192);
                return true;
            }
            return false;
        }
        // motion[20] and motion[21] count down from motion[17] and motion[18], the values
        // startRound loads; a timer that reaches 0 makes action 1 or 2 eligible.
        if (this.motion[20] > 0) {
            this.motion[20] = (short) (this.motion[20] - 1);
        }
        if (this.motion[21] > 0) {
            this.motion[21] = (short) (this.motion[21] - 1);
        }
        this.actionType = (byte) -1;
        // True when no live entry still carries flag 512
        boolean allDead = false;
        // With no entries, allDead stays false, so the level can never be cleared by this check.
        if (this.entryCount != 0) {
            allDead = true;
            for (int i = 0; i < this.entryCount; i++) {
                Sprite2 entity = Game.findEntity(this.entryIds[i]);
                if (entity != null && !entity.hasFlag(8192) && entity.hasFlag(512)) {
                    allDead = false;
                    break;
                }
            }
        }
        // Priority is cleared (0), then timer one (1), then timer two (2). Example: motion[17] =
        // 600 yields action 1 on the 600th active tick after startRound.
        if (allDead) {
            this.actionType = (byte) 0;
        } else if (this.motion[17] > 0 && this.motion[20] == 0) {
            this.actionType = (byte) 1;
        } else if (this.motion[18] > 0 && this.motion[21] == 0) {
            this.actionType = (byte) 2;
        }
        if (this.actionType != -1) {
            // In stage mode a clear restarts the game state and empties the scene instead of
            // finishing the level; the static stageCounter carries the stage count across.
            if (this.attributes.length > 34 && this.attributes[34] == 1 && this.actionType == 0) {
                stageCounter++;
                // The last stage passed clears the doors of this difficulty.
                if (stageCounter == this.maxStage) {
                    Achievements.checkProgress((byte) 4, 18 + Game.bookIndex);
                }
                Game.changeState(Game.restartState);
                TileMap.initScale();
                Sprite.entities.removeAllElements();
                return false;
            }
            // Starts the finish countdown; a delay of 0 or less becomes 1, so the level finishes
            // on the next tick.
            if (this.motion[22] <= 0) {
                this.motion[23] = 1;
            } else {
                this.motion[23] = this.motion[22];
            }
            setFlags(16384);
        }
        return false;
    }

    @Override
    public final boolean isFinished() {
        return false;
    }

    @Override
    public final byte[][] getFrameData() {
        return null;
    }

    /**
     * Prepares a round: resets stageCounter and pauseTimer, loads both action timers, sets the
     * camera and starts phase 15 or 14 from motion[15]. It then arms every live type 0 entry with
     * no stage limit, arms itself and becomes Game.currentLevel. updateAi must have filled motion
     * first.
     */
    public final void startRound() {
        short phaseId;
        stageCounter = 0;
        this.pauseTimer = 0;
        this.motion[20] = this.motion[17];
        this.motion[21] = this.motion[18];
        Game.setCameraBounds(getBounds());
        if (this.motion[15] == 1) {
            phaseId = 15;
        } else {
            phaseId = 14;
        }
        Game.startPhase(phaseId);
        for (int i = 0; i < this.entryCount; i++) {
            Sprite2 entity = Game.findEntity(this.entryIds[i]);
            if (entity != null && !entity.hasFlag(8192)) {
                if (entity.attributes[17] == 0) {
                    // Enemy3 entries have their animation reloaded and dying cleared before they
                    // are armed.
                    if (entity instanceof Enemy3) {
                        Enemy3 enemy = (Enemy3) entity;
                        enemy.loadAnimation();
                        enemy.dying = false;
                        enemy.clearFlags(1024);
                    }
                    entity.setStatusFlags();
                }
            }
        }
        setStatusFlags();
        Game.currentLevel = this;
        // A one-shot player reset, used up here by clearing Game.resetPlayer.
        if (Game.resetPlayer) {
            Game.player.damageTaken = 0;
            Game.player.peakCombo = 0;
            Game.player.auxValue = 0;
            Game.player.frameTimer = 49;
            Game.resetPlayer = false;
        }
    }
}
