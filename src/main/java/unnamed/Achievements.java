/*
 * Holds a fixed table of 30 achievements, each a text record of title, condition and reward, and
 * grants them separately for each save slot. Gameplay code reports progress through checkProgress
 * with a category number. checkProgress compares the value against thresholds or exact ids and
 * passes each qualifying achievement to grantReward. grantReward marks it in Game.achieved for the
 * current slot (SaveManager.currentSlot, counted from 1), applies money, points or hero stat
 * changes, flags Game.hero.unlocked and calls AchievementNotifier. describeAchievement,
 * getDescription and getRewardText slice the table text for display, using the achievement id as
 * the array index.
 */
package unnamed;

public final class Achievements {

    public static byte slot;
    /**
     * Each entry is a title, one '|', the condition text, then '||' and the reward text. The array
     * position is the achievement id used by every method here and by Game.achieved. The parsers
     * need the title to contain no '|' and the first '||' to be the divider, so edits must keep
     * that shape.
     */
    private static String[] entries = new String[]{
        "Sơ Thức Hải Đạo|Lưu trữ thời gian chơi tích lũy đạt tới 30 phút, tiền thưởng 1500, Điểm tích lũy +5||tiền thưởng 1500, Điểm tích lũy +5",
		"Tiểu Hữu Nghiên Cứu|Lưu trữ thời gian chơi tích lũy đạt tới 3 giờ, tiền thưởng 5000, Điểm tích lũy +15||tiền thưởng 5000, Điểm tích lũy +15",
		"Si Mê Trầm Túy|Lưu trữ thời gian chơi lũy kế đạt tới 10 giờ, tiền thưởng 8000, Điểm tích lũy +30||tiền thưởng 8000, Điểm tích lũy +30",
		"Ngoạn Chuyển Hải Đạo|Lưu trữ thời gian chơi lũy kế đạt tới 20 giờ, tiền thưởng 15000, Điểm tích lũy +30||tiền thưởng 15000, Điểm tích lũy +30",
		"Tiểu Hữu Phú Dư|Kim tiền đạt tới 10 vạn, phòng ngự gia tăng 25 điểm, Điểm tích lũy +15||phòng ngự gia tăng 25 điểm, Điểm tích lũy +15",
		"Bách Vận Phú Ông|Kim tiền đạt tới 100 vạn, phòng ngự gia tăng 50 điểm, Điểm tích lũy +35||phòng ngự gia tăng 50 điểm, Điểm tích lũy +35",
		"Phú Khả Địch Quốc|Kim tiền đạt tới 500 vạn, phòng ngự gia tăng 100 điểm, Điểm tích lũy +150||phòng ngự gia tăng 100 điểm, Điểm tích lũy +150",
		"Học Nghệ Tiểu Thành|Liên kích đạt tới 80 dĩ thượng, gia tăng 10 điểm lực công kích, Điểm tích lũy +5||gia tăng 10 điểm lực công kích, Điểm tích lũy +5",
		"Võ nghệ tinh xảo|Liên kích đạt tới 200 dĩ thượng, gia tăng 20 điểm lực công kích, Điểm tích lũy +10||gia tăng 20 điểm lực công kích, Điểm tích lũy +10",
		"Liên Kích Chi Vương|Liên kích đạt tới 500 dĩ thượng, gia tăng 40 điểm lực công kích, Điểm tích lũy +35||gia tăng 40 điểm lực công kích, Điểm tích lũy +35",
		"Thần Chi Cảnh Giới|Liên kích đạt tới 1000 dĩ thượng, gia tăng 80 điểm lực công kích, Điểm tích lũy +50||gia tăng 80 điểm lực công kích, Điểm tích lũy +50",
		"Hạnh Vận Nữ Thần|Tập hợp đủ Hạnh Vận Sáo Trang, thưởng Kim tiền 2000, Điểm tích lũy +50||thưởng Kim tiền 2000, Điểm tích lũy +50",
		"Bì Tháo Nhục Hậu|Tập hợp đủ Bất Tử Sáo Trang, thưởng Kim tiền 4000, Điểm tích lũy +50||thưởng Kim tiền 4000, Điểm tích lũy +50",
		"Chiến Tranh Chi Thần|Tập hợp đủ Chiến thần Sáo Trang, thưởng Kim tiền 6000, Điểm tích lũy +50||thưởng Kim tiền 6000, Điểm tích lũy +50",
		"Hải Vương Gia Hộ|Tập hợp đủ Hải Vương Sáo Trang, thưởng Kim tiền 10000, Điểm tích lũy +50||thưởng Kim tiền 10000, Điểm tích lũy +50",
		"Ám Hắc Chi Lực|Tập hợp đủ Ám Hắc Sáo Trang, thưởng Kim tiền 15000, Điểm tích lũy +50||thưởng Kim tiền 15000, Điểm tích lũy +50",
		"U Long Chi Hồn|Tập hợp đủ U Long Sáo Trang, thưởng Kim tiền 20000, Điểm tích lũy +50||thưởng Kim tiền 20000, Điểm tích lũy +50",
		"Hình Tượng Đại Sử|Tập hợp đủ tất cả sáo trang, thưởng Kim tiền 50000, Điểm tích lũy +100||thưởng Kim tiền 50000, Điểm tích lũy +100",
		"Tiểu Tiểu Hải Đạo|Qua tất cả các cửa, thưởng kim tiền 10000, Điểm tích lũy +50||thưởng Kim tiền 10000, Điểm tích lũy +50",
		"Không sợ gian khổ|Qua tất cả các cửa, thưởng Kim tiền 20000, Điểm tích lũy +100||thưởng Kim tiền 20000, Điểm tích lũy +100",
		"Hải Đạo Chi Vương|Qua tất cả các cửa, thưởng Kim tiền 40000, Điểm tích lũy +150||lệ tiền tài 40000, Điểm tích lũy +150",
        "Trở thành Hải đạo|kích hoạt trò chơi, tiền thưởng 2500, Điểm tích lũy +50||tiền thưởng 2500, Điểm tích lũy +50",
        "Hỗ trợ nhạc|Phí SMS..., tiền thưởng 10000, Điểm tích lũy +50||tiền thưởng 10000, Điểm tích lũy +50",
        "Gửi lời cảm ơn|Phí tin nhắn SMS..., tiền thưởng 20000, Điểm tích lũy +50||tiền thưởng 20000, Điểm tích lũy +50",
        "Cốt Hôi Ngoạn Gia|Phí tin nhắn SMS..., tiền thưởng 40000, Điểm tích lũy +50||tiền thưởng 40000, Điểm tích lũy +50",
        "Trứ Lục Không Đảo|hoàn thành tự chương, phòng ngự gia tăng 5 điểm, Điểm tích lũy +40||phòng ngự gia tăng 5 điểm, Điểm tích lũy +40",
        "Thời gian tìm kiếm và giải cứu|Hoàn thành chương thứ nhất, phòng ngự gia tăng 5 điểm, Điểm tích lũy +40||phòng ngự gia tăng 5 điểm, Điểm tích lũy +40",
        "Giải cứu Ina|Hoàn thành chương thứ hai, phòng ngự gia tăng 5 điểm, Điểm tích lũy +40||phòng ngự gia tăng 5 điểm, Điểm tích lũy +40",
		"San bằng Lance|Hoàn thành chương thứ ba, phòng ngự gia tăng 5 điểm, Điểm tích lũy +40||phòng ngự gia tăng 5 điểm, Điểm tích lũy +40",
		"Al Rander|hoàn thành chương cuối, phòng ngự gia tăng 5 điểm, Điểm tích lũy +40||phòng ngự gia tăng 5 điểm, Điểm tích lũy +40"
        };

