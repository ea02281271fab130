/*
 * An enemy driven by a state number in attributes[3], with states 0 to 7 each mapped to one
 * animation frame. Each processState tick picks a pending action when the hero is near, turns it
 * into a state while idle, advances the current state at frame starts, and then moves. Hits come
 * through canPass, which lowers health and switches to state 7 at zero; state 7 then credits the
 * hero and sets flag 8192. updateAi resets the state and computes stats from per-type cubic
 * coefficients in GameData.levelCurves.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleScene extends Enemy3 {

 /**
  * Row n holds the single frame shown in state n.
  */
 private static final short[][] frameTable;
 private short[] statValues2;
 /**
  * Draws left with the health bar visible; canPass sets it to 30 and draw counts it down.
  */
 private int flashFrames;
 private boolean pending;
 private int pendingAction;
 private int waitCount;
 private int waitTarget;

 static {
 short[][] frames = {{0}, {1}, {2}, {3}, {4}, {5}, {6}, {7}};
 frameTable = frames;
 }

 public BattleScene() {
 this.flashFrames = 0;
 this.pending = false;
 this.waitCount = 0;
 this.waitTarget = 0;
        this.statValues2 = new short[12];
 }

 /**
  * The old state goes into lastState before it is overwritten; onStateChanged runs last because it
  * reads the new state to pick the frame.
  */
 private void setState(byte newState) {
 this.lastState = this.attributes[3];
 this.attributes[3] = newState;
    syncHeading();
    syncDirection();
    onStateChanged();
 }

 @Override
 public final void draw(Graphics g, int x, int y) {
 // attributes[15] is set to 1 on every draw; the variable is then reused as the flip flag, true
 // only when attributes[16] is 1.
 int variant = 1;
 this.attributes[15] = (short)variant;
 SpriteSheet sheet = this.getAnimation();
 short frameIndex = this.attributes[7];
 short offset = this.frameOffset[0];
        if(this.attributes[16] != 1) {
            variant = 0;
        }
        sheet.drawParts(g, frameIndex, offset, x, y, variant != 0, false);
        // Flag 8192 is set by onCustomTick in state 7, which hides the pending overlay from then
        // on.
        if(!this.hasFlag(8192)) {
            this.drawPending(g, x, y - 50);
        }

        if(this.flashFrames > 0) {
            --this.flashFrames;
            // Passes current health motion[2] and its maximum motion[3], both set in computeStats.
            this.drawHealthBar(g, this.motion[2], this.motion[3]);
        }
    }

 @Override
 public final boolean processState() {
        // When checkCollision is true the whole tick is skipped; the result is always false.
        if(!this.checkCollision()) {
            // chooseTactic must come before the switch, since state 0 acts on the pendingAction it
            // just set.
            this.chooseTactic();
            this.tryAttackPlayer();
            switch(this.attributes[3]) {
                case 0: {
                    this.decideAction();
                    break;
                }
                case 1: {
                    if(this.isAtFrameStart()) {
                        // State 1 branches to 2 or 3 with equal odds; states 2 to 5 return to
                        // idle.
                        if(RandomUtil.chance(50)) {
                            this.setState(((byte)2));
                        }
                        else {
                            this.setState(((byte)3));
                        }
                    }
                    break;
                }
                case 2: {
                    if(this.isAtFrameStart()) {
                        this.setState(((byte)0));
                    }
                    break;
                }
                case 3: {
                    if(this.isAtFrameStart()) {
                        this.setState(((byte)0));
                    }
                    break;
                }
                case 4: {
                    if(this.isAtFrameStart()) {
                        this.setState(((byte)0));
                    }
                    break;
                }
                case 5: {
                    if(this.isAtFrameStart()) {
                        this.setState(((byte)0));
                    }
                    break;
                }
                case 6: {
                    this.onTimeout();
                    break;
                }
                case 7: {
                    this.onCustomTick();
                    break;
                }
            }

            if(this.isFrameDone()) {
                // Two steps per tick. A layer-0 tile of 7 spawns the group numbered by the layer-1
                // tile plus 32, so a layer-1 tile of 3 spawns group 35.
                this.moveByStep();
                this.moveByStep();
                if(Game.spriteSheets[this.attributes[6]].getGroup(this.attributes[7], this.frameOffset[0]) == 7) {
                    CombatUnit.spawnGroup(((short)(Game.spriteSheets[this.attributes[6]].getPaletteIndex(this.attributes[7], this.frameOffset[0]) + 32)), this);
                }
            }

            if(this.isFrameDone()) {
                this.frameOffset[1] += this.getFrameSpan();
            }
        }

        return false;
    }

 @Override
 public final boolean canPass(Sprite2 attacker, int attack) {
        // Damage is the attack minus motion[7], never below 0; with attack 40 and motion[7] 15,
        // health drops by 25.
        int diff = Math.max(attack - this.motion[7], 0);
        this.flashFrames = 30;
        this.motion[2] -= diff;
 // show the damage number one digit glyph at a time
 String numStr = String.valueOf(Math.abs(diff));
        for(int i = 0; i < numStr.length(); ++i) {
            // Subtracting 60 and adding 12 maps '0' (48) to glyph 0 and '9' to glyph 9; digits sit
            // 15 pixels apart, 52 above the entity, in screen coordinates.
            EffectSprite.addPoolEffect(Game.effectSheet, ((short)(numStr.charAt(i) - 60 + 12)), this.attributes[8] + i * 15 - Game.cameraX, this.attributes[9] - 52 - Game.cameraY);
        }

        BattleHero.showCombo = true;
        // At zero or below, the enemy enters state 7 and the hit reports false.
        if(this.motion[2] <= 0) {
            this.setState(((byte)7));
            return false;
        }

        return true;
    }

 @Override
 public final byte[][] getFrameData() {
        return null;
    }

 @Override
 public final boolean isFinished() {
        // False only in state 7.
        if(this.attributes[3] == 7) {
            return false;
        }

        return true;
    }

 @Override
 public final void onTimeout() {
        if(this.isAtFrameStart()) {
            this.setState(((byte)0));
        }
    }

 @Override
 public final void onStateChanged() {
        // A state of 8 or above keeps the current frame.
        if(this.attributes[3] < BattleScene.frameTable.length) {
            super.setFrame(BattleScene.frameTable[this.attributes[3]][0]);
        }
    }

 @Override
 public final void onCustomTick() {
        // Runs at each frame start while in state 7: the hero's auxValue grows by one, and flags
        // 16 and 8 are cleared.
        if(this.isAtFrameStart()) {
            Game.player.auxValue += 1;
            this.setFlags(8192);
            this.clearFlags(16);
            this.clearFlags(8);
        }
    }

 @Override
 public final void chooseTactic() {
        // Reset every tick, so a chosen action lives for one tick and is acted on only if the
        // enemy is idle then.
        pendingAction = 0;
        // Box reaching 100 units from the position in attributes[8] and attributes[9] on each
        // side.
        short[] area = new short[]{((short)(this.attributes[8] - 100)), ((short)(this.attributes[9] - 100)), ((short)(this.attributes[8] + 100)), ((short)(this.attributes[9] + 100))};
        if(RandomUtil.rectsOverlap(Game.player.getCollisionBox(), area)) {
            // A random wait target is drawn once; each tick the hero is in the box counts toward
            // it, and on reaching it an action is chosen and both counters reset.
            if(this.waitTarget == 0) {
                this.waitTarget = RandomUtil.nextInt(50);
            }

            if(this.waitCount >= this.waitTarget) {
                if(RandomUtil.chance(15)) {
                    this.pendingAction = 1;
                }
                else {
                    this.pendingAction = 1 + RandomUtil.nextInt(5);
                }

                this.waitCount = 0;
                this.waitTarget = 0;
            }
            else {
                ++this.waitCount;
            }
        }
    }

 @Override
 public final void decideAction() {
        // Actions 1 to 5 become the state of the same number; 0 leaves the state unchanged.
        switch(this.pendingAction) {
            case 1: {
                this.setState(((byte)1));
                break;
            }
            case 2: {
                this.setState(((byte)2));
                break;
            }
            case 3: {
                this.setState(((byte)3));
                break;
            }
            case 4: {
                this.setState(((byte)4));
                break;
            }
            case 5: {
                this.setState(((byte)5));
                break;
            }
        }
    }

 @Override
 public final void updateAi() {
 // The type index and level must be copied into motion[14] and motion[15] before computeStats
 // reads them.
 this.attributes[3] = 0;
 this.motion = new short[52];
 this.motion[14] = this.attributes[45];
 this.motion[15] = this.attributes[46];
 this.motion[43] = this.attributes[51];
 this.motion[51] = this.attributes[52];
 this.computeStats();
 }

 @Override
 public final void computeStats() {
        // Each term is divided by 100 on its own; for coefficients 100, 0, 200, 500 at level 3 the
        // stat is 27 + 0 + 6 + 5 = 38. The short cast wraps results past 32767.
        int level = this.motion[15];
        // each stat is a cubic in the level with coefficients in hundredths
        for(int i = 0; i < this.statValues2.length; ++i) {
            short a = GameData.levelCurves[this.motion[14]][i][0];
            short b = GameData.levelCurves[this.motion[14]][i][1];
            short c = GameData.levelCurves[this.motion[14]][i][2];
            short d = GameData.levelCurves[this.motion[14]][i][3];
            this.statValues2[i] = ((short)(a * (level * (level * level)) / 100 + (b * (level * (level)) / 100 + c * (level) / 100 + d / 100)));
        }

        // Entries 1 and 3 set both current and maximum values; entries 0, 2 and 8 to 11 are
        // computed but not copied here.
        this.motion[3] = this.motion[2] = this.statValues2[1];
        this.motion[5] = this.motion[4] = this.statValues2[3];
        this.motion[6] = this.statValues2[4];
        this.motion[7] = this.statValues2[5];
        this.motion[8] = this.statValues2[6];
        this.motion[1] = this.statValues2[7];
    }
}
