/*
 * Drives a companion sprite that stays near the first player. Each tick, processState picks a
 * target by priority. A small state machine then acts on that target: 0 idle, 1 moving, 2
 * collecting, and 16 snapped beside the player. updateAi resets the level and stats, places the
 * sprite near the player and sets the shared moveSpeed. setState refuses most states while
 * motion[2] is 10 or less, and the same threshold switches off entity targeting. The static
 * entities list holds Enemy2 pickups; a collected pickup receives handleRequest with the player
 * and is removed.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Sprite extends Sprite2 {
    public static Hashtable CACHE;
    /**
     * Static, so every instance moves at the value set by the most recent updateAi call.
     */
    private static int moveSpeed;
    /**
     * Frames for states 0, 1 and 2, used by onStateChanged; a state at or beyond the table length,
     * such as 16, keeps its current frame.
     */
    public static final short[] STATE_MAP = new short[]{0, 1, 2};
    /**
     * Shared pickup list that processState scans; entries flagged 8192 are removed at the start of
     * each tick and again during collection in state 2.
     */
    public static Vector entities = new Vector();
    public final boolean[] flags = new boolean[22];
    private int velX;
    private int velY;
    /**
     * Target position taken on the previous moving tick, so arrival is tested against where the
     * target was; it is zeroed on arrival and after collection.
     */
    private int targetX;
    private int targetY;
    // 0: the player, 1: a game entity, 2: an element of entities
    private byte targetType;
    /**
     * Result of the latest target scan, read in state 0: -1 none, 0 list pickup, 1 snap beside the
     * player, 2 game entity, 4 follow the player.
     */
    private byte targetKind;
    private Sprite2 target;
    public int frame;
    public boolean active = false;

    static {
        CACHE = new Hashtable(2);
        moveSpeed = 4;
        int[] sequence = new int[]{0, 1, 0, 1, 0, 0, 0, 1, 0, 1, 0, 1, 0, 1, 2, 3, 0, 1, 2, 3, 4, 5};
        int[] frames = new int[]{0, 0, 1, 1, 2, 7, 3, 3, 4, 4, 5, 5, 6, 6, 3, 3, 8, 8, 8, 8, 8, 8};
    }

    public Sprite() {
        this.motion = new short[25];
        this.velX = 0;
        this.velY = 0;
        this.targetX = 0;
        this.targetY = 0;
    }

    /**
     * Anchors the frame at the bottom centre of layout cell (6, 5), shifted by the UI offsets.
     * Example: bounds {10, 20, 40, 30} with zero offsets give centerX 10 + 20 = 30 and drawY 20 +
     * 30 = 50.
     */
    public static void renderSprite(Graphics graphics, Sprite animResource, int frameIndex, short[] palette) {
        short[] bounds = UiLayout.getCellBounds(6, 5);
        int centerX = bounds[0] + bounds[2] / 2 - UiLayout.offsetX;
        int drawY = bounds[1] + bounds[3] - UiLayout.offsetY;
        animResource.getAnimation().drawAt(graphics, frameIndex, palette, centerX, drawY);
    }

    private int distanceToPlayer() {
        int dx = this.attributes[8] - Game.players[0].attributes[8];
        int dy = this.attributes[9] - Game.players[0].attributes[9];
        return RandomUtil.isqrt(dx * dx + dy * dy);
    }

    /**
     * Computes motion[16] as a cubic in the level motion[0], using coefficients from entry 11 of
     * the level curves chosen by motion[14]. Each term is divided by 100 on its own, so each term
     * truncates separately. Example: level 2 with coefficients 100, 50, 100, 50 gives 8 + 2 + 2 +
     * 0 = 12.
     */
    private void recalcStats() {
        short lv = this.motion[0];
        short a = GameData.levelCurves[this.motion[14]][11][0];
        short b = GameData.levelCurves[this.motion[14]][11][1];
        short c = GameData.levelCurves[this.motion[14]][11][2];
        short d = GameData.levelCurves[this.motion[14]][11][3];
        this.motion[16] = (short) (a * (lv * (lv * lv)) / 100 + b * (lv * lv) / 100 + lv * c / 100 + d / 100);
        this.clampLimits();
    }

    @Override
    public final void onStateChanged() {
        if (this.attributes[3] < STATE_MAP.length) {
            super.setFrame(STATE_MAP[this.attributes[3]]);
        }
    }

    /**
     * Zeroes the level so that advanceLevel raises it to 1, then copies motion[3] into motion[2],
     * the value setState and processState test against 10. A getFrameFlags result of 0 becomes a
     * speed of 8. The sprite ends in idle state 0, which setState always accepts.
     */
    @Override
    public final void updateAi() {
        if (motion == null) {
            motion = new short[25];
        }
        motion[14] = attributes[17];
        motion[15] = 0;
        motion[0] = 0;
        advanceLevel();
        recalcStats();
        motion[2] = motion[3];
        if (Game.players[0] != null) {
            short offsetX = (short) (-15 + RandomUtil.nextInt(11));
            short offsetY = (short) (-15 + RandomUtil.nextInt(11));
            this.attributes[8] = (short) (offsetX + Game.players[0].attributes[8]);
            this.attributes[9] = (short) (offsetY + Game.players[0].attributes[9]);
            this.velX = 0;
            this.velY = 0;
        }
        this.attributes[7] = 0;
        int speed = this.getFrameFlags();
        moveSpeed = (short) speed;
        if (moveSpeed == 0) {
            moveSpeed = 8;
        }
        this.attributes[4] = 0;
        this.setState((short) 0);
    }

    /**
     * The sprite is hidden under the same condition that makes processState do nothing. The flip
     * argument is true when the facing in attributes[16] is 0.
     */
    @Override
    public final void draw(Graphics g, int screenX, int screenY) {
        if (!this.hasFlag(16) || this.hasFlag(8192) || Game.player.inMenu) return;
        SpriteSheet sheet = this.getAnimation();
        if (sheet == null) return;
        sheet.drawParts(g, this.attributes[7], this.frameOffset[0], screenX, screenY, this.attributes[16] == 0, false);
        if (!this.hasFlag(8192)) this.drawPending(g, screenX, screenY - 50);
    }

    /**
     * Runs one tick and always returns false. Target priority is checked in this order. First,
     * being 300 or more from the first player snaps the sprite beside the player. Next, if
     * inCombatState() holds and motion[2] exceeds 10, it takes the first targetable, finished game
     * entity. Next, it takes the first state-0 pickup within 300 of the player. Last, being 80 or
     * more away means follow the player.
     */
    @Override
    public final boolean processState() {
        for (int i = 0; i < entities.size(); i++) {
            Enemy2 e = (Enemy2) entities.elementAt(i);
            if (e != null && e.hasFlag(8192)) {
                entities.removeElementAt(i--);
            }
        }
        if (this.hasFlag(16) && !this.hasFlag(8192) && !Game.player.inMenu) {
            targetKind = -1;
            if (distanceToPlayer() >= 300) {
                targetType = 0;
                target = Game.player;
                targetKind = 1;
            } else if (Game.player.inCombatState() && motion[2] > 10) {
                for (int i = 0; i < Game.entityCount; i++) {
                    Sprite2 entity = Game.entities[Game.entityIndex[i]];
                    // isFinished is always false for this final class, so another companion of
                    // this class is never chosen here.
                    if (entity != null && entity.isBlocked() && entity.isFinished()) {
                        target = entity;
                        targetType = 1;
                        targetKind = 2;
                        break;
                    }
                }
            }
            if (targetKind == -1 && entities.size() != 0) {
                for (int i = 0; i < entities.size(); i++) {
                    Enemy2 enemy = (Enemy2) entities.elementAt(i);
                    if (enemy.attributes[3] == 0) {
                        int dx = Game.player.attributes[8] - enemy.attributes[8];
                        int dy = Game.player.attributes[9] - enemy.attributes[9];
                        if (RandomUtil.isqrt(dx * dx + dy * dy) < 300) {
                            target = enemy;
                            targetType = 2;
                            targetKind = 0;
                            break;
                        }
                    }
                }
            }
            if (targetKind == -1 && distanceToPlayer() >= 80) {
                targetKind = 4;
            }
            if (isFrameDone()) {
                moveByStep();
            }
            switch (attributes[3]) {
                case 0:
                    switch (targetKind) {
                        case 0:
                        case 2:
                            setState((short) 1);
                            return false;
                        case 1:
                            // Snaps to offset (15, -2) from the player and copies the player's
                            // facing. State 16 then lasts until the next frame start.
                            setPosition((short) (15 + Game.player.attributes[8]), (short) (-2 + Game.player.attributes[9]));
                            heading = Game.player.attributes[16];
                            direction = isOne(heading);
                            if (this.attributes[15] != direction) {
                                this.syncHeading();
                                this.syncDirection();
                            }
                            setState((short) 16);
                            return false;
                        case 4:
                            target = Game.player;
                            targetType = 0;
                            setState((short) 1);
                            return false;
                        default:
                            return false;
                    }
                case 1: {
                    this.attributes[8] = (short) (this.attributes[8] + this.velX);
                    this.attributes[9] = (short) (this.attributes[9] + this.velY);
                    int deltaX = this.attributes[8] - this.targetX;
                    int deltaY = this.attributes[9] - this.targetY;
                    int dist = RandomUtil.isqrt(deltaX * deltaX + deltaY * deltaY);
                    int triggerThreshold;
                    // The arrival radius depends on the target type: 60 for the player, 25 for an
                    // entity, 6 for a pickup.
                    if (this.targetType == 0) {
                        triggerThreshold = 60;
                    } else if (this.targetType == 1) {
                        triggerThreshold = 25;
                    } else {
                        triggerThreshold = 6;
                    }
                    if (dist < triggerThreshold) {
                        this.velX = 0;
                        this.velY = 0;
                        this.targetX = 0;
                        this.targetY = 0;
                        switch (this.targetType) {
                            case 0:
                                // The sprite returns to idle only when the player is in state 0,
                                // 3, 4, 5 or 6. Otherwise it stays in state 1 with its velocity
                                // and stored target cleared.
                                if (Game.player.attributes[3] != 0
                                        && Game.player.attributes[3] != 3
                                        && Game.player.attributes[3] != 4
                                        && Game.player.attributes[3] != 5
                                        && Game.player.attributes[3] != 6) {
                                    break;
                                }
                                this.setState((short) 0);
                                return false;
                            case 1:
                                break;
                            case 2:
                                // If pickups remain, the sprite starts collecting; if the list has
                                // emptied, it falls back to following the player.
                                if (entities.size() != 0) {
                                    this.setState((short) 2);
                                    return false;
                                }
                                this.targetType = 0;
                                this.target = Game.player;
                                this.targetKind = 4;
                                return false;
                            default:
                                return false;
                        }
                        break;
                    }
                    // Not yet arrived: the sprite re-aims at the target's current position and
                    // splits moveSpeed along the angle. Its facing becomes 0 when the horizontal
                    // velocity is negative and 1 otherwise, and a facing change ends the tick
                    // after syncing.
                    this.targetX = this.target.attributes[8];
                    this.targetY = this.target.attributes[9];
                    int angle = RandomUtil.angleOf(this.targetX - this.attributes[8], this.targetY - this.attributes[9]);
                    this.velX = RandomUtil.cosScaled(moveSpeed, angle);
                    this.velY = RandomUtil.sinScaled(moveSpeed, angle);
                    if (this.velX < 0) {
                        this.attributes[16] = 0;
                    } else {
                        this.attributes[16] = 1;
                    }
                    this.direction = isOne(this.attributes[16]);
                    if (this.attributes[15] != this.direction) {
                        this.syncHeading();
                        this.syncDirection();
                        return false;
                    }
                    break;
                }
                case 2:
                    // At a frame start, the first pickup that collides with this sprite is
                    // collected and removed; flagged entries found on the way are dropped. The
                    // sprite then returns to idle whether or not anything was collected.
                    if (this.isAtFrameStart()) {
                        for (int i = 0; i < entities.size(); i++) {
                            Enemy2 pickup = (Enemy2) entities.elementAt(i);
                            if (pickup != null) {
                                if (pickup.hasFlag(8192)) {
                                    entities.removeElementAt(i--);
                                } else if (pickup.collidesWith(this)) {
                                    pickup.handleRequest(Game.player);
                                    entities.removeElementAt(i);
                                    break;
                                }
                            }
                        }
                        this.targetX = 0;
                        this.targetY = 0;
                        this.setState((short) 0);
                        return false;
                    }
                    break;
                case 16:
                    if (this.isAtFrameStart()) {
                        this.setState((short) 0);
                        return false;
                    }
                    break;
                default:
                    return false;
            }
        }
        return false;
    }

    @Override
    public final byte[][] getFrameData() {
        return null;
    }

    /**
     * While motion[2] is 10 or less, only states 0, 2 and 16 are accepted, plus state 1 when the
     * target type is not 1. Example: with motion[2] = 5, moving toward a pickup is allowed, but
     * moving toward an entity is silently ignored.
     */
    @Override
    public final void setState(short newState) {
        // Below the threshold only the basic states may be entered
        if (this.motion[2] <= 10 && newState != 0 && (newState != 1 || targetType == 1) && newState != 2 && newState != 16) {
            return;
        }
        this.nextState = newState;
        this.savedState = this.attributes[3];
        this.lastState = this.attributes[3];
        this.attributes[3] = newState;
        this.onStateChanged();
        this.motion[1] = (short) this.getFrameFlags();
    }

    /**
     * Always false, so Bullet.applyHits, which requires isFinished, never hits this sprite.
     */
    @Override
    public final boolean isFinished() {
        return false;
    }

    @Override
    public final void onTimeout() {
        if (this.isAtFrameStart()) {
            this.setState((short) 0);
        }
    }

    /**
     * Raises the level by one and recomputes stats. Zone 3 fills slots 22 to 24; other zones fill
     * slots 19 to 21. Example at level 12: zone 3 gives motion[22] = 10 * 13 / 100 = 1. Other
     * zones give motion[19] = 1, motion[20] = 36 and motion[21] = 2; levels up to 5 give 3
     * instead.
     */
    public final void advanceLevel() {
        short next = (short) (this.motion[0] + 1);
        this.motion[0] = next;
        this.motion[15] = 0;
        recalcStats();
        if (this.motion[14] == 3) {
            this.motion[23] = next;
            this.motion[22] = (short) (10 * (next + 1) / 100);
            this.motion[24] = (short) (next / 100);
            return;
        }
        this.motion[19] = (short) (next * 10 / 100);
        this.motion[20] = (short) (next * 3);
        if (next > 5) {
            this.motion[21] = 2;
            return;
        }
        this.motion[21] = 3;
    }
}
