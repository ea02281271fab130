/*
 * Grants one-time achievement rewards. checkAchievements tests a category's thresholds against
 * Game.enemyKills or an entry of Game.player.motion, and passes each reached, unclaimed
 * index to grantReward. grantReward adds a fixed coin or attribute bonus and marks the index in
 * claimed. It then refreshes the player and sends the coins to Achievements. achievementTexts and
 * claimed are static and share one indexing, set up together in the static initializer. Index i in
 * achievementTexts, in claimed and in grantReward's switch always names the same achievement.
 */
package unnamed;

/**
 * Achievement reward system with 23 achievements.
 *
 * <p>Packed string encoding (each entry, {@code '|'}-delimited):
 * <pre>
 *   name|description||reward text
 * </pre>
 *
 * <p>Categories:
 * <ul>
 *   <li>{@code checkAchievements(0)} — kill count ({@link Game#enemyKills})</li>
 *   <li>{@code checkAchievements(1)} — stage cleared without being hurt</li>
 *   <li>{@code checkAchievements(2)} — stage cleared quickly</li>
 *   <li>{@code checkAchievements(3-8)} — stat milestones (motion[8], motion[7], motion[6], motion[3], motion[5], motion[0])</li>
 * </ul>
 *
 * <p>Each achievement can only be granted once ({@link #claimed} guard).
 * Rewards modify {@link Game#money} and {@link BattleHero#extraStats}
 * (indices: 1=max HP, 3=max stamina, 4=attack, 5=defense).
 *
 * @see AchievementNotifier
 */
public final class AchievementRewards {

    /** 23 achievement entries, {@code '|'}-delimited name + desc + reward. */
    private static String[] achievementTexts;

    /** Granted flag per achievement index — prevents double-granting. */
    private static boolean[] claimed;

    /**
     * Check and grant achievements for the given category.
     *
     * <p>Each category checks its specific condition against
     * hard-coded thresholds and calls {@link #grantReward(byte)} for
     * every unclaimed tier that has been reached.
     *
     * @param category 0=kills, 1=stage cleared unhurt, 2=stage cleared quickly,
     *                 3-8=stat milestones
     */
    public static void checkAchievements(byte category) {
        // Within each threshold category the highest tier is tested first, and every reached tier
        // is granted in the same call, so crossing several tiers at once grants them all. Example:
        // with nothing claimed and enemyKills 1500, index 2 is skipped because 1500 < 10000. Index
        // 1 (+8000) and index 0 (+2000) are both granted, adding 10000 coins with two refreshes
        // and two syncs.
        switch (category) {
            case 0: // kills
                // Comparisons are inclusive, so an enemyKills of exactly 100 qualifies for index 0.
                // The claimed test comes first, so a tier that is already claimed short-circuits
                // before the count is read.
                if (!claimed[2] && Game.enemyKills >= 10000) {
                    grantReward((byte) 2);
                }
                if (!claimed[1] && Game.enemyKills >= 1000) {
                    grantReward((byte) 1);
                }
                if (!claimed[0] && Game.enemyKills >= 100) {
                    grantReward((byte) 0);
                }
                break;
            case 1: // stage cleared unhurt
                // Categories 1 and 2 test no value here: the caller decides that the stage
                // condition was met. Repeat calls after the first grant do nothing because of the
                // claimed guard.
                if (!claimed[3]) {
                    grantReward((byte) 3);
                }
                break;
            case 2: // stage cleared quickly
                if (!claimed[4]) {
                    grantReward((byte) 4);
                }
                break;
            // Categories 3 to 8 follow a fixed index layout: the low tier is 5 + (category - 3),
            // the middle tier adds 6 and the high tier adds 12. Category 3 gives 5, 11 and 17, and
            // category 8 gives 10, 16 and 22. A new category must keep this layout aligned with
            // grantReward and achievementTexts.
            case 3: // motion[8] (critical rate)
                // Game.player is read directly here, so it must be non-null whenever an
                // unclaimed tier of categories 3 to 8 is tested.
                if (!claimed[17] && Game.player.motion[8] >= 90) {
                    grantReward((byte) 17);
                }
                if (!claimed[11] && Game.player.motion[8] >= 60) {
                    grantReward((byte) 11);
                }
                if (!claimed[5] && Game.player.motion[8] >= 30) {
                    grantReward((byte) 5);
                }
                break;
            case 4: // motion[7] (defense)
                if (!claimed[18] && Game.player.motion[7] >= 1200) {
                    grantReward((byte) 18);
                }
                if (!claimed[12] && Game.player.motion[7] >= 500) {
                    grantReward((byte) 12);
                }
                if (!claimed[6] && Game.player.motion[7] >= 250) {
                    grantReward((byte) 6);
                }
                break;
            case 5: // motion[6] (attack)
                if (!claimed[19] && Game.player.motion[6] >= 1500) {
                    grantReward((byte) 19);
                }
                if (!claimed[13] && Game.player.motion[6] >= 900) {
                    grantReward((byte) 13);
                }
                if (!claimed[7] && Game.player.motion[6] >= 300) {
                    grantReward((byte) 7);
                }
                break;
            case 6: // motion[3] (max HP)
                if (!claimed[20] && Game.player.motion[3] >= 5500) {
                    grantReward((byte) 20);
                }
                if (!claimed[14] && Game.player.motion[3] >= 3000) {
                    grantReward((byte) 14);
                }
                if (!claimed[8] && Game.player.motion[3] >= 1300) {
                    grantReward((byte) 8);
                }
                break;
            case 7: // motion[5] (max stamina)
                if (!claimed[21] && Game.player.motion[5] >= 2500) {
                    grantReward((byte) 21);
                }
                if (!claimed[15] && Game.player.motion[5] >= 1500) {
                    grantReward((byte) 15);
                }
                if (!claimed[9] && Game.player.motion[5] >= 1000) {
                    grantReward((byte) 9);
                }
                break;
            case 8: // motion[0] (level)
                if (!claimed[22] && Game.player.motion[0] >= 100) {
                    grantReward((byte) 22);
                }
                if (!claimed[16] && Game.player.motion[0] >= 60) {
                    grantReward((byte) 16);
                }
                if (!claimed[10] && Game.player.motion[0] >= 30) {
                    grantReward((byte) 10);
                }
                break;
            // Any other category value is ignored: no reward, refresh or sync happens.
            default:
                break;
        }
    }

