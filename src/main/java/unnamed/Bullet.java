/*
 * Manages a fixed pool of 40 projectiles. spawn claims the lowest free slot and fills it from a
 * template row. updateAll, called once per tick, advances the animation, tests hits, moves the
 * shot and handles landing and fuses. transition either starts the follow-up animation or calls
 * release, which frees the slot. A live slot stores its own index in attrs[0] and a free one
 * stores -1. A live bullet marks its cell on tile layer 3 with -127 plus its index.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Bullet {
    public static Bullet[] pool;
    public static int count;
    /**
     * Overwritten by each spawn, so every bullet's hit reaction uses the template of the latest
     * shot.
     */
    private static int hitStateOffset = 0;
    static byte[][] templates = new byte[0][];
    /**
     * Lowest free slot index, or 40 when the pool is full.
     */
    private static int nextFree;
    /**
     * Index layout: 0 slot, 1 phase (0 flying, 1 follow-up), 2 flag bits, 3 sheet, 4 animation, 5
     * follow-up animation or -1, 6 and 7 position, 8 height, 9 to 11 speeds, 14 damage, 16 fuse
     * setting or -1.
     */
    public int[] attrs;
    private Sprite2 owner;
    private int fuse;
    private int kind;
    private boolean exploded;
    private short[] frameCursor;
    private int age;
    private int nextX;
    private int nextY;

    static {
        pool = new Bullet[40];
        nextFree = 0;
        count = 0;
        for (int i = 0; i < 40; i++) {
            pool[i] = new Bullet();
            pool[i].attrs[0] = -1;
        }
    }

    public Bullet() {
        this.attrs = new int[17];
        this.frameCursor = new short[2];
    }

    /**
     * Flag bits decide who can be hit: 4 players, 8 Enemy3 entities, 16 Spawners; bit 32 mirrors
     * the drawing. So an Enemy3 shooter (21) hits players and spawners, a BattleHero (25) hits
     * enemies and spawners, and anyone else (29) hits all three. Returns null when the pool is
     * full, or when bit 2 is set and the start tile on layer 1 is not negative. Only the name
     * "grenade" gives kind 1.
     */
    public static Bullet spawn(final String name, final int templateId, final boolean flipped, final int x, final int y, final int height, final Sprite2 shooter) {
        int flags;
        if (shooter instanceof Enemy3) {
            flags = 21;
        } else if (shooter instanceof BattleHero) {
            flags = 25;
        } else {
            flags = 29;
        }
        Bullet.hitStateOffset = Bullet.templates[templateId][7];
        if (flipped) {
            flags |= 32;
        }
        final short sheet = Game.effectSheet;
        final byte anim = Bullet.templates[templateId][0];
        final byte nextAnim = Bullet.templates[templateId][1];
        int speedX;
        if (flipped) {
            speedX = -Bullet.templates[templateId][2];
        } else {
            speedX = Bullet.templates[templateId][2];
        }
        final byte speedY = Bullet.templates[templateId][3];
        final byte speedZ = Bullet.templates[templateId][4];
        final byte fuseTime = Bullet.templates[templateId][5];
        final int damage = 5 + shooter.motion[6];
        Bullet bullet;
        if (Bullet.nextFree == 40) {
            bullet = null;
        } else if ((flags & 0x2) != 0x2 || Game.tileMap.getLayer1Tile(x, y) < 0) {
            final Bullet slot = Bullet.pool[Bullet.nextFree];
            slot.attrs[0] = Bullet.nextFree;
            slot.attrs[1] = 0;
            slot.attrs[2] = flags;
            slot.attrs[3] = sheet;
            slot.attrs[4] = anim;
            slot.attrs[5] = nextAnim;
            slot.attrs[6] = x;
            slot.attrs[7] = y;
            slot.setOffsets(height, speedX, speedY, speedZ);
            slot.attrs[16] = fuseTime;
            slot.owner = shooter;
            slot.fuse = -1;
            int next = 1 + Bullet.nextFree;
            Bullet.nextFree = next;
            // If no later slot is free, nextFree ends at 40, and spawn returns null until a
            // release.
            for (; next < 40; next++) {
                if (Bullet.pool[next].attrs[0] < 0) {
                    Bullet.nextFree = next;
                    break;
                }
                ++Bullet.nextFree;
            }
            ++Bullet.count;
            bullet = slot;
        } else {
            bullet = null;
        }
        if (bullet != null) {
            bullet.attrs[14] = damage;
            bullet.attrs[15] = 1;
            bullet.kind = 0;
            bullet.exploded = false;
            if (name.equals("grenade")) {
                bullet.kind = 1;
            }
        }
        return bullet;
    }

    /**
     * Without a follow-up animation the slot is freed. Otherwise the bullet enters phase 1 until
     * its animation cursor returns to 0, 0.
     */
    private void transition() {
        if (this.attrs[5] == -1) {
            this.release();
        } else {
            this.attrs[4] = this.attrs[5];
            this.attrs[1] = 1;
        }
    }

    public static void removeAll() {
        int i = 0;
        while (i < 40) {
            if (null != Bullet.pool[i] && Bullet.pool[i].attrs[0] >= 0) {
                Bullet.pool[i].release();
            }
            ++i;
        }
    }

    private void setOffsets(final int height, final int speedX, final int speedY, final int speedZ) {
        this.attrs[8] = height;
        this.attrs[9] = speedX;
        this.attrs[10] = speedY;
        this.attrs[11] = speedZ;
        this.age = 0;
    }

    /**
     * The hit box comes from the current frame and is placed at the drawn position, raised by the
     * height. A target counts only if its y is within half a tile width of the bullet's. Every
     * matching player is hit, but only the first Enemy3, and a hit Spawner returns true at once.
     * Knockback direction follows the sign of the horizontal speed.
     */
    private static boolean applyHits(final Bullet bullet) {
        final short[] hitBox = Game.spriteSheets[bullet.attrs[3]].getBuffer((byte) 2, bullet.attrs[4], bullet.frameCursor[0]);
        RandomUtil.translate(hitBox, bullet.attrs[6], bullet.attrs[7] - bullet.attrs[8]);
        boolean entityHits;
        if (0x4 == (0x4 & bullet.attrs[2])) {
            entityHits = false;
            for (int i = 0; i < Game.players.length; i++) {
                final short[] collisionBox = Game.players[i].getCollisionBox();
                if (Math.abs(Game.players[i].attributes[9] - bullet.attrs[7]) < Game.tileMap.getTileWidth() >> 1
                        && RandomUtil.rectsOverlap(hitBox, collisionBox)
                        && Game.players[i].isFinished()) {
                    if (bullet.attrs[9] > 0) {
                        Game.players[i].direction = BattleHero.isOne((short) 1);
                    } else {
                        Game.players[i].direction = BattleHero.isOne((short) 0);
                    }
                    Game.players[i].setState((short) (25 + Bullet.hitStateOffset));
                    Game.players[i].canPass(bullet.owner, bullet.attrs[14]);
                    entityHits = true;
                }
            }
        } else {
            entityHits = false;
        }
        if (0x8 == (0x8 & bullet.attrs[2])) {
            for (int i = 0; i < Game.entityCount; i++) {
                Sprite2 sprite2 = Game.entities[Game.entityIndex[i]];
                if (sprite2 != null &&
                        !sprite2.hasFlag(8192) &&
                        sprite2.isFinished() &&
                        Math.abs(sprite2.attributes[9] - bullet.attrs[7]) < Game.tileMap.getTileWidth() >> 1 &&
                        RandomUtil.rectsOverlap(hitBox, sprite2.getCollisionBox())
                        && sprite2 instanceof Enemy3) {
                    if (bullet.attrs[9] > 0) {
                        sprite2.direction = Sprite2.isOne((short) 1);
                    } else {
                        sprite2.direction = Sprite2.isOne((short) 0);
                    }
                    sprite2.setState((short) (10 + Bullet.hitStateOffset));
                    sprite2.canPass(bullet.owner, bullet.attrs[14]);
                    entityHits = true;
                    break;
                }
            }
        }
        if ((0x10 & bullet.attrs[2]) == 16) {
            for (int i = 0; i < Game.entityCount; i++) {
                Sprite2 sprite2 = Game.entities[Game.entityIndex[i]];
                if (sprite2 != null &&
                        !sprite2.hasFlag(8192) &&
                        sprite2.isFinished() &&
                        Math.abs(sprite2.attributes[9] - bullet.attrs[7]) < Game.tileMap.getTileWidth() >> 1 &&
                        RandomUtil.rectsOverlap(hitBox, sprite2.getCollisionBox())
                        && sprite2 instanceof Spawner) {
                    if (bullet.attrs[9] > 0) {
                        sprite2.direction = Sprite2.isOne((short) 1);
                    } else {
                        sprite2.direction = Sprite2.isOne((short) 0);
                    }
                    sprite2.canPass(bullet.owner, bullet.attrs[14]);
                    return true;
                }
            }
            return entityHits;
        }
        return entityHits;
    }

    /**
     * A burning fuse skips ticks until it reaches -1 and then transitions. A phase-1 bullet keeps
     * hitting until its animation ends. A flying bullet that hits anything transitions.
     */
    public static void updateAll() {
        for (int i = 39; i >= 0; i--) {
            if (null != Bullet.pool[i] && Bullet.pool[i].attrs[0] >= 0) {
                final Bullet bullet = Bullet.pool[i];
                Game.spriteSheets[bullet.attrs[3]].advanceFrame((short) bullet.attrs[4], bullet.frameCursor);
                if (bullet.fuse >= 0) {
                    --bullet.fuse;
                    if (bullet.fuse != -1) {
                        continue;
                    }
                } else if (bullet.attrs[1] == 1) {
                    applyHits(bullet);
                    if (bullet.frameCursor[0] == 0 && bullet.frameCursor[1] == 0) {
                        bullet.release();
                    }
                    continue;
                } else if (!applyHits(bullet)) {
                    bullet.nextX = bullet.attrs[6];
                    bullet.nextY = bullet.attrs[7];
                    // The stored position is replaced every tick while the step is speed times
                    // age, so steps grow: with speed 3, a bullet moves 3 and then 6.
                    bullet.age = (1 + bullet.age);
                    if (bullet.attrs[9] != 0) {
                        bullet.nextX += bullet.attrs[9] * bullet.age;
                    }
                    if (bullet.attrs[10] != 0) {
                        bullet.nextY += bullet.attrs[10] * bullet.age;
                    }
                    boolean landed = false;
                    if (bullet.attrs[11] != 0 || (bullet.attrs[8] > 0 && bullet.kind > 0)) {
                        // Height changes by speedZ * age - 4 * age². The bullet lands when its
                        // height reaches 0, or when the same change once more would take it there.
                        // Example: from height 20 with speedZ 10, the height goes 26, 30, then 24.
                        bullet.attrs[8] += bullet.attrs[11] * bullet.age + (-8 * bullet.age * bullet.age >> 1);
                        if (bullet.attrs[8] <= 0 || bullet.attrs[11] * bullet.age + (-8 * bullet.age * bullet.age >> 1) + bullet.attrs[8] <= 0) {
                            bullet.setOffsets(0, 0, 0, 0);
                            landed = true;
                        }
                    }
                    // The first landing starts a bounce with height 30 and speeds 2, 2, 3. The
                    // second landing either transitions (fuse -1) or lights the fuse for 1000 *
                    // setting / 70 ticks; a setting of 7 gives 100.
                    if (landed) {
                        if (!bullet.exploded) {
                            bullet.exploded = true;
                            bullet.setOffsets(30, 2, 2, 3);
                        } else {
                            if (bullet.attrs[16] == -1) {
                                bullet.transition();
                                continue;
                            }
                            bullet.fuse = 1000 * bullet.attrs[16] / 70;
                        }
                    }
                    if (RandomUtil.containsPoint(bullet.nextX, bullet.nextY, Game.walkArea)) {
                        // Without bit 1, a bullet moves only if bit 2 is set and the next cell is
                        // not blocked. Every flag value from spawn includes bit 1.
                        if (0x1 != (0x1 & bullet.attrs[2]) && (0x2 != (0x2 & bullet.attrs[2]) || Game.tileMap.isBlocked(bullet.nextX, bullet.nextY))) {
                            bullet.transition();
                            continue;
                        }
                        Game.tileMap.setTileAt((byte) 3, bullet.attrs[6], bullet.attrs[7], (byte) 0);
                        bullet.attrs[6] = bullet.nextX;
                        bullet.attrs[7] = bullet.nextY;
                        Game.tileMap.setTileAt((byte) 3, bullet.attrs[6], bullet.attrs[7], (byte) (-127 + bullet.attrs[0]));
                        continue;
                    }
                    bullet.transition();
                    continue;
                }
                bullet.transition();
            }
        }
    }

    /**
     * Lowering nextFree here keeps spawn taking the lowest free slot.
     */
    private void release() {
        if (this.attrs[0] < Bullet.nextFree) {
            Bullet.nextFree = this.attrs[0];
            if (this.attrs[0] < 0) {
                System.out.println("destroy(): error!");
            }
        }
        this.attrs[0] = -1;
        this.owner = null;
        --Bullet.count;
        Game.tileMap.setTileAt((byte) 3, this.attrs[6], this.attrs[7], (byte) 0);
    }

    /**
     * The frame is raised by the height. While a fuse burns, 70 * fuse / 1000 is drawn in red 10
     * pixels above; 100 ticks show 7.
     */
    public final void draw(final Graphics graphics, final int screenX, final int screenY) {
        final int drawY = screenY - this.attrs[8];
        Game.spriteSheets[this.attrs[3]].drawFrame(graphics, this.attrs[4], this.frameCursor[0], screenX, drawY, (0x20 & this.attrs[2]) == 0x20);
        if (this.fuse >= 0) {
            graphics.setColor(16711680);
            graphics.drawString(String.valueOf(70 * this.fuse / 1000), screenX, drawY - 10, 33);
        }
    }
}
