/*
 * Models a breakable object whose stored value runs down as it is hit; it shows its wear through
 * states and drops loot once the value is used up. updateAi copies its setup from attributes into
 * a fresh motion array, with the start value in motion[3] and the running value in motion[2]. Each
 * hit through canPass sets an odd damage state, and onTimeout turns that into the matching even
 * resting state at the next frame start. At zero it goes to state 6, where processState runs
 * onCustomTick to spawn an Enemy2 drop and possibly Dash entities, while onStateChanged keeps the
 * frame in step with the state.
 */
package unnamed;

public final class Spawner extends Sprite2 {
    /**
     * Indexed by state: states 0 to 6 pick the frame of the same number, while state 8 falls
     * outside the table and keeps the current frame.
     */
    private static short[][] frameTable = {{0}, {1}, {2}, {3}, {4}, {5}, {6}};

    @Override
    public final void onCustomTick() {
        Sprite2 spawnedEntity;
        Enemy2 enemy;
        Dash extraEntity;
        // Work happens only at a frame start, and each such call also counts up the active hero's
        // auxValue.
        if (isAtFrameStart()) {
            BattleHero hero = Game.player;
            hero.auxValue = 1 + hero.auxValue;
            if (motion[2] <= 0) {
                // Half of the first party member's motion[32], rounded down, is added to the
                // extra-drop chance, e.g. 25 gives 12.
                int luckyBonus = Game.players[0].motion[32] >> 1;
                spawnedEntity = Game.findEntity(Enemy2.typeId);
                if (spawnedEntity instanceof Enemy2) {
                    enemy = (Enemy2) Game.getEntity(spawnedEntity, false);
                    if (enemy != null) {
                        // The drop sits 3 units off attributes[9], while the extra Dash drops
                        // further down use this object's exact position.
                        enemy.setPosition(attributes[8], (short) (3 + attributes[9]));
                        // An even chance picks either the quest's reward list or its requirement
                        // list, both indexed by motion[15], and the drop's motion[14] records
                        // which one (1 means reward).
                        boolean fromRewards = RandomUtil.chance(50);
                        short[] itemPool = fromRewards
                                ? GameData.questRewards[motion[15]]
                                : GameData.questRequires[motion[15]];
                        enemy.motion[14] = (short) (fromRewards ? 1 : 0);
                        if (itemPool.length != 0) {
                            // Lower indices are favoured by the weighted roll
                            boolean stopped = false;
                            do {
                                int pick = RandomUtil.nextInt(itemPool.length);
                                if (RandomUtil.chance(100 - pick, pick * 10)) {
                                    enemy.motion[15] = itemPool[pick];
                                    stopped = true;
                                }
                            } while (!stopped);
                            // Reward drops take their value from itemValues and carry this
                            // object's motion[17] to motion[19] as stats; other drops use
                            // skillStats.
                            if (enemy.motion[14] == 1) {
                                enemy.attributes[7] = GameData.itemValues[enemy.motion[15]][0];
                                enemy.stats = new int[]{motion[17], motion[18], motion[19]};
                            } else {
                                enemy.attributes[7] = GameData.skillStats[enemy.motion[15]][0];
                            }
                            Sprite.entities.addElement(enemy);
                        } else {
                            // With an empty pool the drop is ticked once but is never added to
                            // Sprite.entities.
                            enemy.onCustomTick();
                        }
                    } else {
                        System.out.println(">> ERROR: vật phẩm không tồn tại!");
                    }
                } else {
                    System.out.println(">>ERROR: vật phẩm mô phỏng theo bản gốc không hợp lệ!!");
                }
                // The extra-drop chance is luckyBonus plus motion[22] percent, e.g. 12 + 10 = 22;
                // on success motion[21] Dash entities are looked up and placed, one per slot.
                if (motion[22] != 0 && RandomUtil.chance(luckyBonus + motion[22])) {
                    for (int slot = 0; slot < motion[21]; slot++) {
                        Sprite2 item = Game.findEntity(Enemy2.altTypeId);
                        if (item instanceof Dash) {
                            extraEntity = (Dash) Game.getEntity(item, false);
                            if (extraEntity != null) {
                                extraEntity.setPosition(attributes[8], attributes[9]);
                                Sprite.entities.addElement(extraEntity);
                            }
                        } else {
                            System.out.println(">>ERROR: XDestructible vật phẩm mô phỏng theo bản gốc không hợp lệ!!");
                        }
                    }
                }
            }
        }
        // Runs at every frame start in any state, setting flag 8192, which isFinished checks.
        if (isAtFrameStart()) {
            clearFlags(16);
            clearFlags(8);
            setFlags(8192);
        }
    }