    /**
     * Grant the specified achievement reward.
     *
     * <p>Switch on achievement id. Each case adds a fixed amount to the
     * coins or to a player attribute and sets the {@link #claimed} flag.
     * Finishes with {@link BattleHero#recalcStats(byte,boolean)} ({@code type=1})
     * and passes the coin total to {@link Achievements#checkProgress(byte,int)}.
     */
    private static void grantReward(byte id) {
        // grantReward does not test claimed itself, so callers must do it; a second call with the
        // same id would add the bonus again. The notifier is dismissed before any bonus is
        // applied.
        AchievementNotifier.dismiss();
        // p is read once and used by the attribute cases; the coin cases change Game.money
        // directly.
        BattleHero p = Game.player;
        switch (id) {
            case 0: // 100 kills
                // Ids 0, 1, 2, 7, 10, 13, 16, 19 and 22 add coins. The other ids add to
                // p.extraStats at index 1, 3, 4 or 5.
                Game.money += 2000;
                // Each case sets its own flag after applying the bonus, and the flag index must
                // match the id tested in checkAchievements.
                claimed[0] = true;
                break;
            case 1: // 1000 kills
                Game.money += 8000;
                claimed[1] = true;
                break;
            case 2: // 10000 kills
                Game.money += 20000;
                claimed[2] = true;
                break;
            case 3: // stage cleared unhurt
                // Ids 3, 5, 11 and 17 all add to extraStats[5] (10, 10, 20 and 50), a total of 90
                // if all are earned.
                p.extraStats[5] += 10;
                claimed[3] = true;
                break;
            case 4: // stage cleared quickly
                // Ids 4, 6, 12 and 18 add to extraStats[4] (5, 10, 20 and 50), a total of 85.
                p.extraStats[4] += 5;
                claimed[4] = true;
                break;
            case 5: // motion[8] >= 30
                p.extraStats[5] += 10;
                claimed[5] = true;
                break;
            case 6: // motion[7] >= 250
                p.extraStats[4] += 10;
                claimed[6] = true;
                break;
            case 7: // motion[6] >= 300
                Game.money += 4000;
                claimed[7] = true;
                break;
            case 8: // motion[3] >= 1300
                // Ids 8, 14 and 20, granted from motion[3] milestones, add to extraStats[3]: 50 +
                // 150 + 250 = 450 in total.
                p.extraStats[3] += 50;
                claimed[8] = true;
                break;
            case 9: // motion[5] >= 1000
                // Ids 9, 15 and 21, granted from motion[5] milestones, add to extraStats[1], also
                // 450 in total.
                p.extraStats[1] += 50;
                claimed[9] = true;
                break;
            case 10: // motion[0] >= 30
                Game.money += 3000;
                claimed[10] = true;
                break;
            case 11: // motion[8] >= 60
                p.extraStats[5] += 20;
                claimed[11] = true;
                break;
            case 12: // motion[7] >= 500
                p.extraStats[4] += 20;
                claimed[12] = true;
                break;
            case 13: // motion[6] >= 900
                Game.money += 8000;
                claimed[13] = true;
                break;
            case 14: // motion[3] >= 3000
                p.extraStats[3] += 150;
                claimed[14] = true;
                break;
            case 15: // motion[5] >= 1500
                p.extraStats[1] += 150;
                claimed[15] = true;
                break;
            case 16: // motion[0] >= 60
                Game.money += 5000;
                claimed[16] = true;
                break;
            case 17: // motion[8] >= 90
                p.extraStats[5] += 50;
                claimed[17] = true;
                break;
            case 18: // motion[7] >= 1200
                p.extraStats[4] += 50;
                claimed[18] = true;
                break;
            case 19: // motion[6] >= 1500
                Game.money += 10000;
                claimed[19] = true;
                break;
            case 20: // motion[3] >= 5500
                p.extraStats[3] += 250;
                claimed[20] = true;
                break;
            case 21: // motion[5] >= 2500
                p.extraStats[1] += 250;
                claimed[21] = true;
                break;
            case 22: // motion[0] >= 100
                // This is the largest single bonus; all nine coin-granting ids together add 110000
                // coins.
                Game.money += 50000;
                claimed[22] = true;
                break;
            // Reached only with an id outside 0 to 22, which checkAchievements never passes. No
            // flag is set, but the refresh and sync below still run.
            default:
                break;
        }
        // Runs after every grant, coin-only ones included, so a multi-tier check triggers one
        // refresh per granted tier.
        p.recalcStats((byte) 1, false);
        // Sends the coin total after the switch has updated it. Moving this call earlier would
        // send the value from before this reward's coins were added.
        Achievements.checkProgress((byte) 2, Game.money);
    }

