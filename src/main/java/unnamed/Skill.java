/*
 * Tracks one skill's level, active flag, spent points, cooldown and duration, with skillId
 * selecting its rows in the GameData name, stat and slot tables. Text comes from a GameData
 * template whose letter placeholders are filled with numbers from computeStats. Level changes take
 * points from or return points to Game.players[0].motion[11], then call recalcStats((byte) 2,
 * false) on the first player or on Game.player.
 */
package unnamed;

public final class Skill {

    public static final String[] MESSAGES = {
        "Tăng thời gian thành công!",
        "Điểm kỹ năng chưa đủ!",
        "Đẳng cấp đã đủ!",
        "Không có kỹ năng"
    };

    public int level;

    byte skillType;

    /**
     * Index from GameData
     */
    private int skillId;

    private boolean active;

    /**
     * Sum of points paid through trainOneLevel; downgradeToBase refunds all of it and then sets it
     * to 0.
     */
    private int spentPoints;
    private int maxLevel;

    private int cooldown;

    private int duration;

    /**
     * With next true this describes the next level and with next false the current one, where
     * level 0 falls back to level 1. With next true, any multiple of 10 (0, 10, 20, ...) returns
     * the fixed top-level text instead.
     */
    private String describeLevel(boolean next) {
        if (next && level % 10 == 0) {
            return "Đã đến đẳng cấp cao nhất!";
        }
        StringBuffer stringbuffer = new StringBuffer();
        if (getNextCost() > 0) {
            stringbuffer.append(next ? "& Cấp dưới &" : "& Cùng cấp &");
        }
        stringbuffer.append(next ? formatDescription(level + 1) : level == 0
                ? formatDescription(1) : formatDescription(level));
        return stringbuffer.toString();
    }

    /**
     * Replaces the placeholders M, N, K, Y, D, X and E in the description
     * template with the stats of the given level.
     */
    private String formatDescription(int lvl) {
        // Only indices 0 to 2 are filled by computeStats, so the Y, D, X and E placeholders always
        // become "0".
        short[] stats = computeStats(lvl, true);
        String s = GameData.objectNames[skillId][1];
        int index = -1;
        // Each placeholder replaces only its first match. For example, if objectStats[skillId][9]
        // is 10, then at level 3 stats[0] is 10 + 2*2 = 14 and "+M" becomes "+14".
        if ((index = GameData.objectNames[skillId][1].indexOf("M")) != -1) {
            String before = GameData.objectNames[skillId][1].substring(0, index);
            String after = GameData.objectNames[skillId][1].substring(
                    index + 1, GameData.objectNames[skillId][1].length());
            s = before + String.valueOf(stats[0]) + after;
        }

        if ((index = s.indexOf("N")) != -1) {
            String before = s.substring(0, index);
            String after = s.substring(index + 1, s.length());
            s = before + String.valueOf(stats[1]) + after;
        }
        if ((index = s.indexOf("K")) != -1) {
            String before = s.substring(0, index);
            String after = s.substring(index + 1, s.length());
            s = before + String.valueOf(stats[2]) + after;
        }
        if ((index = s.indexOf("Y")) != -1) {
            String before = s.substring(0, index);
            String after = s.substring(index + 1, s.length());
            s = before + String.valueOf(stats[3]) + after;
        }
        if ((index = s.indexOf("D")) != -1) {
            String before = s.substring(0, index);
            String after = s.substring(index + 1, s.length());
            s = before + String.valueOf(stats[4]) + after;
        }
        if ((index = s.indexOf("X")) != -1) {
            String before = s.substring(0, index);
            String after = s.substring(index + 1, s.length());
            s = before + String.valueOf(stats[5]) + after;
        }
        if ((index = s.indexOf("E")) != -1) {
            String before = s.substring(0, index);
            String after = s.substring(index + 1, s.length());
            s = before + String.valueOf(stats[6]) + after;
        }

        return s;
    }

    public Skill(int id) {
        this(id, 5);
    }

    /**
     * A new skill starts at level 0 and inactive, with duration 350; the one-argument constructor
     * passes a maxLevel of 5.
     */
    public Skill(int id, int levelCap) {
        skillType = -1;
        skillId = id;
        level = 0;
        active = false;
        spentPoints = 0;
        maxLevel = levelCap;
        duration = 350;
        cooldown = 0;
    }

    ///
    /// GETTER
    ///
    public final int getSkillId() {
        return skillId;
    }

    public final boolean isActive() {
        return active;
    }

    public final int getLevel() {
        return level;
    }

    public final int getMaxLevel() {
        return maxLevel;
    }

    /**
     * @return 1 once the skill has a level, otherwise the base cost from GameData
     */
    public final int getNextCost() {
        // Same formula as getUpgradeCost: the first level costs the table value in column 6, and
        // each later level costs 1.
        return level > 0 ? 1 : GameData.objectStats[skillId][6];
    }

    public final int getBaseCost() {
        // Only this lookup guards against a negative skillId; the other lookups index GameData
        // directly.
        return skillId < 0 ? 0 : GameData.objectStats[skillId][0];
    }

    public final int getUpgradeCost() {
        return level > 0 ? 1 : GameData.objectStats[skillId][6];
    }

