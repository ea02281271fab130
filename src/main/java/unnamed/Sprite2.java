/*
 * Defines the base actor for scenes. Each actor's state lives in a short array, attributes, that
 * is shared with Game through register. Index 0 selects class-wide bits and types, 2 holds
 * per-actor flag bits, 3 the state, 6 and 7 the sheet and animation, 8 and 9 the position, and 15
 * and 16 the direction and heading. Scripted actors are positioned by updateFrame from 9-byte
 * keyframes, and frame advance uses Game.spriteSheets. moveBy moves the actor on the map and
 * tests each axis against tiles and other actors. Static mode flags are global to all actors,
 * flipped by frame events through applyToggle and cleared by resetFlags. setAttributes must run
 * before anything that reads attributes.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

//场景中的精灵：动画播放、数据管理

public abstract class Sprite2 {

    public static final byte[] typeFlags = {
        (byte) 2, (byte) 3, (byte) 4, (byte) 7, (byte) 8, (byte) 9, (byte) 15
    };

    static {
        short[] defaultBox = {-10, -10, 4, 4};
    }

    /**
     * Used indices: 0 indexes Game.classFlags and Game.classTypes, 1 is printed as the actor id, 2
     * holds flag bits, 3 the state, 4 is compared with 100 in moveBy, 5 must be non-negative for
     * checkCollision, 6 is the sheet index, 7 the animation, 8/9 the position, 10 to 13 the
     * bounds, 15 the direction and 16 the heading (present only when the array is longer than 16).
     */
    public short[] attributes;

    /**
     * Index 1 is the step length for directional moveBy calls, 2 is kept within 0..motion[3], 4 is
     * kept within 0..motion[5], and 6 is what getSpeed returns.
     */
    public short[] motion;

    public byte[] payload;

    /**
     * Per-part variant codes, copied from the sheet defaults on first use in setPartFrame, each
     * stored as variant << 8 and passed to drawWithMask.
     */
    public short[] animOffsets;

    /**
     * Reused buffer: getBounds returns this same array every time, so a caller that keeps it sees
     * later overwrites.
     */
    private short[] bounds = new short[4];

    /**
     * -1 means no prompt is drawn; drawPending resets it to -1 once Game.drawPrompt returns true.
     */
    private int pendingTouch = -1;

    public int nextState;

    public int savedState;

//动画播放属性
    int animIndex;//当前播放的动画
    public byte[][] frameData;
    public byte[][] hitData;
    /**
     * Cursor into the 9-byte keyframe records of the current track, moved up or down by
     * updateFrame until it brackets Game.scriptFrame.
     */
    int keyIndex;//当前关键帧
    /**
     * Reset to 0,0 by setFrame, advanced by SpriteSheet.advanceFrame, and read by every per-frame
     * query below.
     */
    public short[] frameOffset = new short[2];//子帧时间
    //0:动画帧偏移1:子帧偏移
    private short[] offset = new short[4];//碰撞盒
    /**
     * While set, Game.frameDelay is 150 instead of 70.
     */
    private static boolean speedBoost = false;
    /**
     * Toggled by event id 2; while set, moveByStep moves by the negated frame step.
     */
    private static boolean paused = false;

//角色属性
    public short posX;//坐标
    public short posY;
    public short direction;//方向
    public short heading;
    public short health;
    public short cooldown;
    public boolean collided;
    public short restState;

    public short lastState;//上一个状态
    public short pauseTimer;