    // Static initializer: populate achievement texts
    static {
        // The doubled delimiter leaves an empty field between description and reward text, so
        // splitting an entry on '|' yields four fields with the third one empty. Array order
        // defines the ids, so inserting or reordering entries shifts every claimed index and
        // grantReward case.
        achievementTexts = new String[] {
            // 0: 100 kills
            "Bách Nhân Trảm|giết địch đạt tới 100 người, tiền thưởng 2000,"
                + " Điểm tích lũy +5||tiền thưởng 2000,"
                + " Điểm tích lũy +5",
            // 1: 1000 kills
            "Thiên Nhân Trảm|giết địch đạt tới 1000 người, tiền thưởng 8000,"
                + " Điểm tích lũy +15||tiền thưởng 8000,"
                + " Điểm tích lũy +15",
            // 2: 10000 kills
            "Vạn nhân Trảm|giết địch đạt tới 10000 người, thưởng Kim tiền 20000,"
                + " Điểm tích lũy +250||thưởng Kim tiền 20000,"
                + " Điểm tích lũy +250",
            // 3: stage cleared unhurt
            "Danh Thùy Thanh Sử|Qua cửa không bị chấn thương, tùy thuộc vào mức độ"
                + " thương tích ở các cửa, gia tăng 10 điểm lực phòng ngự,"
                + " Điểm tích lũy +20||gia tăng 10 điểm lực phòng ngự,"
                + " Điểm tích lũy +20",
            // 4: stage cleared quickly
            "Tiên Phong Đại Tương|Qua cửa nhanh chóng, tùy từng cửa thông qua trong"
                + " 30 giây, gia tăng 5 điểm lực công kích,"
                + " Điểm tích lũy +30||gia tăng 5 điểm lực công kích,"
                + " Điểm tích lũy +30",
            // 5: motion[8] >= 30
            "Quân Ti Mã|Bạo kích tỉ lệ đạt tới 30%, lực phòng ngự gia tăng 10 điểm,"
                + " Điểm tích lũy +40||lực phòng ngự gia tăng 10 điểm,"
                + " Điểm tích lũy +40",
            // 6: motion[7] >= 250
            "Giáo Úy|Phòng ngự đạt tới 250, lực công kích gia tăng 10 điểm,"
                + " Điểm tích lũy +20||lực công kích gia tăng 10 điểm,"
                + " Điểm tích lũy +20",
            // 7: motion[6] >= 300
            "Tán Kỵ Thường Thị|Lực công kích đạt tới 300, tiền thưởng 4000,"
                + " Điểm tích lũy +20||tiền thưởng 4000,"
                + " Điểm tích lũy +20",
            // 8: motion[3] >= 1300
            "Đăng Khấu Tương Quân|Sinh mệnh cao nhất đạt tới 1300, gia tăng thể lực"
                + " cao nhất 50 điểm, Điểm tích lũy +20||gia tăng thể lực"
                + " cao nhất 50 điểm, Điểm tích lũy +20",
            // 9: motion[5] >= 1000
            "Hoành Giang Tương Quân|Thể lực cao nhất đạt tới 1000, gia tăng Sinh mệnh"
                + " cao nhất 50 điểm, Điểm tích lũy +25||gia tăng Sinh mệnh"
                + " cao nhất 50 điểm, Điểm tích lũy +25",
            // 10: motion[0] >= 30
            "Chinh Bình Tương Quân|Đẳng cấp đạt tới 30 cấp, tiền thưởng 3000,"
                + " Điểm tích lũy +15||tiền thưởng 3000,"
                + " Điểm tích lũy +15",
            // 11: motion[8] >= 60
            "Đô Hộ Tương Quân|Bạo kích tỉ lệ đạt tới 60%, lực phòng ngự gia tăng 20"
                + " điểm, Điểm tích lũy +70||lực phòng ngự gia tăng 20 điểm,"
                + " Điểm tích lũy +70",
            // 12: motion[7] >= 500
            "Trấn An Tương Quân|phòng ngự giá trị đạt tới 500, lực công kích gia"
                + " tăng 20 điểm, Điểm tích lũy +60||lực công kích gia tăng 20 điểm,"
                + " Điểm tích lũy +60",
            // 13: motion[6] >= 900
            "Bình Đông Tương Quân|Lực công kích đạt tới 900, tiền thưởng 8000,"
                + " Điểm tích lũy +60||tiền thưởng 8000,"
                + " Điểm tích lũy +60",
            // 14: motion[3] >= 3000
            "Vệ Tương Quân|Sinh mệnh cao nhất đạt tới 3000, gia tăng thể lực cao"
                + " nhất 150 điểm, Điểm tích lũy +50||gia tăng thể lực cao nhất 150"
                + " điểm, Điểm tích lũy +50",
            // 15: motion[5] >= 1500
            "Trung Lang Tương|Thể lực cao nhất đạt tới 1500, gia tăng Sinh mệnh"
                + " cao nhất 150 điểm, Điểm tích lũy +50||gia tăng Sinh mệnh"
                + " cao nhất 150 điểm, Điểm tích lũy +50",
            // 16: motion[0] >= 60
            "Phiêu Kỵ Tương Quân|Đẳng cấp đạt tới 60 cấp, tiền thưởng 5000,"
                + " Điểm tích lũy +40||tiền thưởng 5000,"
                + " Điểm tích lũy +40",
            // 17: motion[8] >= 90
            "Xa Kỵ Tương Quân|Bạo kích tỉ lệ đạt tới 90%, lực phòng ngự gia tăng 50"
                + " điểm, Điểm tích lũy +90||lực phòng ngự gia tăng 50 điểm,"
                + " Điểm tích lũy +90",
            // 18: motion[7] >= 1200
            "Trung Hộ Tương Quân|Phòng ngự giá trị đạt tới 1200, lực công kích gia"
                + " tăng 50 điểm, Điểm tích lũy +80||lực công kích gia tăng 50 điểm,"
                + " Điểm tích lũy +80",
            // 19: motion[6] >= 1500
            "Phụ Quốc Tương Quân|Lực công kích đạt tới 1500, tiền thưởng 10000,"
                + " Điểm tích lũy +80||tiền thưởng 10000,"
                + " Điểm tích lũy +80",
            // 20: motion[3] >= 5500
            "Tam Quốc Vô Song|Sinh mệnh cao nhất đạt tới 5500, thể lực cao nhất"
                + " gia tăng 250 điểm, Điểm tích lũy +100||thể lực cao nhất gia tăng"
                + " 250 điểm, Điểm tích lũy +100",
            // 21: motion[5] >= 2500
            "Thiên Hạ Vô Song|thể lực cao nhất đạt tới 3500, Sinh mệnh cao nhất gia"
                + " tăng 250 điểm, Điểm tích lũy +100||Sinh mệnh cao nhất gia tăng"
                + " 250 điểm, Điểm tích lũy +100",
            // 22: motion[0] >= 100
            "Tam Quốc Quân Chủ|Đẳng cấp đạt tới 100 cấp, tiền thưởng 50000,"
                + " Điểm tích lũy +500||tiền thưởng 50000,"
                + " Điểm tích lũy +500",
        };
        // claimed takes its size from achievementTexts, which gives 23 flags that start false, so
        // it must be assigned after the texts. With fewer than 23 entries, checks on the higher
        // ids would throw ArrayIndexOutOfBoundsException.
        claimed = new boolean[achievementTexts.length];
    }
}