    /**
     * Returns the title followed by an achieved or not-achieved marker for the current slot. A
     * negative id gives an empty string, while an id of 30 or more is not guarded and throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String describeAchievement(byte id)
    {
		String mark;
        if (id<0) return "";
        // The first '|' ends the title, so for "Abc|def||ghi" titleEnd is 3 and the title is "Abc".
        int titleEnd = entries[id].indexOf("|");
        StringBuffer out = new StringBuffer();
        out.append(entries[id].substring(0, titleEnd));
        // The slot index is baseSlot-1 because slots are numbered from 1, so a baseSlot of 0
        // would throw here.
        if (Game.achieved[SaveManager.baseSlot-1][id]) mark="(đã đạt)";
		else mark="(chưa đạt)";
		out.append(mark);
        return out.toString();
    }

    /**
     * Extracts the condition text between the first '|' and the '||'. For "Abc|def||ghi" start is
     * 4, end is 7 and the result is "def". Unlike the other readers it has no negative-id check,
     * so -1 throws.
     */
    public static String getDescription(byte id)
    {
        int start = 1+entries[id].indexOf("|");
        int end = entries[id].indexOf("||");
        return entries[id].substring(start,end);
    }

    /**
     * Dispatches on a category id: 0 play time, 1 combo count, 2 money, 3 suits, 4 doors, 5 SMS
     * and 6 stages, as the case labels name them. Tiered categories (0 to 2) compare values
     * against thresholds. The rest need progress to equal the achievement id being claimed. Every
     * path returns false, whatever was granted.
     */
    public static boolean checkProgress(byte id, int progress)
    {
        switch (id) {
            case 0: // Playtime
                // In this case id is 0, so progress accumulates into slotItems[0]. The tier checks
                // below read SaveManager.slotPlayTime for the slot, not progress.
                Game.player.slotItems[id] += progress;
                // Tiers are tested highest first in an else-if chain, so each call grants at most
                // one. With nothing earned and a play time of 40000000, tier 3 (72000000) fails
                // and tier 2 (36000000) is granted. The next call skips 2 as achieved and grants
                // tier 1.
                if (!Game.achieved[SaveManager.baseSlot-1][3] && SaveManager.slotPlayTime[SaveManager.baseSlot-1] >= 72000000) {
                    Achievements.grantReward(Game.player, (byte)3);
                }
                else if (!Game.achieved[SaveManager.baseSlot-1][2] && SaveManager.slotPlayTime[SaveManager.baseSlot-1] >= 36000000) {
                    Achievements.grantReward(Game.player, (byte)2);
                }
                else if (!Game.achieved[SaveManager.baseSlot-1][1] && SaveManager.slotPlayTime[SaveManager.baseSlot-1] >= 10800000) {
                    Achievements.grantReward(Game.player, (byte)1);
                }
                else if (!Game.achieved[SaveManager.baseSlot-1][0] && SaveManager.slotPlayTime[SaveManager.baseSlot-1] >= 1800000) {
                    Achievements.grantReward(Game.player, (byte)0);
                }
                break;
            case 1: // Combos
                 // Here progress is a combo count, and the same highest-first chain applies. A
                 // combo of 600 grants id 9 on one call, then 8 and 7 on the next two calls.
                 if (!Game.achieved[SaveManager.baseSlot-1][10] && progress >= 1000) {
                    Achievements.grantReward(Game.player, (byte)10);
                }
                else if (!Game.achieved[SaveManager.baseSlot-1][9] && progress >= 500) {
                    Achievements.grantReward(Game.player, (byte)9);
                }
                else if (!Game.achieved[SaveManager.baseSlot-1][8] && progress >= 200) {
                    Achievements.grantReward(Game.player, (byte)8);
                }
                else if (!Game.achieved[SaveManager.baseSlot-1][7] && progress >= 80) {
                    Achievements.grantReward(Game.player, (byte)7);
                }
                break;
             case 2: // Wealth
                // These are separate ifs, not else-if, so one call can grant several tiers. A
                // progress of 1200000 grants id 5 and id 4 together and skips 6.
                if (!Game.achieved[SaveManager.baseSlot-1][6] && progress >= 5000000) {
                    Achievements.grantReward(Game.player, (byte)6);
                }
                 if (!Game.achieved[SaveManager.baseSlot-1][5] && progress >= 1000000) {
                    Achievements.grantReward(Game.player, (byte)5);
                }
                 if (!Game.achieved[SaveManager.baseSlot-1][4] && progress >= 100000) {
                    Achievements.grantReward(Game.player, (byte)4);
                }
                break;
            case 3: // Suits
                // progress must equal the suit achievement id, 11 to 16; any other value grants
                // nothing in this chain.
                if (!Game.achieved[SaveManager.baseSlot-1][11] && progress == 11) {
                    Achievements.grantReward(Game.player, (byte)11);
                } else if (!Game.achieved[SaveManager.baseSlot-1][12] && progress == 12) {
                    Achievements.grantReward(Game.player, (byte)12);
                } else if (!Game.achieved[SaveManager.baseSlot-1][13] && progress == 13) {
                    Achievements.grantReward(Game.player, (byte)13);
                } else if (!Game.achieved[SaveManager.baseSlot-1][14] && progress == 14) {
                    Achievements.grantReward(Game.player, (byte)14);
                } else if (!Game.achieved[SaveManager.baseSlot-1][15] && progress == 15) {
                    Achievements.grantReward(Game.player, (byte)15);
                } else if (!Game.achieved[SaveManager.baseSlot-1][16] && progress == 16) {
                    Achievements.grantReward(Game.player, (byte)16);
                }
                // This check runs on every suit call after the chain above, so the call that
                // grants the sixth suit also grants 17. Later calls request 17 again, but
                // grantReward returns early, so it is paid once per slot.
                if (Game.achieved[SaveManager.baseSlot-1][11] && Game.achieved[SaveManager.baseSlot-1][12] && Game.achieved[SaveManager.baseSlot-1][13]
                    && Game.achieved[SaveManager.baseSlot-1][14] && Game.achieved[SaveManager.baseSlot-1][15] && Game.achieved[SaveManager.baseSlot-1][16]) {
                    Achievements.grantReward(Game.player, (byte)17);
                }
                break;
            case 4: // Doors
                // Doors, SMS and stages follow the suit pattern: progress must be the exact
                // achievement id, 18 to 20 here.
                if (!Game.achieved[SaveManager.baseSlot-1][18] && progress == 18) {
                    Achievements.grantReward(Game.player, (byte)18);
                } else if (!Game.achieved[SaveManager.baseSlot-1][19] && progress == 19) {
                    Achievements.grantReward(Game.player, (byte)19);
                } else if (!Game.achieved[SaveManager.baseSlot-1][20] && progress == 20) {
                    Achievements.grantReward(Game.player, (byte)20);
                }
                break;
            case 5: // Sms
                // Accepted ids are 21 to 24; a value outside that range leaves every flag
                // unchanged.
                if (!Game.achieved[SaveManager.baseSlot-1][21] && progress == 21) {
                    Achievements.grantReward(Game.player, (byte)21);
                } else if (!Game.achieved[SaveManager.baseSlot-1][22] && progress == 22) {
                    Achievements.grantReward(Game.player, (byte)22);
                } else if (!Game.achieved[SaveManager.baseSlot-1][23] && progress == 23) {
                    Achievements.grantReward(Game.player, (byte)23);
                } else if (!Game.achieved[SaveManager.baseSlot-1][24] && progress == 24) {
                    Achievements.grantReward(Game.player, (byte)24);
                }
                break;
            case 6: // Stages
                // Accepted ids are 25 to 29, and grantReward pays all five the same amount.
                if (!Game.achieved[SaveManager.baseSlot-1][25] && progress == 25) {
                    Achievements.grantReward(Game.player, (byte)25);
                } else if (!Game.achieved[SaveManager.baseSlot-1][26] && progress == 26) {
                    Achievements.grantReward(Game.player, (byte)26);
                }else if (!Game.achieved[SaveManager.baseSlot-1][27] && progress == 27) {
                    Achievements.grantReward(Game.player, (byte)27);
                }
				else if (!Game.achieved[SaveManager.baseSlot-1][28] && progress == 28) {
                    Achievements.grantReward(Game.player, (byte)28);
                }
				else if (!Game.achieved[SaveManager.baseSlot-1][29] && progress == 29) {
                    Achievements.grantReward(Game.player, (byte)29);
                }
                break;
        }
        // An unknown category id falls through the switch to here with no effect.
        return false;
    }