//移动属性
    public short targetX;//目标坐标
    public short targetY;//目标坐标
    public int stepCount;//移动受阻次数
    /**
     * Shared by all actors: incremented by setTarget and decremented once when updateMove ends a
     * walk that still carries flag 2048.
     */
    public static byte actionCount = 0;

    /**
     * Global switches flipped by applyToggle ids 10 to 14 and cleared by resetFlags.
     */
    public static boolean freezeEnemies = false;
    public static boolean freezePlayers = false;
    public static boolean invincible = false;
    public static boolean slowMotion = false;
    public static boolean noClip = false;

    /**
     * The frame delay is put back to 70 only when the boost was on, so a delay left by other code
     * is untouched otherwise.
     */
    public static void resetFlags() {
        if (speedBoost) {
            Game.frameDelay = 70L;
        }
        speedBoost = false;
        freezeEnemies = false;
        freezePlayers = false;
        invincible = false;
        slowMotion = false;
        noClip = false;
        paused = false;
    }

    /**
     * Returns 1 or 0 as a short rather than a boolean, so the result can be stored straight into
     * short fields.
     */
    public static short isOne(short value) {
        return value == 1 ? (short) 1 : (short) 0;
    }

    /**
     * Swaps 0 with 1 and 2 with 3; anything else, including the diagonal ids 4 to 7 that moveBy
     * accepts, gives -1.
     */
    public static final byte reverseDirection(int dir) {

        switch (dir) {

            case 0:
                return (byte) 1;
            case 1:
                return (byte) 0;
            case 2:
                return (byte) 3;
            case 3:
                return (byte) 2;

            default:
                return (byte) -1;
        }
    }

    public static short isZero(short value) {
        return value == 0 ? (short) 1 : (short) 0;
    }

    /**
     * Each toggle case starts from on = true and turns it off if the flag is already set, so every
     * call flips the flag. Example: speedBoost false, id 9 sets it and frameDelay 150; a second id
     * 9 clears it and restores 70. Case 8 always passes 1 because on is never changed before it.
     * Ids without a case are ignored.
     */
    private static void applyToggle(int id) {
        boolean on = true;
        switch (id) {
            case 2:
                if (paused) {
                    on = false;
                }
                paused = on;
                return;
            case 8:
                Game.vibrate(on ? 1 : 0, 400);
                return;
            case 9:
                if (speedBoost) {
                    on = false;
                }
                speedBoost = on;
                if (on) {
                    Game.frameDelay = 150L;
                    return;
                } else {
                    Game.frameDelay = 70L;
                    return;
                }
            case 10:
                if (freezeEnemies) {
                    on = false;
                }
                freezeEnemies = on;
                return;
            case 11:
                if (freezePlayers) {
                    on = false;
                }
                freezePlayers = on;
                return;
            case 12:
                if (invincible) {
                    on = false;
                }
                invincible = on;
                return;
            case 13:
                if (slowMotion) {
                    on = false;
                }
                slowMotion = on;
                return;
            case 14:
                if (noClip) {
                    on = false;
                }
                noClip = on;
                return;
            case 15:
                resetFlags();
                return;
            default:
                return;
        }
    }

    /**
     * Shifts offset by amount along x (forward) or y and tests it against the player, then against
     * Game.actors scanned from the end; only actors with flag 16 and class bit 2 count. On the
     * first overlap the shift is undone and true is returned; with no overlap the box keeps the
     * shift.
     */
    private boolean tryNudge(boolean forward, int amount) {
        // An actor without class bit 2 never blocks here and its box is never moved.
        if (!hasAttribute(2)) {
            return false;
        }
        int dx = forward ? amount : 0;
        int dy = forward ? 0 : amount;
        shiftOffset(dx, dy);
        boolean hit = false;
        Sprite2 other = Game.player;
        if (other != null && other != this && other.hasFlag(16) && other.hasAttribute(2)) {
            if (RandomUtil.rectsOverlap(offset, other.offset)) {
                hit = true;
            }
        }
        if (!hit) {
            int length = Game.entities.length;
            while (--length > 0) {
                Sprite2 candidate = Game.entities[length];
                if (candidate == null || candidate == this) {
                    continue;
                }
                if (candidate.hasFlag(16) && candidate.hasAttribute(2)) {
                    if (RandomUtil.rectsOverlap(offset, candidate.offset)) {
                        hit = true;
                    }
                    if (hit) {
                        break;
                    }
                }
            }
        }
        if (hit) {
            // Opposite shift, so a blocked attempt leaves offset exactly as it was.
            int backX = forward ? -amount : 0;
            int backY = forward ? 0 : -amount;
            shiftOffset(backX, backY);
            return true;
        }
        return false;
    }

    public static short isGreater(int left, int right) {
        return left > right ? (short) 1 : (short) 0;
    }

    public static short zeroToOne(short value) {
        return value == 0 ? (short) 1 : (short) 0;
    }

    /**
     * Moves both corners by the same amount, keeping the box size.
     */
    private void shiftOffset(int dx, int dy) {
        offset[0] = (short) (offset[0] + dx);
        offset[1] = (short) (offset[1] + dy);
        offset[2] = (short) (offset[2] + dx);
        offset[3] = (short) (offset[3] + dy);
    }

    /**
     * 1, 5 and 7 are the moveBy directions that increase x; they map to 1, every other value to 0.
     * updateMove uses the result as the heading.
     */
    public static short isMovingState(short state) {
        switch (state) {
            case 1:
            case 5:
            case 7:
                return 1;
            default:
                return 0;
        }
    }

    public void onCustomTick() {
    }

    /**
     * Reads "Animation/<id>.am" into SpriteSheet.pages[id]. Any exception is printed and
     * swallowed, so on failure the page keeps whatever it held before.
     */
    public static void loadAnimation(int animId) {
        try {
            DataInputStream animStream = Game.openResource("Animation/" + animId + ".am");
            SpriteSheet.pages[animId] = PaletteSprite.read(animStream);
            animStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void clearAuxFlag() {
        // moveBy skips most blocking checks while this is 100, so zeroing it brings the normal
        // tile and actor tests back.
        this.attributes[4] = 0;
    }

    /**
     * Counterpart of setStatusFlags: clears bits 16 and 8 of attributes[2].
     */
    public final void clearStatusFlags() {
        this.clearFlags(16);
        this.clearFlags(8);
    }

    /**
     * Track layout, 9 bytes per keyframe: bytes 0-1 frame number, 2 animation, 3 cue, 4-5 x, 6-7
     * y, 8 mode bits. The loop moves keyIndex until its keyframe equals Game.scriptFrame or the
     * frame lies between it and the next. An exact match applies the keyframe, and the position is
     * then interpolated toward the next keyframe.
     */
    final void updateFrame() {
        byte[] frames = Game.scriptData[Game.scriptIndex][animIndex];
        // Example: a 27-byte track holds 3 keyframes.
        int frameCount = frames.length / 9;
        int base;
        while (true) {
            base = keyIndex * 9;
            byte mode = frames[base + 8];
            if (Game.scriptFrame == Game.toShort(frames[base], frames[base + 1])) {
                // Keyframe effects fire only on ticks divisible by 3; the interpolation below
                // compares scriptTick with 3 × frame number, so each frame spans three ticks.
                if (Game.scriptTick % 3 == 0) {
                    if (!(this instanceof SelectableItem)) {
                        // Mode bit 2 or 4 clears flag 16, and bit 4 also clears flag 8; otherwise
                        // flag 16 is set.
                        if ((mode & 2) == 2 || (mode & 4) == 4) {
                            clearFlags(16);
                            if ((mode & 4) == 4) {
                                clearFlags(8);
                            }
                        } else {
                            setFlags(16);
                        }
                        // Mode bit 1 selects 0, otherwise 1; direction and heading receive the
                        // same value and are copied into attributes 15 and 16 before
                        // onStateChanged.
                        if ((mode & 1) != 1) {
                            direction = 1;
                            syncDirection();
                            heading = direction;
                            syncHeading();
                            onStateChanged();
                        } else {
                            direction = 0;
                            syncDirection();
                            heading = direction;
                            syncHeading();
                            onStateChanged();
                        }
                    }
                    // Mode bit 8 ends the track: animIndex becomes -1 and no position is set.
                    if ((mode & 8) == 8) {
                        animIndex = -1;
                        return;
                    }
                    int animation = frames[base + 2] & 255;
                    attributes[8] = Game.toShort(frames[base + 4], frames[base + 5]);
                    attributes[9] = Game.toShort(frames[base + 6], frames[base + 7]);
                    byte cue = frames[base + 3];
                    boolean hasCue = cue >= 0;
                    // For actors whose class type is 1, a non-negative cue byte becomes
                    // Game.scriptCue and a negative one resets it to -1.
                    if (Game.classTypes[attributes[0]] == 1) {
                        if (hasCue) {
                            Game.scriptCue = cue;
                        } else {
                            Game.scriptCue = (byte) -1;
                        }
                    }
                    setFrame((short) animation);
                }
                break;
            } else if (Game.scriptFrame > Game.toShort(frames[frames.length - 9], frames[frames.length - 9 + 1]) || Game.scriptFrame > Game.toShort(frames[base], frames[base + 1]) && Game.scriptFrame < Game.toShort(frames[base + 9], frames[base + 9 + 1])) {
                break;
            } else if (Game.scriptFrame < Game.toShort(frames[base], frames[base + 1])) {
                keyIndex--;
                if (keyIndex >= 0) {
                    continue;
                }
                clearFlags(16);
                keyIndex = 0;
                return;
            } else if (Game.scriptFrame >= Game.toShort(frames[base + 9], frames[base + 9 + 1])) {
                keyIndex++;
            }
        }
        // Linear interpolation on the tick scale. Example: keyframe at frame 10, x 100, next at
        // frame 20, x 160, tick 45: duration 30, elapsed 15, x = 100 + 15·60/30 = 130. Integer
        // division truncates.
        if (keyIndex < frameCount - 1) {
            short startX = Game.toShort(frames[base + 4], frames[base + 5]);
            short startY = Game.toShort(frames[base + 6], frames[base + 7]);
            short endX = Game.toShort(frames[base + 9 + 4], frames[base + 9 + 5]);
            short endY = Game.toShort(frames[base + 9 + 6], frames[base + 9 + 7]);
            int duration = (3 * Game.toShort(frames[base + 9], frames[base + 9 + 1])) - (3 * Game.toShort(frames[base], frames[base + 1]));
            int elapsed = Game.scriptTick - (3 * Game.toShort(frames[base], frames[base + 1]));
            attributes[8] = (short) (startX + ((elapsed * (endX - startX)) / duration));
            attributes[9] = (short) (startY + ((elapsed * (endY - startY)) / duration));
        }
    }

    /**
     * attributes[15] is what moveBy, moveByStep and updateMove read as the direction.
     */
    public final void syncDirection() {
        this.attributes[15] = this.direction;
    }

    /**
     * Example: motion[3] 50 turns a motion[2] of 63 into 50 and -4 into 0; motion[4] is bounded
     * the same way by motion[5].
     */
    public final void clampLimits() {
        if (this.motion[2] < 0) {
            this.motion[2] = 0;
        } else if (this.motion[2] > this.motion[3]) {
            this.motion[2] = this.motion[3];
        }
        if (this.motion[4] < 0) {
            this.motion[4] = 0;
        } else if (this.motion[4] > this.motion[5]) {
            this.motion[4] = this.motion[5];
        }
    }

    /**
     * Example: getCount 5 and a span of 3 for frame 4 give frameOffset {4, 2}. Flag 4096 then
     * stops resolveFrame from advancing and makes moveBy block Enemy3 and BattleHero.
     */
    public final void setLastFrame() {
        SpriteSheet sheet = getAnimation();
        int startIndex = sheet.getCount(this.attributes[7]);
        short lastFrame = (short) (startIndex - 1);
        short lastSub = (short) (sheet.getSpan(this.attributes[7], startIndex - 1) - 1);
        this.frameOffset[0] = lastFrame;
        this.frameOffset[1] = lastSub;
        this.setFlags(4096);
    }

    /**
     * Frame advance is skipped for classes with bit 1, while flag 4096 is set, for negative sheet
     * or animation ids, and when the sheet is not loaded.
     */
    public final void resolveFrame() {
        if ((this.hasAttribute(1)) || this.hasFlag(4096)) {
            return;
        }
        short sheetIndex = this.attributes[6];
        short frameIndex = this.attributes[7];
        if ((sheetIndex < 0) || (frameIndex < 0)) {
            return;
        }
        SpriteSheet sheet = Game.spriteSheets[sheetIndex];
        if (sheet == null) {
            return;
        }
        sheet.advanceFrame(frameIndex, this.frameOffset);
    }

    /**
     * The current frame's step temporarily replaces motion[1], so moveBy moves that far along
     * attributes[15]; the saved speed is restored afterwards. A step of 0 means no move.
     */
    public final void moveByStep() {
        short step = (short) this.getFrameStep();
        if (step != 0) {
            short saveSpeed = this.motion[1];
            if (paused) {
                this.motion[1] = (short) -step;
            } else {
                this.motion[1] = step;
            }
            this.moveBy(this.attributes[15], 0, 0);
            this.motion[1] = saveSpeed;
        }
    }

    public final void setStatusFlags() {
        this.setFlags(16);
        this.setFlags(8);
    }

    public final int getFrameDuration() {
        return Game.spriteSheets[this.attributes[6]].getWidth(this.attributes[7]);
    }

    /**
     * Example: motion[2] 45 plus delta 10 with motion[3] 50 ends at 50.
     */
    public void addOffsetX(int delta) {
        this.motion[2] = (short) (this.motion[2] + delta);
        this.clampLimits();
    }

    /**
     * The prompt keeps being drawn each call until Game.drawPrompt reports true, which clears it.
     */
    public final void drawPending(Graphics g, int screenX, int screenY) {
        if (this.pendingTouch != -1) {
            if (Game.drawPrompt(g, (byte) 0, this.pendingTouch, screenX, screenY, false)) {
                this.setPendingTouch(-1);
            }
        }
    }

    /**
     * Clearing 4096 lets resolveFrame advance again, and the new animation starts at frame 0,
     * sub-step 0.
     */
    public final void setFrame(short frame) {
        if (this.hasFlag(4096)) {
            this.clearFlags(4096);
        }
        this.attributes[7] = frame;
        this.frameOffset[1] = 0;
        this.frameOffset[0] = 0;
    }

    /**
     * Takes buffer type 1 for the current frame and modifies the returned array. x is mirrored
     * when there is no heading slot, when the heading is 0, or when both x values are 0. The box
     * is then moved to the actor position. Example: x -5..12 with heading 0 becomes -12..5.
     * Returns null when the sheet is missing.
     */
    public final short[] getCollisionBox() {
        if (Game.spriteSheets[this.attributes[6]] == null) {
            return null;
        }
        short[] result = Game.spriteSheets[this.attributes[6]].getBuffer((byte) 1, this.attributes[7], this.frameOffset[0]);
        if (result[0] == 0 && result[0] == result[2] || this.attributes.length <= 16 || this.attributes[16] == 0) {
            short temp = result[0];
            result[0] = (short) -result[2];
            result[2] = (short) -temp;
        }
        RandomUtil.translate(result, this.attributes[8], this.attributes[9]);
        return result;
    }

    public abstract void onStateChanged();

    public int getFrameTicks() {
        return Game.spriteSheets[this.attributes[6]].getPaletteIndex(this.attributes[7], this.frameOffset[0]);
    }

    public final short getSpeed() {
        return this.motion[6];
    }

    public abstract void updateAi();

    /**
     * Variant 0 uses sheet.defaultIds, any other uses altIds[part][variant - 1]. When that id
     * differs from sheet.ids[part], the target page is loaded and takes its offsets from the old
     * page if it has none, and the old page drops its image data. Example: variant 2 is recorded
     * as 512.
     */
    public final void setPartFrame(int partIndex, int variantIndex) {
        SpriteSheet sheet = Game.spriteSheets[this.attributes[6]];
        if (this.animOffsets == null && this.attributes[6] != -1) {
            this.animOffsets = sheet.copyDefaults();
        }
        short slot = sheet.ids[partIndex];
        short targetId;
        if (variantIndex == 0) {
            targetId = sheet.defaultIds[partIndex];
        } else {
            targetId = sheet.altIds[partIndex][variantIndex - 1];
        }
        if (slot != targetId) {
            loadAnimation(targetId);
            PaletteSprite targetPage = SpriteSheet.pages[targetId];
            if (!targetPage.hasOffsets) {
                targetPage.copyFrom(SpriteSheet.pages[slot], 0);
            }
            PaletteSprite oldPage = SpriteSheet.pages[slot];
            oldPage.palettes = null;
            oldPage.pngData = null;
            oldPage.paletteImages = null;
            oldPage.image = null;
            oldPage.frameImages = null;
        }
        this.animOffsets[partIndex] = (short) (variantIndex << 8);
    }

    public final void setTarget(int x, int y, int nextState) {
        this.targetX = (short) x;
        this.targetY = (short) y;
        this.restState = (short) nextState;
        this.stepCount = 0;
        // Targets and restState are stored first because setState calls onStateChanged; state 100
        // is what makes processState call updateMove.
        this.setState((short) 100);
        this.setFlags(2048);
        actionCount = (byte) (actionCount + 1);
    }

    /**
     * Class bit 4 selects mask drawing with animOffsets. The flip argument is true when the
     * heading is 0 or absent, which matches the mirroring in getCollisionBox. Flag 8192 hides the
     * pending prompt, which is drawn 50 px above.
     */
    public void draw(Graphics g, int screenX, int screenY) {
        SpriteSheet sheet = this.getAnimation();
        if (sheet != null) {
            if (this.hasAttribute(4)) {
                sheet.drawWithMask(g, this.attributes[7], this.frameOffset[0], screenX, screenY, !(this.attributes.length > 16 && this.attributes[16] != 0), this.animOffsets, false);
            } else {
                sheet.drawParts(g, this.attributes[7], this.frameOffset[0], screenX, screenY, !(this.attributes.length > 16 && this.attributes[16] != 0), false);
            }
            if (!this.hasFlag(8192)) {
                this.drawPending(g, screenX, screenY - 50);
            }
        }
    }

    public void setDirection(short direction) {
        // A 15-element array has no index 15, so only the direction change is skipped.
        if (this.attributes.length == 15) {
            return;
        }
        this.attributes[15] = direction;
        this.onStateChanged();
    }

    public void setPosition(short x, short y) {
        this.attributes[8] = x;
        this.attributes[9] = y;
    }

    /**
     * Installs the array, registers with Game, then runs updateAi, which can already read it.
     */
    public void setAttributes(short[] attributes) {
        this.attributes = attributes;
        Game.register(this);
        this.updateAi();
    }

    /**
     * Dispatches on the state in attributes[3]; returns false in every case.
     */
    public boolean processState() {
        switch (this.attributes[3]) {
            case 1:
                this.onStart();
                break;
            case 2:
                this.onEnter();
                break;
            case 5:
                this.onExit();
                break;
            case 6:
                this.onTimeout();
                break;
            case 8:
                this.onCustomTick();
                break;
            case 100:
                this.updateMove();
                break;
            default:
                return false;
        }
        return false;
    }

    /**
     * Tests per-actor bits in attributes[2]; true if any of the given bits is set.
     */
    public final boolean hasFlag(int flags) {
        return (flags & this.attributes[2]) != 0;
    }

    /**
     * Three modes. Direction 14 moves x by dx according to attributes[15]. Other non-negative
     * directions move by motion[1]. -1 moves by dx, dy and keeps the result 8 px inside the map.
     * Each axis is then checked on its own, and accepted axes are written back. Returns true when
     * at least one axis was not blocked, including an axis that did not change.
     */
    public final boolean moveBy(int direction, int dx, int dy) {
        short startX;
        short startY;
        boolean tileBlockX;
        boolean tileBlockY;
        startX = this.posX = this.attributes[8];
        startY = this.posY = this.attributes[9];
        int saveMask = Game.tileMap.getLayer1Tile(startX, startY);
        // Layer-1 cell at the start position is set to -1 during the move and restored from
        // saveMask at the end.
        Game.tileMap.setTileAt((byte) 1, startX, startY, (byte) -1);
        if (direction == 14) {
            short pathDir = this.attributes[15];
            short[] pathLimits = Game.currentLevel.getBounds();
            // Within 25 px of the left or right limit of the level bounds, the horizontal move is
            // cancelled.
            if (this.posX - 25 < pathLimits[0] || this.posX + 25 > pathLimits[2]) {
                dx = 0;
            }
            // The player's targetId is seeded from its current direction, so vertical path
            // directions 2 and 3 move horizontally that way.
            if (Game.player.targetId == -1) {
                Game.player.targetId = Game.player.attributes[15];
            }
            switch (pathDir) {
                case 0:
                    // Subtract only when the result stays positive, add only when it stays below
                    // the map width; otherwise the coordinate is unchanged.
                    this.posX = this.posX > dx ? (short) (this.posX - dx) : this.posX;
                    break;
                case 1:
                    this.posX = this.posX < Game.tileMap.getPixelWidth() - dx ? (short) (this.posX + dx) : this.posX;
                    break;
                case 2:
                case 3:
                    switch (Game.player.targetId) {
                        case 0:
                            this.posX = this.posX < Game.tileMap.getPixelWidth() - dx ? (short) (this.posX + dx) : this.posX;
                            break;
                        case 1:
                            this.posX = this.posX > dx ? (short) (this.posX - dx) : this.posX;
                            break;
                    }
                    break;
                case 4:
                    this.posX = this.posX > dx ? (short) (this.posX - dx) : this.posX;
                    break;
                case 5:
                    this.posX = this.posX < Game.tileMap.getPixelWidth() - dx ? (short) (this.posX + dx) : this.posX;
                    break;
                case 6:
                    this.posX = this.posX > dx ? (short) (this.posX - dx) : this.posX;
                    break;
                case 7:
                    this.posX = this.posX < Game.tileMap.getPixelWidth() - dx ? (short) (this.posX + dx) : this.posX;
                    break;
            }
        } else if (direction != -1) {
            dx = this.motion[1];
            switch (direction) {
                case 0:
                    this.posX = this.posX > dx ? (short) (this.posX - dx) : this.posX;
                    break;
                case 1:
                    this.posX = this.posX < Game.tileMap.getPixelWidth() - dx ? (short) (this.posX + dx) : this.posX;
                    break;
                case 2:
                    this.posY = this.posY > dx ? (short) (this.posY - dx) : this.posY;
                    break;
                case 3:
                    this.posY = this.posY < Game.tileMap.getPixelHeight() - dx ? (short) (this.posY + dx) : this.posY;
                    break;
                case 4:
                    this.posY = this.posY > dx ? (short) (this.posY - dx) : this.posY;
                    this.posX = this.posX > dx ? (short) (this.posX - dx) : this.posX;
                    break;
                case 5:
                    this.posY = this.posY > dx ? (short) (this.posY - dx) : this.posY;
                    this.posX = this.posX < Game.tileMap.getPixelWidth() - dx ? (short) (this.posX + dx) : this.posX;
                    break;
                case 6:
                    this.posY = this.posY < Game.tileMap.getPixelHeight() - dx ? (short) (this.posY + dx) : this.posY;
                    this.posX = this.posX > dx ? (short) (this.posX - dx) : this.posX;
                    break;
                case 7:
                    this.posY = this.posY < Game.tileMap.getPixelHeight() - dx ? (short) (this.posY + dx) : this.posY;
                    this.posX = this.posX < Game.tileMap.getPixelWidth() - dx ? (short) (this.posX + dx) : this.posX;
                    break;
            }
        } else {
            this.posX = (short) (dx + this.posX);
            this.posY = (short) (dy + this.posY);
            // Example: map width 640, x 650 becomes 632; x 0 or less becomes 8.
            if (this.posX <= 0) {
                this.posX = (short) 8;
            } else if (this.posX >= Game.tileMap.getPixelWidth()) {
                this.posX = (short) (Game.tileMap.getPixelWidth() - 8);
            }
            if (this.posY <= 0) {
                this.posY = (short) 8;
            } else if (this.posY >= Game.tileMap.getPixelHeight()) {
                this.posY = (short) (Game.tileMap.getPixelHeight() - 8);
            }
        }
        // While attributes[4] is 100, the checks below are skipped, except that Enemy3 still tests
        // x.
        if (this.attributes[4] != 100) {
            if (startX != this.posX) {
                // x is tested at the new x and old y, and y at the old x and new y, so a diagonal
                // blocked on one axis still slides along the other.
                tileBlockX = Game.tileMap.isBlocked(this.posX, startY);
                if (!tileBlockX) {
                    tileBlockX = tryNudge(true, this.posX - startX);
                }
                // While Enemy3.levelComplete is set, x blocks are ignored; the first unblocked x
                // move clears it.
                if (this instanceof Enemy3) {
                    if (!tileBlockX && Enemy3.levelComplete) {
                        Enemy3.levelComplete = false;
                    }
                    if (tileBlockX && Enemy3.levelComplete) {
                        tileBlockX = false;
                    }
                }
            } else {
                tileBlockX = false;
            }
            if (startY != this.posY) {
                tileBlockY = Game.tileMap.isBlocked(startX, this.posY);
                if (!tileBlockY) {
                    tileBlockY = tryNudge(false, this.posY - startY);
                }
            } else {
                tileBlockY = false;
            }
        } else if (this instanceof Enemy3) {
            if (startX != this.posX) {
                tileBlockY = false;
                tileBlockX = Game.tileMap.isBlocked(this.posX, startY);
                if (!tileBlockX) {
                    tileBlockX = tryNudge(true, this.posX - startX);
                }
            } else {
                tileBlockY = false;
                tileBlockX = false;
            }
        } else {
            tileBlockY = false;
            tileBlockX = false;
        }
        if ((this instanceof BattleHero) && !(this instanceof MonsterBrain)) {
            // Outside Game.walkArea both axes are refused.
            if (!RandomUtil.containsPoint(this.posX, this.posY, Game.walkArea)) {
                tileBlockY = true;
                tileBlockX = true;
            }
        }
        if ((this instanceof Enemy3) || (this instanceof BattleHero)) {
            // Flag 4096, set by setLastFrame, freezes these actors in place.
            if (this.hasFlag(4096)) {
                tileBlockY = true;
                tileBlockX = true;
            }
        }
        if (!tileBlockX) {
            this.setPosition(this.posX, this.attributes[9]);
        }
        if (!tileBlockY) {
            // attributes[8] may already hold the new x here, so two accepted axes combine into a
            // diagonal move.
            this.setPosition(this.attributes[8], this.posY);
        }
        Game.tileMap.setTileAt((byte) 1, startX, startY, (byte) saveMask);
        return !tileBlockX || !tileBlockY;
    }

    public boolean canPass(Sprite2 other, int damage) {
        // The base version allows every actor.
        return true;
    }

    public final short[] getBounds() {
        this.bounds[0] = this.attributes[10];
        this.bounds[1] = this.attributes[11];
        this.bounds[2] = this.attributes[12];
        this.bounds[3] = this.attributes[13];
        return this.bounds;
    }

    public abstract byte[][] getFrameData();

    public void onEnter() {
    }

    /**
     * Any exception, such as a missing sheet, is printed and gives 0.
     */
    public final int getFrameFlags() {
        SpriteSheet sheet = Game.spriteSheets[this.attributes[6]];
        try {
            return sheet.getAnchorX(this.attributes[7]);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Not drawn when Game.gameState is 9 or current is at most 0. The bar is centred on the actor
     * x and placed 20 px above a point one box height above the actor y. Outline, highlight and
     * dark track are 44, 42 and 40 px wide, and the red fill is 40·current/max. Example: 30 of 120
     * gives 10 px. The clip is reset to 320×240.
     */
    public final void drawHealthBar(Graphics g, int current, int max) {
        if (Game.gameState == 9 || current <= 0) {
            return;
        }
        short[] bounds = this.getCollisionBox();
        int x = this.attributes[8] - Game.cameraX;
        int y = -20 + ((this.attributes[9] - Game.cameraY) - (bounds[3] - bounds[1]));
        g.setColor(0x4A3642);
        g.fillRect(x - 22, y - 3, 44, 6);
        g.setColor(0xFFDC75);
        g.fillRect(x - 21, y - 2, 42, 4);
        g.setColor(0x4A3642);
        g.fillRect(x - 20, y - 1, 40, 2);
        g.setColor(0xFF0000);
        g.fillRect(x - 20, y - 1, (40 * current) / max, 2);
        g.setClip(0, 0, 320, 240);
    }

    /**
     * The old state goes into savedState and lastState. pauseTimer is reset except for Level
     * actors, and onStateChanged runs after the new state is stored.
     */
    public void setState(short newState) {
        this.nextState = newState;
        this.savedState = this.attributes[3];
        this.lastState = this.attributes[3];
        this.attributes[3] = newState;
        if (!(this instanceof Level)) {
            this.pauseTimer = 0;
        }
        onStateChanged();
    }

    public abstract boolean isFinished();

    /**
     * Class-level bits from Game.classFlags, so every actor with the same attributes[0] shares the
     * answer.
     */
    public final boolean hasAttribute(int flag) {
        return (flag & Game.classFlags[this.attributes[0]]) != 0;
    }

    /**
     * Vertical closeness only. A BattleScene is always near. Another Enemy3 must be within 14 of
     * its groundY, BattleHero or MonsterBrain within 25 of baseY, and any other actor within 40.
     * Example: y 100 against 130 is 30 apart, so near.
     */
    public final boolean isNear(Sprite2 other) {
        if (other instanceof Enemy3) {
            Enemy3 enemy = (Enemy3) other;
            if (!(other instanceof BattleScene)) {
                if (Math.abs(enemy.groundY - this.attributes[9]) > 14) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else if ((other instanceof BattleHero) || (other instanceof MonsterBrain)) {
            if (Math.abs(((BattleHero) other).baseY - this.attributes[9]) <= 25) {
                return true;
            } else {
                return false;
            }
        } else {
            if (Math.abs(other.attributes[9] - this.attributes[9]) <= 40) {
                return true;
            }
            if (Math.abs(other.attributes[9] - this.attributes[9]) <= 14) {
                return true;
            }
        }
        return false;
    }

    public final short[] getHitBox() {
        // Buffer type 2 with the same mirroring and translation as getCollisionBox; requires the
        // sheet to be loaded.
        short[] box = Game.spriteSheets[this.attributes[6]].getBuffer((byte) 2, this.attributes[7], this.frameOffset[0]);
        if (box[0] == 0 && box[0] == box[2] || this.attributes.length <= 16 || this.attributes[16] == 0) {
            short temp = box[0];
            box[0] = (short) -box[2];
            box[2] = (short) -temp;
        }
        RandomUtil.translate(box, this.attributes[8], this.attributes[9]);
        return box;
    }

    public void onExit() {
    }

    public final int getFrameSpan() {
        return Game.spriteSheets[this.attributes[6]].getSubIndex(this.attributes[7], this.frameOffset[0]);
    }

    public void onTimeout() {
    }

    public final boolean isAtFrameStart() {
        return this.frameOffset[0] == 0 && this.frameOffset[1] == 0;
    }

    public final int getFrameAnchor() {
        return Game.spriteSheets[this.attributes[6]].getHeight(this.attributes[7]);
    }

    public final boolean checkCollision() {
        // Once collided is true, further calls return false without calling Game.checkHit. The
        // result is collided as left by Game.checkHit.
        if (this.attributes[5] >= 0 && !this.collided && !MessagePanel.initialized) {
            Game.checkHit(this);
            if (this.collided) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public final void clearFlags(int flags) {
        short[] attrs = this.attributes;
        // Compound assignment narrows back to short, so only the low 16 bits matter.
        attrs[2] &= ~flags;
    }

    public final int getElapsedTicks() {
        return Game.spriteSheets[this.attributes[6]].sumBefore(this.attributes[7], this.frameOffset);
    }

    public final void setFlags(int flags) {
        short[] attrs = this.attributes;
        attrs[2] |= flags;
    }

    public final boolean isBlocked() {
        return this.hasFlag(256) || this.hasFlag(512);
    }

    public final int getTotalTicks() {
        return Game.spriteSheets[this.attributes[6]].totalTicks(this.attributes[7]);
    }

    public final boolean applyEvent() {
        // The current sub-frame's group id is fired through applyToggle. BattleHero fires any id,
        // other actors only ids below 10, so ids 10 to 15 come only from BattleHero frames. Each
        // call toggles again.
        SpriteSheet sheet = Game.spriteSheets[this.attributes[6]];
        int triggerId = sheet.getGroup(this.attributes[7], this.frameOffset[0]);
        if (this instanceof BattleHero) {
            applyToggle(triggerId);
        } else if (triggerId < 10) {
            applyToggle(triggerId);
        }
        // True for ids 1 to 7, and only on sub-step 0.
        if (triggerId > 0 && triggerId < 8 && this.frameOffset[1] == 0) {
            return true;
        }
        return false;
    }

    public final void setPendingTouch(int direction) {
        if (this.pendingTouch == direction) {
            return;
        }
        this.pendingTouch = direction;
    }

    public void onStart() {
    }

    public final void addOffsetY(int delta) {
        // Ignored while Game.stage is below 3.
        if (Game.stage < 3) {
            return;
        }
        this.motion[4] = (short) (this.motion[4] + delta);
        this.clampLimits();
    }

    /**
     * Returns null for a negative id or an unloaded sheet, and logs the actor and class ids in the
     * second case.
     */
    public final SpriteSheet getAnimation() {
        short resourceId = this.attributes[6];
        if (resourceId < 0) {
            return null;
        }
        SpriteSheet sheet = Game.spriteSheets[resourceId];
        if (sheet == null) {
            System.out.println(">>ERROR: Animation: actorID=" + this.attributes[1] + "\n\t" + "classID=" + this.attributes[0]);
            return null;
        }
        return sheet;
    }

    /**
     * attempt is 1 when x is left of the target, 0 when right of it; with x equal, it is 3 below,
     * 2 above and 1 on target. It only decides the heading, 1 just for attempt 1. The move itself
     * follows attributes[15].
     */
    public void updateMove() {
        int attempt;
        if (this.attributes[8] >= this.targetX) {
            if (this.attributes[8] <= this.targetX) {
                if (this.attributes[9] < this.targetY) {
                    attempt = 3;
                } else if (this.attributes[9] > this.targetY) {
                    attempt = 2;
                } else {
                    attempt = 1;
                }
            } else {
                attempt = 0;
            }
        } else {
            attempt = 1;
        }
        this.heading = isMovingState((short) attempt);
        this.syncHeading();
        if (!this.moveBy(this.attributes[15], 0, 0)) {
            // A refused move counts toward the limit of 4.
            stepCount++;
        }
        // Overshoot snaps to the target. Example: direction 1, target x 100, moving from 96 to 102
        // stores 100.
        switch (this.attributes[15]) {
            case 0:
                if (this.posX < this.targetX) {
                    this.attributes[8] = this.targetX;
                }
                break;
            case 1:
                if (this.posX > this.targetX) {
                    this.attributes[8] = this.targetX;
                    break;
                }
                break;
            case 2:
                if (this.posY < this.targetY) {
                    this.attributes[9] = this.targetY;
                    break;
                }
                break;
            case 3:
                if (this.posY > this.targetY) {
                    this.attributes[9] = this.targetY;
                    break;
                }
                break;
        }
        // The walk ends after 4 refused moves or on arrival. The state becomes 0, restState
        // becomes the direction and heading, and flag 2048 is cleared with a single decrement of
        // actionCount.
        if (this.stepCount >= 4 || (this.attributes[8] == this.targetX && this.attributes[9] == this.targetY)) {
            this.setState((short) 0);
            this.setDirection(this.restState);
            this.heading = isMovingState((short) restState);
            this.syncHeading();
            if (this.hasFlag(2048)) {
                this.clearFlags(2048);
                actionCount = (byte) (actionCount - 1);
            }
        }
    }

    public final int getFrameStep() {
        return Game.spriteSheets[this.attributes[6]].getPriority(this.attributes[7], this.frameOffset[0]);
    }

    public void addGold(int damage) {
    }

    public void syncHeading() {
        // Copies heading into attributes[16] except for 15-element arrays.
        if (this.attributes.length == 15) {
            return;
        }
        this.attributes[16] = this.heading;
    }

    public final boolean isFrameDone() {
        // True only on sub-step 0 of a frame where the sheet reports the part.
        return Game.spriteSheets[this.attributes[6]].hasPart(this.attributes[7], this.frameOffset[0]) && this.frameOffset[1] == 0;
    }
}
