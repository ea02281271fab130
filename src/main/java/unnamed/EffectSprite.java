/*
 * Short-lived animated effects, held in two stores: a 90-entry pool that fills from the highest
 * free index, and nine numbered slots that are overwritten directly. updateAndDrawAll calls
 * advance on every entry each frame and removes the entries that report they are finished. The
 * mode sets the motion: modes 0 and 4 stay put, with mode 4 shifted by the camera, mode 1 follows
 * its owner, and modes 2 and 3 apply velocity and acceleration. The loops field counts plays left,
 * where a play ends each time the frame offset returns to {0,0}, and -1 repeats without end.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EffectSprite {
    /**
     * Also read by advance: mode 6 clears player flag 4096 when the effect ends.
     */
    public byte mode = 0;
    /**
     * Play position that SpriteSheet.advanceFrame writes back each step; it is {0,0} at the start
     * and again after each completed play.
     */
    private short[] frameOffset = new short[2];
    private short spriteId = 0;
    private short frame = 0;
    private int x = 0;
    private int y = 0;
    private int vx = 0;
    private int vy = 0;
    private int ax = 0; // accelerationX
    private int ay = 0; // accelerationY
    private int stopY = 0;
    private Sprite2 owner = null;
    /**
     * Number of plays left; it is never decremented when it is -1.
     */
    private byte loops = 0;

    public static EffectSprite[] slots = new EffectSprite[9];
    /**
     * Pool of one-shot effects; when all 90 entries are taken, a new effect is discarded without
     * notice.
     */
    private static EffectSprite[] effectPool = new EffectSprite[90];

    private EffectSprite(short spriteId, short frame, int x, int y, Sprite2 owner, byte mode, byte loops) {
        this.spriteId = spriteId;
        this.frame = frame;
        this.x = x;
        this.y = y;
        this.owner = owner;
        this.mode = mode;
        this.loops = loops;
    }

    /**
     * 将世界坐标特效添加至槽位5
     */
    public static void addFixedEffect(short spriteId, short frame, int x, int y) {
        EffectSprite effect = new EffectSprite(spriteId, frame, x, y, null, (byte) 4, (byte) 1);
        slots[5] = effect;
    }

    /**
     * 向指定槽位添加特效
     */
    public static void setSlotEffect(byte slot, short spriteId, short frame, int x, int y, Sprite2 owner, byte loops) {
        EffectSprite effect;
        if (owner != null) {
            effect = new EffectSprite(spriteId, frame, x, y, owner, (byte) 1, loops);
        } else {
            // An effect without an owner gets mode 2, which moves by velocity instead of following
            // an owner.
            effect = new EffectSprite(spriteId, frame, x, y, owner, (byte) 2, loops);
        }
        // slot must be between 0 and 8, and any effect already in that slot is replaced.
        slots[slot] = effect;
    }

    /**
     * 更新并绘制所有已注册的特效（对象池及固定槽位）
     */
    public static void updateAndDrawAll(Graphics g) {
        for (int i = 89; i >= 0; i--) {
            if (effectPool[i] != null && effectPool[i].advance(g)) {
                effectPool[i] = null;
            }
        }
        for (int i = 8; i >= 0; i--) {
            if (slots[i] != null && slots[i].advance(g)) {
                slots[i] = null;
            }
        }
    }

    /**
     * 在对象池中添加一个y坐标为70的一次性特效
     */
    public static void addTimedEffect(short spriteId, short frame, int x) {
        // The y position is always 70 and is used as a screen coordinate because the mode is 0.
        EffectSprite effect = new EffectSprite(spriteId, frame, x, 70, null, (byte) 0, (byte) 1);
        for (int i = 89; i >= 0; i--) {
            if (effectPool[i] == null) {
                effectPool[i] = effect;
                break;
            }
        }
    }

    /**
     * 在对象池中添加一个原地播放的一次性特效
     */
    public static void addPoolEffect(short spriteId, short frame, int x, int y) {
        EffectSprite effect = new EffectSprite(spriteId, frame, x, y, null, (byte) 0, (byte) 1);
        for (int i = 89; i >= 0; i--) {
            if (effectPool[i] == null) {
                effectPool[i] = effect;
                break;
            }
        }
    }

    /**
     * 在槽位8设置一个特效
     */
    public static void setFixedSlotEffect(short spriteId, short frame, int x, int y, byte loops, byte mode) {
        EffectSprite effect = new EffectSprite(spriteId, frame, x, y, null, mode, loops);
        slots[8] = effect;
    }

    /**
     * 根据特效模式推进一帧并在屏幕上绘制
     */
    private boolean advance(Graphics g) {
        // The effect only plays while there is no player or the player's motion[2] is positive;
        // otherwise it is neither drawn nor removed.
        if (Game.player == null || Game.player.motion[2] > 0) {
            if (loops == 0) {
                return true;
            }
            switch (mode) {
                case 0:
                    break;
                case 1:
                    if (owner != null) {
                        // The owner's attributes 8 and 9 are world coordinates, so they are turned
                        // into screen coordinates here.
                        x = owner.attributes[8] - Game.cameraX;
                        y = owner.attributes[9] - Game.cameraY;
                    }
                    break;
                case 2:
                    x += vx;
                    y += vy;
                    vx += ax;
                    vy += ay;
                    break;
                case 3:
                    x += vx;
                    y += vy;
                    vx += ax;
                    if (vy != stopY) {
                        vy += ay;
                    }
                    break;
                case 4:
                    break;
            }
            SpriteSheet sprite = Game.spriteSheets[spriteId];
            if (sprite == null) {
                return true;
            }
            if (mode == 4) {
                // Only mode 4 stores world coordinates and subtracts the camera when drawing.
                sprite.drawParts(g, frame, frameOffset[0], x - Game.cameraX, y - Game.cameraY, false, false);
            } else {
                sprite.drawParts(g, frame, frameOffset[0], x, y, false, false);
            }
            Game.spriteSheets[spriteId].advanceFrame(frame, frameOffset);
            // A zero offset means a play has just finished, so the loop and special-frame handling
            // below runs once per play.
            if (isOffsetZero()) {
                // Frame 45 moves on to frame 46 without using up a loop.
                if (frame == 45) {
                    frame++;
                    return false;
                }
                if (loops != -1) {
                    loops--;
                    // The player hooks fire on plays that leave a multiple of 4; for example, with
                    // loops 8 they fire when loops drops to 4 and again at 0.
                    if (loops % 4 == 0 && frame == 43) {
                        Game.player.canPass(Game.player, (Game.player.motion[2] << 1) / 100);
                    }
                    if (loops % 4 == 0 && frame == 44) {
                        Game.player.canPass(Game.player, (Game.player.motion[2] << 1) / 100);
                        Game.player.setState((short) 25);
                    }
                }
                if (loops == 0) {
                    // When frame 46 runs out it is replaced by frame 47 with one more play, and
                    // the effect is not removed.
                    if (frame == 46) {
                        loops = 1;
                        frame++;
                        return false;
                    }
                    if (mode == 6) {
                        Game.player.clearFlags(4096);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 将一次性世界坐标特效添加到对象池
     */
    public static void addPoolFixedEffect(short spriteId, short frame, int x, int y) {
        EffectSprite effect = new EffectSprite(spriteId, frame, x, y, null, (byte) 4, (byte) 1);
        for (int i = 89; i >= 0; i--) {
            if (effectPool[i] == null) {
                effectPool[i] = effect;
                break;
            }
        }
    }

    /**
     * 检查当前帧偏移是否为零（{0,0}）
     */
    public final boolean isOffsetZero() {
        if (frameOffset[0] == 0 && frameOffset[1] == 0) {
            return true;
        }
        return false;
    }
}