    @Override
    public final void onStateChanged() {
        // The bounds check leaves the frame unchanged for state 8.
        if (attributes[3] < frameTable.length) {
            super.setFrame(frameTable[attributes[3]][0]);
        }
    }

    @Override
    public final void updateAi() {
        // A new array is made on every call, so any running value is reset to the start value from
        // attributes[15].
        this.motion = new short[23];
        this.motion[3] = this.motion[2] = attributes[15];
        this.motion[14] = attributes[16];
        this.motion[15] = attributes[17];
        this.motion[16] = attributes[18];
        this.motion[17] = attributes[19];
        this.motion[18] = attributes[20];
        this.motion[19] = attributes[21];
        this.motion[20] = attributes[22];
        this.motion[21] = attributes[23];
        this.motion[22] = attributes[24];
        // The starting state comes from attributes[7].
        setState(attributes[7]);
    }

    @Override
    public final void setDirection(short s) {
        // attributes[15] is the start value that the next updateAi copies into motion[2] and
        // motion[3].
        attributes[15] = s;
        onStateChanged();
    }

    @Override
    public final boolean canPass(Sprite2 entity, int damage) {
        // States 6 and 8 are the emptied states, so later hits are refused.
        if (attributes[3] == 6 || attributes[3] == 8) {
            return false;
        }
        // The hit size is damage plus the hitter's motion[6], applied as a negative offset through
        // addOffsetX.
        addOffsetX(-(damage + entity.motion[6]));
        // Example: start 30, now 20 gives 3*10/30 = 1, shifted to 2, plus 1 for state 3; at 10
        // left it gives state 5, so a value above zero maps to state 1, 3 or 5.
        if (motion[2] > 0) {
            // Damage stage derived from the lost share of the initial value
            setState((short) (1 + ((3 * (motion[3] - motion[2]) / motion[3]) << 1)));
        } else {
            setState((short) 6);
            // A motion[14] of -1 means no group; any other value, copied from attributes[16], is
            // the group spawned when the value runs out.
            if (motion[14] != -1) {
                CombatUnit.spawnGroup(motion[14], null);
            }
        }
        return true;
    }

    @Override
    public final boolean processState() {
        if (!checkCollision()) {
            // Odd hit states end through onTimeout, even resting states 0, 2 and 4 wait, and state
            // 6 makes the drop; nothing runs while checkCollision reports true.
            switch (attributes[3]) {
                case 0:
                case 2:
                case 4:
                    break;
                case 1:
                case 3:
                case 5:
                    onTimeout();
                    break;
                case 6:
                    onCustomTick();
                    break;
            }
        }
        return false;
    }

    @Override
    public final void syncHeading() {
        // attributes[16] is what updateAi copies into motion[14], the group id spawned at zero.
        attributes[16] = heading;
    }

    @Override
    public final byte[][] getFrameData() {
        return null;
    }

    @Override
    public final void onEnter() {
    }

    @Override
    public final boolean isFinished() {
        // True only in a state other than 6 or 8 while flag 8192 is unset; onCustomTick sets that
        // flag at every frame start.
        if (attributes[3] != 6 && attributes[3] != 8 && !hasFlag(8192)) {
            return true;
        }
        return false;
    }

    @Override
    public final void onTimeout() {
        if (isAtFrameStart()) {
            if (motion[2] > 0) {
                // Drops the +1 used by canPass, so state 3 becomes 2, the resting state of the
                // same stage; an emptied value goes to state 8 instead.
                setState((short) ((3 * (motion[3] - motion[2]) / motion[3]) << 1));
            } else {
                setState((short) 8);
            }
        }
    }
}