    public final String getDescription() {
        StringBuffer buffer = new StringBuffer();
        // Column 2 of the name row is the header. When the skill is active, the next-level text is
        // appended after another '&'.
        buffer.append(GameData.objectNames[skillId][2] + "&");
        buffer.append(describeLevel(false));
        if (active) {
            buffer.append("&");
            buffer.append(describeLevel(true));
        }
        return buffer.toString();
    }

    public final String getName() {
        return GameData.objectNames[skillId][0];
    }

    public final short[] getStatTable() {
        // Returns the GameData row itself, so writing into the result changes the shared table.
        return GameData.objectShapes[skillId];
    }

    public final boolean isSpecial() {
        return GameData.objectStats[skillId][1] == 2;
    }

    public final int getCooldown() {
        return cooldown;
    }

    public final int getDuration() {
        return duration;
    }

    public final int getSpentPoints() {
        return spentPoints;
    }

    ///
    /// SETTER
    ///
    public final void setLevel(int i) {
        level = i;
    }

    public final void setDuration(int t) {
        duration = t;
    }

    public final void setCooldown(int t) {
        cooldown = t;
        // Negative values are clamped, so cooldown never goes below 0.
        if (cooldown < 0) {
            cooldown = 0;
        }
    }

    public final void setActive(boolean b) {
        active = b;
    }

    public final void setSkillId(int i) {
        skillId = i;
    }

    public final void setMaxLevel(int i) {
        maxLevel = i;
    }

    public final void setSpentPoints(int i) {
        spentPoints = i;
    }

    /**
     * Compute stat table for a given level
     */
    public final short[] computeStats(int lvl, boolean addBase) {
        short[] stats = new short[7];

        // Without addBase, any level of 0 or below gives all zeros. With addBase, level 0 gives
        // each base minus 2.
        if (!addBase && lvl <= 0) {
            return stats;
        }
        // Each value grows by 2 per level from its base. At level 1 the values equal the base
        // column values.
        stats[0] = (short) (GameData.objectStats[skillId][9] + 2 * (lvl - 1));
        stats[1] = (short) (GameData.objectShapes[skillId][4] + 2 * (lvl - 1));
        stats[2] = (short) (GameData.objectShapes[skillId][9] + 2 * (lvl - 1));

        return stats;
    }

    public final short getPrimaryValue() {
        return computeStats(level, true)[0];
    }

    public final void activate() {
        // Has no effect if already active, so repeated calls raise the level only once.
        if (active) {
            return;
        }
        level++;
        active = true;
    }

    /**
     * Spends skill points of the first player to raise the level by one.
     *
     * @return true if the level was raised, false if there were not enough points
     */
    public final boolean upgrade() {
        // The cost is read before level++, so going from level 0 charges column 6. Unlike
        // trainOneLevel, the cost is not added to spentPoints.
        if (Game.players[0].motion[11] < getUpgradeCost()) {
            return false;
        }

        Game.players[0].motion[11] -= getUpgradeCost();
        level++;
        active = true;
        computeStats(level, true);
        Game.players[0].recalcStats((byte) 2, false);
        return true;
    }

    public final boolean downgradeToBase() {
        // Returns false at level 1. Any other level, including 0, is set to 1 and spentPoints is
        // refunded.
        if (level == 1) {
            return false;
        }
        Game.players[0].motion[11] += spentPoints;
        spentPoints = 0;
        level = 1;
        computeStats(level, true);
        Game.player.recalcStats((byte) 2, false);
        return true;
    }

    /**
     * Resets the level to 0 and clears the active flag.
     */
    public final void reset() {
        // An inactive skill is left unchanged and Game.player is not recalculated.
        if (!active) {
            return;
        }
        level = 0;
        active = false;
        Game.player.recalcStats((byte) 2, false);
    }

    public final void setSlotValue(int slot) {
        // For example, a maxLevel of 5 stores 16 in the slot.
        Game.players[0].skillIds[slot] = (short) (11 + maxLevel);
    }

    public final int trainOneLevel() {
        // Starts as 2 (SV_LEVEL), which is returned unchanged when the level is already 10 or
        // more.
        int statusCode = SV_LEVEL;
        // A cost of zero or less means nothing more can be trained, so SV_FINISH is returned.
        if (getNextCost() <= 0) {
            statusCode = SV_FINISH;
        } else {
            if (level < 10) {
                if (Game.players[0].motion[11] < getNextCost()) {
                    return SV_SP;
                }
                // getNextCost is read again before level++, so the same amount is deducted and
                // recorded. For example, with a column-6 cost of 3, level 0 spends 3 and reaches
                // level 1; later steps spend 1 each.
                Game.players[0].motion[11] -= getNextCost();
                spentPoints += getNextCost();
                level++;
                computeStats(level, true);
                Game.players[0].recalcStats((byte) 2, false);
                return SV_ADD_OK;
            }
        }
        return statusCode;

    }

    /**
     * Result codes returned by trainOneLevel.
     */
    public final static int SV_ADD_OK = 0;
    public final static int SV_SP = 1;
    public final static int SV_LEVEL = 2;
    public final static int SV_FINISH = 3;
}