    /**
     * Grants id once per slot. It returns false if the id is already flagged. Otherwise it sets
     * Game.achieved, applies the reward when player is non-null, marks Game.hero.unlocked,
     * notifies and returns true. With a null player the achievement is still recorded and shown
     * but nothing is paid. It can never be paid later, because the flag blocks a second grant.
     */
    private static boolean grantReward(BattleHero player, byte id)
    {
        // Make sure this is newly granted
		if (Game.achieved[SaveManager.baseSlot-1][id]) return false;
        // Setting the flag before paying means the achievement is recorded even when player is
        // null.
        Game.achieved[SaveManager.baseSlot-1][id] = true;

        // Rewards only apply when a hero is given
        if (player != null)  {
			// Grant them
            switch (id) {
                // Money and points go to the static Game totals, while stat rewards go to the
                // player argument rather than to Game.hero.
                case 0:
                    Game.money += 1500;
                    Game.points += 5;
                    break;
                case 1:
                    Game.money += 5000;
                    Game.points += 15;
                    break;
                case 2:
                    Game.money += 8000;
                    Game.points += 30;
                    break;
                case 3:
                    Game.money += 15000;
                    Game.points += 30;
                    break;
                 case 4:
                    // Ids 4 to 6 raise motion[7] and ids 7 to 10 raise motion[6], adding to whatever
                    // value the player already has.
                    player.motion[7] += 25;
                    Game.points += 15;
                    break;
                case 5:
                    player.motion[7] += 50;
                    Game.points += 35;
                    break;
                case 6:
                    player.motion[7] += 100;
                    Game.points += 150;
                    break;
                case 7:
                    player.motion[6] += 10;
                    Game.points += 5;
                    break;
                case 8:
                    player.motion[6] += 20;
                    Game.points += 10;
                    break;
                 case 9:
                    player.motion[6] += 40;
                    Game.points += 35;
                    break;
                case 10:
                    player.motion[6] += 80;
                    Game.points += 50;
                    break;
                case 11:
                    Game.money += 2000;
                    Game.points += 50;
                    break;
                case 12:
                    Game.money += 4000;
                    Game.points += 50;
                    break;
                 case 13:
                    Game.money += 6000;
                    Game.points += 50;
                    break;
                case 14:
                    Game.money += 10000;
                    Game.points += 50;
                    break;
                case 15:
                    Game.money += 15000;
                    Game.points += 50;
                    break;
                case 16:
                    Game.money += 20000;
                    Game.points += 50;
                    break;
                 case 17:
                    Game.money += 50000;
                    Game.points += 100;
                    break;

                case 18:
                    Game.money += 10000;
                    Game.points += 50;
                    break;
                case 19:
                    Game.money += 20000;
                    Game.points += 100;
                     break;
                case 20:
                    Game.money += 40000;
                    Game.points += 150;
                    break;
                case 21:
                    Game.money += 2500;
                    Game.points += 50;
                    break;
                case 22:
                    Game.money += 10000;
                    Game.points += 50;
                    break;
                case 23:
                    Game.money += 20000;
                    Game.points += 50;
                    break;
                case 24:
                    Game.money += 40000;
                    Game.points += 50;
                    break;
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                    // The five stage ids fall through to one shared reward.
                    player.motion[7] += 5;
                    Game.points += 40;
                    break;
            }
            Game.achieved[SaveManager.baseSlot-1][id] = true;
        }
        // Flag it on the current hero and notify
        Game.player.unlocked[id] = true;
        AchievementNotifier.show(id);
        return true;
    }

    /**
     * Returns everything after the '||' divider. For "Abc|def||ghi" start is 9, end is 12 and the
     * result is "ghi". A negative id gives an empty string. This text is for display only; the
     * amounts actually paid come from the switch in grantReward.
     */
    public static String getRewardText(byte id) {
        if (id<0) return "";
        int	start = 2 + entries[id].indexOf("||");
        int end = entries[id].length();
        return entries[id].substring(start,end);
    }

}
