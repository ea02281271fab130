/*
 * Builds and runs short-lived attack units that fly along a set path and deal damage when they
 * overlap a target. spawnGroup turns a table of frame rows into one unit per row, placing it
 * relative to a source sprite, mirroring it for that sprite's facing, and loading velocity,
 * acceleration and flag data into the motion array. Each draw call checks range, moves the unit
 * through onStart, and then resolves hits in onExit. Hero-owned units damage every overlapping
 * enemy and add to the hero's comboMeter per hit. Units owned by an Enemy3 or MonsterBrain test only against the hero.
 * State 8 is the spent state, and resetState retires the unit.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The motion slots used here are: 21 and 22 for velocity, 23 and 24 for acceleration, 26 for the
 * group id, 27 for the end frame, 28 for flag bits, and 30 for flat bonus damage.
 */
public final class CombatUnit extends Sprite2 {
    /**
     * The sprite this unit acts for. It decides which side the unit hits. It stays null when
     * spawned without a source.
     */
    private Sprite2 owner;
    /**
     * Spawn position as captured in updateAi. draw retires the unit once it strays too far from
     * this point.
     */
    private int anchorX = 0;
    private int anchorY = 0;

    /**
     * Tests the bits stored in motion[28] from frame[11]. Bit 1 ignores tiles, bit 2 keeps flying
     * after a hit, and bit 16 makes the unit check terrain.
     */
    private boolean hasUnitFlag(int bits) {
        if ((bits & this.motion[28]) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Spawns one unit per frame row for every group listed under hitBoxIndex. If Game.spawnUnit
     * returns null, the method returns at once and abandons all rows not yet spawned, including
     * those in later groups.
     */
    public static void spawnGroup(short hitBoxIndex, Sprite2 source) {
        short[][] group = FlyerData.hitBoxes[hitBoxIndex];
        for (int i = 0; i < group.length; i++) {
            // The first column of each hit-box row is an index into FlyerData.spriteFrames.
            short groupId = group[i][0];
            short[][] frames = FlyerData.spriteFrames[groupId];
            for (byte j = 0; j < frames.length; j++) {
                short[] frame = frames[j];
                // spawnData[8] and [9] are the world position: the frame offset plus the source's
                // position, or the bare offset when source is null. The & 65535 keeps the sum
                // within 16 bits before the short cast.
                short[] spawnData = new short[17];
                spawnData[0] = 13;
                spawnData[5] = -1;
                spawnData[6] = frame[1];
                spawnData[7] = frame[2];
                spawnData[8] = (short) ((frame[9] + (source == null ? 0 : source.attributes[8])) & 65535);
                spawnData[9] = (short) ((frame[10] + (source == null ? 0 : source.attributes[9])) & 65535);
                spawnData[2] = (short) (source == null ? 0 : source.attributes[2]);
                spawnData[4] = 100;
                Sprite2 spawnUnit = Game.spawnUnit(spawnData, true);
                // A null result is treated as having no room for more units, so spawning stops
                // entirely instead of skipping this row.
                if (spawnUnit == null) {
                    return;
                }
                // updateAi replaces motion with a fresh 31-slot array. It must run before any
                // motion writes below, or they would be lost.
                spawnUnit.updateAi();
                spawnUnit.setFlags(16);
                spawnUnit.setFlags(8);
                // velocity from speed and angle in degrees, mapped to 256 steps
                spawnUnit.motion[21] = (short) RandomUtil.cosScaled(frame[5], ((frame[4] << 8) / 360));
                spawnUnit.motion[22] = (short) RandomUtil.sinScaled(frame[5], ((frame[4] << 8) / 360));
                // The result is negated so that positive angles move the unit up the screen, where
                // y grows downward.
                spawnUnit.motion[22] = (short) (-spawnUnit.motion[22]);
                spawnUnit.motion[23] = frame[7];
                spawnUnit.motion[24] = frame[8];
                if (source != null) {
                    // An Indicator source is swapped for the hero. The facing check, motion[25]
                    // and owner all then use the hero.
                    if (source instanceof Indicator) {
                        source = Game.player;
                    }
                    short facing = source.attributes[15];
                    // With facing 0 the unit is mirrored. Horizontal velocity and acceleration
                    // flip, and x becomes source x minus frame[9] instead of plus. updateAi has
                    // already stored the unmirrored anchor.
                    if (facing == 0) {
                        spawnUnit.motion[21] = (short) (-spawnUnit.motion[21]);
                        spawnUnit.motion[23] = (short) (-spawnUnit.motion[23]);
                        spawnUnit.attributes[8] = (short) ((-frame[9]) + source.attributes[8]);
                        spawnUnit.attributes[16] = 0;
                    } else if (facing == 1) {
                        spawnUnit.attributes[16] = 1;
                    }
                    spawnUnit.motion[25] = source.attributes[1];
                }
                // These slots feed later behaviour. The group id is saved, frame[6] is the end
                // frame shown in state 8 (-1 means retire at once), frame[11] holds the flag bits,
                // and frame[3] is bonus damage added to the hero's attack.
                spawnUnit.motion[26] = groupId;
                spawnUnit.motion[27] = frame[6];
                spawnUnit.motion[28] = frame[11];
                spawnUnit.motion[29] = frame[12];
                spawnUnit.motion[30] = frame[3];
                ((CombatUnit) spawnUnit).owner = source;
            }
        }
    }

    /**
     * Retires the unit by clearing flags 16 and 8, the two set at spawn, and setting flag 8192.
     */
    private void resetState() {
        clearFlags(16);
        clearFlags(8);
        setFlags(8192);
    }

    @Override
    public final void onCustomTick() {
        // Only acts on the first frame of the current animation. A spent unit therefore finishes
        // its last frame before it is retired.
        if (isAtFrameStart()) {
            resetState();
        }
    }

    @Override
    public final void onStateChanged() {
        // State 8 plays the end frame when one is set. Every other state shows the animation index
        // kept in attributes[7].
        switch (this.attributes[3]) {
            case 8:
                if (this.motion[27] != -1) {
                    super.setFrame(this.motion[27]);
                    return;
                } else {
                    resetState();
                    return;
                }
            default:
                super.setFrame(this.attributes[7]);
                return;
        }
    }

    @Override
    public final void updateAi() {
        // Resets all motion data. spawnGroup then fills slots 21 to 30, and any slot it does not
        // write reads as 0.
        this.motion = new short[31];
        this.anchorX = this.attributes[8];
        this.anchorY = this.attributes[9];
    }

    @Override
    public final void draw(Graphics graphics, int screenX, int screenY) {
        short x = this.attributes[8];
        short y = this.attributes[9];
        // A unit that drifts more than 320 horizontally or 240 vertically from its spawn point is
        // retired. For example, anchorX 100 and x 425 gives a distance of 325.
        if (Math.abs(this.anchorX - x) > 320 || Math.abs(this.anchorY - y) > 240) {
            resetState();
        } else if (hasUnitFlag(16) || this.attributes[3] == 8) {
            switch (this.attributes[3]) {
                case 8:
                    onCustomTick();
                    break;
                default:
                    // Unless bit 1 is set, landing on a tile that is not free triggers the retire
                    // check. The unit still moves and tests for hits in this frame.
                    if (!hasUnitFlag(1) && !RandomUtil.isFreeAt(this.attributes[8], this.attributes[9], Game.tileMap)) {
                        onCustomTick();
                    }
                    onStart();
                    onExit();
                    break;
            }
        } else {
            onStart();
            onExit();
            // Units without bit 16 become spent once their animation wraps back to its first
            // frame.
            if (isAtFrameStart()) {
                setState((short) 8);
            }
        }
        // The sprite is drawn on every path, including after a reset in this same call.
        super.draw(graphics, screenX, screenY);
    }

    @Override
    public final boolean processState() {
        // These three overrides give fixed answers. isFinished returning false means the hit loop
        // below, which requires isFinished on targets, never picks another CombatUnit.
        return true;
    }

    @Override
    public final byte[][] getFrameData() {
        return null;
    }

    @Override
    public final boolean isFinished() {
        return false;
    }

    @Override
    public final void onExit() {
        // Hits are resolved only on frames where isFrameDone and applyEvent both succeed.
        // Otherwise the unit just keeps flying.
        if (isFrameDone() && applyEvent()) {
            // Owners that are neither enemy type only cause hits when they are a BattleHero. Any
            // other owner, including null, hits nothing.
            if (!(this.owner instanceof Enemy3) && !(this.owner instanceof MonsterBrain)) {
                if (this.owner instanceof BattleHero) {
                    // hero's projectile: hit every unit in range
                    BattleHero hero = Game.player;
                    // Starts false for this call and becomes true if any target takes damage.
                    hero.hitThisTurn = false;
                    // The frame tag of the current frame. Tags above 4 also vibrate (Game.vibrate) on
                    // a hit.
                    int frameTag = Game.spriteSheets[this.attributes[6]].getPaletteIndex(this.attributes[7], this.frameOffset[0]);
                    for (int i = 0; i < Game.entityCount; i++) {
                        Sprite2 target = Game.entities[Game.entityIndex[i]];
                        if (target != null && isNear(target) && target.isBlocked() && target.isFinished() && RandomUtil.rectsOverlap(getHitBox(), target.getCollisionBox())) {
                            // Without bit 2 the unit becomes spent on contact. It still hits every
                            // other overlapping target in the rest of this loop.
                            if (!hasUnitFlag(2)) {
                                setState((short) 8);
                            }
                            // The owner is always a BattleHero here, so every MonsterBrain target
                            // is passed to attackBrain and skips the dodge and damage path.
                            if (!(this.owner instanceof MonsterBrain) && target instanceof MonsterBrain) {
                                hero.attackTarget(target, frameTag);
                            } else {
                                boolean dodged;
                                // A dodge is rolled only when needed. Targets in states 3 to 7
                                // dodge at motion[13]/3 percent, others at the full motion[13].
                                // For example, 30 gives 10% and 30% respectively.
                                if ((target.attributes[3] != 3 && target.attributes[3] != 4 && target.attributes[3] != 5 && target.attributes[3] != 6 && target.attributes[3] != 7
                                        || !RandomUtil.chance(target.motion[13] / 3, 100)) && (target.attributes[3] == 3 || target.attributes[3] == 4 || target.attributes[3] == 5
                                        || target.attributes[3] == 6 || target.attributes[3] == 7 || !RandomUtil.chance(target.motion[13], 100))) {
                                    dodged = false;
                                } else {
                                    Enemy3 enemy;
                                    // An Enemy3 whose y differs from its groundY cannot dodge and
                                    // takes base damage here.
                                    if (target instanceof Enemy3 && (enemy = (Enemy3) target).attributes[9] != enemy.groundY) {
                                        // airborne enemies cannot dodge
                                        target.canPass(this, hero.motion[6] + this.motion[30]);
                                        if (frameTag > 4) {
                                            Game.vibrate(5, 400);
                                        }
                                        hero.hitThisTurn = true;
                                        // dodged stays false, so the full hit path below also runs
                                        // for this target.
                                        dodged = false;
                                    } else {
                                        dodged = true;
                                    }
                                    if (dodged) {
                                        target.setState((short) 9);
                                        EffectSprite.addPoolEffect(Game.effectSheet, (short) 54, target.attributes[8], -40 + target.attributes[9]);
                                    }
                                }
                                if (!dodged) {
                                    // The target turns to face this unit based on their x
                                    // positions.
                                    target.direction = isGreater(target.attributes[8], this.attributes[8]);
                                    if (!(target instanceof BattleScene) && !(target instanceof Spawner)) {
                                        // Targets in states 3 to 7 show one of effects 37 to 39 at
                                        // fixed screen point 160,120.
                                        if (target.attributes[3] == 3 || target.attributes[3] == 4 || target.attributes[3] == 5 || target.attributes[3] == 6 || target.attributes[3] == 7) {
                                            EffectSprite.addPoolEffect(Game.effectSheet, (short) (37 + RandomUtil.nextInt(3)), 160, 120);
                                        }
                                        // A target in state 12 maps the frame ticks to a hurt
                                        // state: 0 or 4 gives 13, 1 gives 11, 2 gives 15, and
                                        // anything else gives 0. Other targets use state 10 plus
                                        // the ticks.
                                        if (target.attributes[3] == 12) {
                                            short hitState;
                                            switch (getFrameTicks()) {
                                                case 0:
                                                case 4:
                                                    hitState = 13;
                                                    break;
                                                case 1:
                                                    hitState = 11;
                                                    break;
                                                case 2:
                                                    hitState = 15;
                                                    break;
                                                default:
                                                    hitState = 0;
                                                    break;
                                            }
                                            target.setState(hitState);
                                        } else {
                                            target.setState((short) (10 + getFrameTicks()));
                                        }
                                    }
                                    // Damage is a random share of attack plus attack plus bonus.
                                    // With attack 200, bonus 20 and a roll of 5, this gives
                                    // 5*200/100 + 220 = 230.
                                    int damage = RandomUtil.nextInt(10) * hero.motion[6] / 100 + (hero.motion[6] + this.motion[30]);
                                    // The crit chance is the hero's motion[8].
                                    short critChance = hero.motion[8];
                                    BattleHero.popupX = target.attributes[8];
                                    BattleHero.popupY = target.attributes[9];
                                    // A crit doubles damage and highlights an Enemy3. Otherwise
                                    // one of hit effects 31 to 36 is spawned and the highlight is
                                    // cleared.
                                    if (RandomUtil.chance(critChance)) {
                                        damage <<= 1;
                                        BattleHero.criticalHit = true;
                                        if (target instanceof Enemy3) {
                                            ((Enemy3) target).highlighted = true;
                                        }
                                    } else {
                                        BattleHero.criticalHit = false;
                                        EffectSprite.addPoolEffect(Game.effectSheet, (short) (31 + RandomUtil.nextInt(6)), BattleHero.popupX, BattleHero.popupY);
                                        if (target instanceof Enemy3) {
                                            ((Enemy3) target).highlighted = false;
                                        }
                                    }
                                    // The combo meter raises damage in steps of comboMeter/50. At 200 or more it
                                    // adds 150%, at 150 adds 100%, at 100 adds 50%, at 50 adds
                                    // 20%, and at 20 adds 5%. For example, a comboMeter of 5000 gives level
                                    // 100, so 230 becomes 345.
                                    damage += damage * BattleHero.comboBonus(hero.comboMeter) / 100;
                                    // While the hero is in states 11 to 22, the matching skill
                                    // (index state minus 11) adds levelData[1] plus levelData[2]
                                    // percent of attack.
                                    if (hero.attributes[3] >= 11 && hero.attributes[3] <= 22) {
                                        short[] levelData = hero.skills[-11 + hero.attributes[3]].computeStats(hero.skills[-11 + hero.attributes[3]].level, true);
                                        damage = damage + levelData[1] + hero.motion[6] * levelData[2] / 100;
                                    }
                                    // The final damage is applied through canPass, with this unit
                                    // as the source.
                                    target.canPass(this, damage);
                                    if (frameTag > 4) {
                                        Game.vibrate(5, 400);
                                    }
                                    hero.hitThisTurn = true;
                                    // Each hit adds 50 to comboMeter, plus 2 or 3 more while a partner
                                    // exists whose motion[14] is not 3. The extra depends on
                                    // whether the partner's motion[0] is below 6.
                                    hero.comboMeter = 50 + hero.comboMeter;
                                    if (Game.player.partner != null && Game.player.partner.motion[14] != 3) {
                                        if (Game.player.partner.motion[0] < 6) {
                                            hero.comboMeter = 2 + hero.comboMeter;
                                        } else {
                                            hero.comboMeter = 3 + hero.comboMeter;
                                        }
                                    }
                                    hero.frameTimer = 0;
                                }
                                // Called after every non-brain target in range, whether or not it
                                // dodged.
                                hero.attackAllInRange();
                            }
                        }
                    }
                }
            } else if (Game.player != null && Game.player.isFinished() && isNear(Game.player) && RandomUtil.rectsOverlap(getHitBox(), Game.player.getCollisionBox())) {
                // Enemy-side hit. A MonsterBrain owner hands the attack to its own attackPlayer.
                // Other owners must pass canFightWith.
                if (this.owner instanceof MonsterBrain) {
                    ((MonsterBrain) this.owner).attackPlayer(true);
                } else if (Game.player.canFightWith(this.owner)) {
                    // Hit chance is the owner's accuracy minus the hero's evasion. For example, 60
                    // minus 20 gives 40. A negative value or a failed roll shows a miss popup and
                    // returns with no damage.
                    int hitChance = this.owner.motion[7] - Game.player.motion[39];
                    if (hitChance < 0 || !RandomUtil.chance(hitChance)) {
                        Game.popups.addElement(new DamagePopup(14, -1, Game.player.attributes[8], Game.player.attributes[9]));
                        return;
                    }
                    Game.player.direction = isGreater(Game.player.attributes[8], this.owner.attributes[8]);
                    // The hero's heading is set to the opposite of the owner's attributes[16].
                    Game.player.heading = (short) (this.owner.attributes[16] == 0 ? 1 : 0);
                    // Slot 8 is read before any effect is spawned. Its free state here, meaning
                    // null or zero offset, also decides the hurt state further down.
                    EffectSprite slot = EffectSprite.slots[8];
                    int bonusDamage = 0;
                    int effectType;
                    // With chance owner.motion[51], owner.motion[43] picks an extra effect. Types
                    // 0 and 1 add damage, 2 sets type 6, and 3 sets type 5.
                    if (this.owner.motion[51] != 0 && RandomUtil.chance(this.owner.motion[51])) {
                        int screenX = Game.player.attributes[8] - Game.cameraX;
                        int screenY = Game.player.attributes[9] - Game.cameraY;
                        switch (this.owner.motion[43]) {
                            case 0:
                                // Bonus damage is 2% of the hero's motion[2]. For example, 500
                                // gives 10.
                                bonusDamage = (Game.player.motion[2] << 1) / 100;
                                if (slot == null || slot.isOffsetZero()) {
                                    EffectSprite.setSlotEffect((byte) 8, Game.effectSheet, (short) 43, screenX, screenY, Game.player, (byte) 15);
                                }
                                effectType = 2;
                                break;
                            case 1:
                                bonusDamage = (Game.player.motion[2] << 1) / 100;
                                if (slot == null || slot.isOffsetZero()) {
                                    EffectSprite.setSlotEffect((byte) 8, Game.effectSheet, (short) 44, screenX, screenY, Game.player, (byte) 15);
                                }
                                effectType = 2;
                                break;
                            case 2:
                                if (slot == null || slot.isOffsetZero()) {
                                    EffectSprite.setFixedSlotEffect(Game.effectSheet, (short) 45, screenX, screenY + 5, (byte) 4, (byte) 6);
                                }
                                effectType = 6;
                                break;
                            case 3:
                                if (slot == null || slot.isOffsetZero()) {
                                    EffectSprite.setFixedSlotEffect(Game.effectSheet, (short) 48, screenX, screenY - 70, (byte) 10, (byte) 5);
                                }
                                effectType = 5;
                                break;
                            default:
                                effectType = 2;
                                break;
                        }
                    } else {
                        effectType = 2;
                    }
                    // The hurt state is 25 plus the owner's frame ticks, capped at 28. It is set
                    // only while slot 8 was free.
                    if (slot == null || slot.isOffsetZero()) {
                        if (this.owner.getFrameTicks() <= 3) {
                            Game.player.setState((short) (25 + this.owner.getFrameTicks()));
                        } else {
                            Game.player.setState((short) 28);
                        }
                    }
                    // The hero takes the owner's attack in motion[6] plus any bonus.
                    Game.player.canPass(this, bonusDamage + this.owner.motion[6]);
                    // Effect type 6 also moves the hero to its last frame.
                    if (effectType == 6) {
                        Game.player.setLastFrame();
                    }
                }
            }
        }
    }

    @Override
    public final void onStart() {
        // Position advances by velocity before velocity takes on acceleration. For example, x 10,
        // velocity 4 and acceleration -1 give x 14 and then velocity 3.
        this.attributes[8] = (short) (this.attributes[8] + this.motion[21]);
        this.attributes[9] = (short) (this.attributes[9] + this.motion[22]);
        this.motion[21] = (short) (this.motion[21] + this.motion[23]);
        this.motion[22] = (short) (this.motion[22] + this.motion[24]);
    }
}
