/*
 * Models one inventory entry (a skill, a piece of equipment or an ingredient) as a 16-slot params
 * array plus a 12-slot stats array, and builds its tooltip text from GameData tables. The type in
 * params[0] picks which GameData table every lookup reads (name, description, tier, slot, group,
 * level, power), and params[1] is the row. create fills a new item from those tables and, for
 * equipment, has rollStats add random bonuses; enhance then scales stats by a rank-based
 * percentage. levelUp and getInfoText work against the first player's inventory through
 * findEquipped and countMatching, and each successful upgrade consumes one matching group-4 item.
 */
package unnamed;

import java.util.Enumeration;

public final class Item {
    /**
     * Kept in the same order as levelUp's return values: 0 when already at the top level, 1 when
     * no matching stone is held, 2 on success.
     */
    public static final String[] messages={
        "Trang bị đã đạt cấp cao nhất, không thể thăng cấp!",
        "Bảo thạch không đủ, không thể thăng cấp!",
        "Chúc mừng bạn đã thăng cấp thành công!"
    };
    /**
     * statNames follows the 12-slot layout of stats and of the GameData.itemRanges and skillSlots
     * rows. attributeNames is indexed by the ids in attrBonuses (0 to ATTR_STANDARD), and
     * resistNames by the ids in resistBonuses (0 to ELEM_SLOW).
     */
    private static String[] statNames = {
        "Sinh mệnh giá trị",
        "Giá trị sinh mệnh lớn nhất",
        "Thể lực",
        "Giá trị thể lực lớn nhất",
        "Lực công kích",
        "Lực phòng ngự",
        "bạo kích tỉ lệ",
        "Giá trị Tránh",
        "Hạnh Vận giá trị",
        "Công kích gia thành",
        "Phòng ngự lực gia thành",
        "Thăng cấp kinh nghiệm"
    },
    attributeNames = {
        "Lực lượng",
        "Nhanh nhẹn",
        "Sức chịu đựng",
        "Chuẩn"
    },
    resistNames = {
        "Kháng tính thiêu đốt",
        "Kháng tính đóng băng",
        "Kháng tính trúng độc",
        "Kháng tính mê muội",
        "Kháng tính giảm tốc"
    };
    /**
     * Values of params[0]. Every per-type lookup switches on them, and any other value falls
     * through to a fallback result.
     */
    private static final int TYPE_SKILL=0;
    private static final int TYPE_EQUIP=1;
    private static final int TYPE_INGR=2;
    /**
     * create packs the type above the id into the code: type 1 with id 5 gives 4096|5 = 4101. Ids
     * therefore have to stay below 4096, or they would overlap the type bits.
     */
    private static final int CODE_OFFSET=12;
    private static final int ATTR_STANDARD=3;
    private static final int ELEM_SLOW = 4;
    /**
     * Layout of params: 0 type, 1 table row, 3 packed code, 4 current level, 5 level cap, 6
     * checked against 1 before updateEquipment is called, 7 enhance percentage, 8 to 10 set by
     * enhance and rollStats, 11 set to -1 for equipment, 12 bonus tier reached by rollStats (shown
     * as the grade), 13 set-piece flag.
     */
    private static final int PARAM_TYPE = 0;
    private static final int PARAM_ID = 1;
    private static final int PARAM_LEVEL = 4;
    private static final int PARAM_ATTRIBUTE = 12;
    private static final int PARAM_COSTUME = 13;
    private static final int PARAM_CODE = 3;
    /**
     * Every slot starts at zero, so a type or field that create does not set reads as 0.
     */
    public short[] params = new short[16];
    /**
     * For equipment this holds the item's own, mutable values. For skills it is a copy of the
     * skillSlots row.
     */
    public short[] stats = new short[12];
    /**
     * Pairs of (attribute id, value). The array stays null unless the first rollStats tier
     * succeeds.
     */
    public short[] attrBonuses;
    /**
     * Pairs of (statNames index, value). The second rollStats tier fills it, and the third
     * replaces it with a new, longer array.
     */
    public short[] statBonuses;
    /**
     * Pairs of (resistNames index, value). Only the third tier fills it, and only for items whose
     * group is not 0.
     */
    public short[] resistBonuses;
    /**
     * One row per rank 0 to 6, holding {minimum, spread}. enhance draws minimum plus
     * nextInt(spread). describe shows the range as minimum to minimum+spread, so rank 2 reads as
     * 10% to 75%.
     */
    private static final int[][] rangeTable={{15,75},{15,75},{10,65},{10,55},{10,45},{10,35},{10,25}};
        /**
         * Indexed by getCategory, which ranges from 0 to 6, as are upgradeNames and upgradeEffects
         * below.
         */
        private static String[] gemNames={
            "Công kích thạch",
            "Phòng ngự thạch",
            "Hồi Tị thạch",
            "Bạo kích Thạch",
            "Hạnh Vận chi thạch",
            "Bảo Rương Chi Thạch",
            "Tinh Hoa Chi Thạch"
        };
        private static String[] upgradeNames={
            "Lực công kích",
            "Lực phòng ngự",
            "Tỉ lệ Tránh",
            "bạo kích tỉ lệ",
            "Hạnh Vận giá trị",
            "Đẳng cấp Bảo rương",
            "Bảo rương xác suất"
        };
        /**
         * Category 6 maps to the empty effect, so getUpgradeEffect returns an empty string for it.
         */
        private static String[] upgradeEffects={
            "Công kích +10%",
            "Phòng ngự +5",
            "Tránh +1",
            "Bạo kích +1%",
            "Hạnh Vận giá trị +1",
            "Bảo rương tăng lên một bậc",
            ""
        };
    /**
     * Reads column 1 of the type's table row. A type outside 0 to 2 gets the fixed fallback text
     * instead of an array lookup.
     */
    private String getDescription() {
        String result;
        switch(this.params[0]) {
            case 0:
                result=GameData.skillNames[this.params[1]][1];
                break;
            case 1:
                result=GameData.itemDescs[this.params[1]][1];
                break;
            case 2:
                result=GameData.objectNames[this.params[1]][1];
                break;
            default:
                result="Không miêu tả";
        }
        return result;
    }
    /**
     * Output uses '@' to open a section header and '&' to end each line. Base stats are listed
     * first, followed by the three bonus arrays, and each pair array is stepped two slots at a
     * time.
     */
    private String describeStats(boolean full) {
        StringBuffer buffer=new StringBuffer();
        if(statNames.length>0)
            buffer.append("@Giá trị căn bản: &");
        String text="";
            
        for(int i = 0; i < statNames.length; i++) {
            short value;
            // Equipment shows its own stat once it is positive, and otherwise falls back to the
            // table base value. All other types show the skillSlots row.
            if(this.params[0]==TYPE_EQUIP) {
                if(this.stats[i]>0)
                    value=this.stats[i];
                else
                    value=GameData.itemRanges[this.params[PARAM_ID]][i];
            } else {
                value=GameData.animFrames[this.params[PARAM_ID]][i];
            }
            // A line is written only when the itemRanges row for params[1] has a positive value in
            // that column and the chosen value is positive. This itemRanges gate applies to skills
            // as well.
            if(this.params[PARAM_ID]<GameData.itemRanges.length&&GameData.itemRanges[this.params[PARAM_ID]][i] >0&&value>0) {
                text=text+statNames[i]+": +"+value;
                if(statNames[i].equals("Tổng thể lực phòng ngự")) {
                    text=text+"%";
                }
                text=text+"&";
            }
        }
        buffer.append(text);
        text="";
        // The bonus header appears only when at least one bonus array is non-null and non-empty,
        // even if every value in it later turns out to be non-positive.
        if (attrBonuses!=null&&attrBonuses.length!=0||statBonuses!=null&&statBonuses.length!=0||resistBonuses!=null&&resistBonuses.length!=0)
            buffer.append("@Trị số phụ gia: &");
        if(this.attrBonuses!=null) {
            for (int i = 0; i < this.attrBonuses.length; i+=2) {
                // Pairs whose value is zero or negative are left out of the text.
                if (attrBonuses[i+1]>0){
                    text=text+attributeNames[attrBonuses[i]]+": +"+attrBonuses[i+1];
                    text=text+"&";
                }
            }
            buffer.append(text);
            text="";
        }
        if(this.statBonuses!=null) {
            for (int i = 0; i < this.statBonuses.length; i+=2) {
                // Stat indexes 0 and 2 are never listed here. The third rollStats tier writes only
                // those two indexes, so its entries do not appear.
                if (statBonuses[i]!=0 && statBonuses[i]!=2 && statBonuses[i+1]>0){
                    text=text+statNames[statBonuses[i]]+": +"+statBonuses[i+1];
                    text=text+"&";
                }
            }
            buffer.append(text);
            text="";
        }
        if(this.resistBonuses!=null) {
            for (int i = 0; i < this.resistBonuses.length; i+=2) {
                if (resistBonuses[i+1]>0){
                // Resist values can come out negative from the roll. Those are skipped, and the
                // remaining ones are printed with a percent sign.
                text=text+resistNames[resistBonuses[i]]+": +"+resistBonuses[i+1]+"%";
                text=text+"&";
                }
            }
            buffer.append(text);
            text="";
        }
        return buffer.toString();
    }
    /**
     * full selects the multi-line form with '&' separators; otherwise the text stays on one line
     * with spaces. Skills branch on their group: group 2 lists chest contents, groups 1 and 4 show
     * name and description, and other groups show the same with the chosen separator. Equipment
     * adds level, grade, set bonuses and stats. Type 2 or any other type yields an empty string.
     */
    final String describe(boolean full) {
        StringBuffer buffer=new StringBuffer();
         switch(this.params[PARAM_TYPE]) {
            case 0:
                switch(getGroup()) {
                    case 2:
                        if(full) {
                            buffer.append("& mở ra bảo rương tùy thuộc mà thu hoạch được một trong các vật phẩm dưới đây:");
                            // The tier string must parse as a number that indexes both rangeTable
                            // and the quest tables, or parseInt throws. Each call builds fresh
                            // items through create, and equipment built this way runs a new random
                            // roll.
                            Item[] items=chestContents((byte)Integer.parseInt(this.getTier()));
                            for(int i = 0; i < items.length; i++) {
                                buffer.append("& ");
                                buffer.append(items[i].getName());
                            }
                            buffer.append("& Tăng tiền thưởng cho tất cả các thuộc tính");
                            buffer.append(rangeTable[Integer.parseInt(this.getTier())][0]);
                            buffer.append("% đến");
                            // The upper bound shown is minimum plus spread; tier 1 therefore
                            // prints 15% up to 90%.
                            buffer.append(rangeTable[Integer.parseInt(this.getTier())][0]+rangeTable[Integer.parseInt(this.getTier())][1]);
                            buffer.append("%");
                            buffer.append("&");
                            buffer.append(getDescription());
                            buffer.append("&");
                            buffer.append(describeStats(true));
                        }
                        else
                        {
                            buffer.append("Mở ra bảo rương tùy thuộc mà thu hoạch được một trong những vật phẩm dưới đây:");
                            Item[] items=chestContents((byte)Integer.parseInt(this.getTier()));
                            for(int i = 0; i < items.length; i++) {
                                buffer.append("  ");
                                buffer.append(items[i].getName());
                            }
                            buffer.append("Tăng tiền thưởng cho tất cả các thuộc tính");
                            buffer.append(rangeTable[Integer.parseInt(this.getTier())][0]);
                            buffer.append("% đến");
                            buffer.append(rangeTable[Integer.parseInt(this.getTier())][0]+rangeTable[Integer.parseInt(this.getTier())][1]);
                            buffer.append("%");
                            buffer.append(" ");
                            buffer.append(getDescription());
                        }
                        break;
                    case 1: case 4:
                        buffer.append(getName());
                        buffer.append("  ");
                        buffer.append(getDescription());
                        break;
                    default:
                        buffer.append(getName());
                        buffer.append(full?"&":" ");
                        buffer.append(getDescription());
                }
                break;
            case 1:
                if(full) {
                    buffer.append("@Cần đẳng cấp: ");
                    buffer.append(getRequiredLevel());
                    buffer.append("&");
                    buffer.append("@Cấp bậc trang bị: ");
                    // params[12] is the tier reached in rollStats, so the grade label goes from 0
                    // (no bonus) up to 3 (all three tiers rolled).
                    switch(this.params[PARAM_ATTRIBUTE]) {
                        case 0:
                            buffer.append("Cấp thấp");
                            break;
                        case 1:
                            buffer.append("Trung bình");
                            break;
                        case 2:
                            buffer.append("Cấp cao");
                            break;
                        case 3:
                            buffer.append("Tối Thượng Giai");
                            break;
                    }
                    // A value of 1 in params[13] marks a set piece. Its set text is added further
                    // down.
                    if(this.params[PARAM_COSTUME]==1)
                        buffer.append("Sáo trang&");
                    buffer.append("&");
                    buffer.append("@Giới thiệu: "+getDescription());
                    buffer.append("&");
                    buffer.append(describeStats(true));
                    if(this.params[PARAM_COSTUME]==1){
                        buffer.append("&");
                        // Set pieces come in blocks of four consecutive equipment ids from 50 to
                        // 73, and each block shares one text. An id outside those blocks adds
                        // nothing.
                        switch(this.params[PARAM_ID]) {
                           //Hang Van
                            case 50:
                            case 51:
                            case 52:
                            case 53:
                                 buffer.append("@Hạnh Vận Sáo Trang "+
                                     "&"+
                                     "Hạnh Vận +10 (2 vật)"+
                                     "&"+
                                     "Hạnh Vận +15 (3 vật)"+
                                     "&"+
                                     "Hạnh Vận +20 (4 vật)&");
                                 break;
                            //BAT TU Sao Trang
                             case 54:
                            case 55:
                            case 56:
                            case 57:
                                 buffer.append("@Bất Tử Sáo Trang "+
                                     "&"+
                                     "Sinh mệnh giá trị +200& thể lực +100& Hồi Tị tỉ lệ +5(2 vật)"+"&"+
                                     "&"+
                                     "Sinh mệnh giá trị +500& thể lực +300& Hồi Tị tỉ lệ +10(3 vật)"+"&"+
                                     "&"+
                                     "Sinh mệnh giá trị +1000& thể lực +600& Hồi Tị tỉ lệ +15(4 vật)"+"&"+
                                     "&");
                                 break;
                            //CHIEN THAN Sao Trang
                                case 58:
                            case 59:
                            case 60:
                            case 61:
                                 buffer.append("@Chiến Thần Sáo Trang "+
                                     "&"+
                                     "Lực công kích +100& lực phòng ngự +100 & bạo kích tỉ lệ +5 (2 vật)"+"&"+
                                     "&"+
                                     "Lực công kích +200& lực phòng ngự +250& bạo kích tỉ lệ +10 (3 vật)"+"&"+
                                     "&"+
                                     "Lực công kích +400& lực phòng ngự +500& bạo kích tỉ lệ +15 (4 vật)"+"&"+
                                     "&");
                                 break;
                                //HAI VUONG Sao Trang
                                case 62:
                            case 63:
                            case 64:
                            case 65:
                                 buffer.append("@Hải Vương Sáo Trang "+
                                     "&"+
                                     "Lực phòng ngự +100& tất cả kháng tính +20& Hồi Tị tỉ lệ +15 (2 vật)"+"&"+
                                     "&"+
                                     "Lực phòng ngự +150& tất cả kháng tính +50& Hồi Tị tỉ lệ +25 (3 vật)"+"&"+
                                     "&"+
                                     "Lực phòng ngự +250& tất cả kháng tính +80& Hồi Tị tỉ lệ +35 (4 vật)"+"&"+
                                     "&");
                                 break;
                            //HAI VUONG Sao Trang
                                case 66:
                            case 67:
                            case 68:
                            case 69:
                                 buffer.append("@Hải Vương Sáo Trang "+
                                     "&"+
                                     "Sinh mệnh giá trị +100& thể lực giá trị +100& lực công kích +100& lực phòng ngự +100& bạo kích tỉ lệ +5& Hồi Tị tỉ lệ +10 (2 vật)"+"&"+
                                     "&"+
                                     "Sinh mệnh giá trị +300& thể lực giá trị +200& lực công kích +200& lực phòng ngự +150& bạo kích tỉ lệ +10& Hồi Tị tỉ lệ +15 (3 vật)"+"&"+
                                     "&"+
                                     "Sinh mệnh giá trị +800& thể lực giá trị +400& lực công kích +300& lực phòng ngự +300& bạo kích tỉ lệ +15& Hồi Tị tỉ lệ +20 (4 vật)"+"&"+
                                     "&");
                                 break;
                            //U Long Sao Trang
                                case 70:
                            case 71:
                            case 72:
                            case 73:
                                 buffer.append("@U Long Sáo Trang "+
                                     "&"+
                                     "Sinh mệnh giá trị +300& thể lực giá trị +200& lực công kích +200& lực phòng ngự +200& bạo kích tỉ lệ +10& Hồi Tị tỉ lệ +15& tất cả kháng tính +20 (2 vật)"+"&"+
                                     "&"+
                                     "Sinh mệnh giá trị +800& thể lực giá trị +500& lực công kích +300& lực phòng ngự +300& bạo kích tỉ lệ +15& Hồi Tị tỉ lệ +20& tất cả kháng tính +50 (3 vật)"+"&"+
                                     "&"+
                                     "Sinh mệnh giá trị +1500& thể lực giá trị +800& lực công kích +400& lực phòng ngự +400& bạo kích tỉ lệ +20& Hồi Tị tỉ lệ +25& tất cả kháng tính +80 (4 vật)"+"&"+
                                     "&");
                                 break;

                       }
                    }
                }
                else {
                    // The short form leaves out the grade, the stats and the set text.
                    buffer.append(getName());
                    buffer.append("Cần đẳng cấp");
                    buffer.append(getRequiredLevel());
                    buffer.append(" ");
                    buffer.append(getDescription());
                }
                break;
        }
        return buffer.toString();
    }
    /**
     * rank must be 0 to 6. Every stat except index 7 is multiplied by (bonus+100)/100 using
     * integer arithmetic: a stat of 40 with bonus 25 becomes 40*125/100 = 50. Results above 32767
     * wrap on the short cast.
     */
    public final void enhance(int rank) {
        int bonus=rangeTable[rank][0]+ RandomUtil.nextInt(rangeTable[rank][1]);
        for(int i = 0; i < this.stats.length; i++) {
            if(i != 7)
                this.stats[i]=(short)(this.stats[i]*(bonus+100)/100);
        }
        // Stores the percentage that was drawn, so the scaling is not repeated on the values held
        // in stats.
        this.params[7]=(short)bonus;
        // Column 3 of itemValues is the same group that getGroup reads for equipment, so this
        // applies only to group 0. Rank 3 gives params[9] = 20 and params[10] = 11, while rank 0
        // gives 5 and 2.
        if(GameData.itemValues[this.params[PARAM_ID]][3]==0) {
            this.params[8]=(short)RandomUtil.nextInt(4);
            this.params[9]=(short)(10+(rank-1)*5);
            this.params[10]=(short)(5+(rank-1)*3);
        }
    }
    /**
     * Returns 0 when findEquipped finds no matching item. Otherwise it returns how many of that
     * item the first player holds.
     */
    public final int countMatching() {
        Item item=this.findEquipped();
        if(item==null)
            return 0;
        return Game.players[0].countItem(item);
    }
        /**
         * Each type reads a different column: 1 for skills and equipment, 6 for ingredients. Any
         * other type returns -1.
         */
        public final short getPower() {
        short result;
        switch(this.params[0]) {
            case 0:
                result=GameData.skillStats[this.params[1]][1];
                break;
            case 1:
                result=GameData.itemValues[this.params[1]][1];
                break;
            case 2:
                result=GameData.objectStats[this.params[1]][6];
                break;
            default:
                result=-1;
        }
        return result;
    }
    /**
     * For skills and ingredients this returns the GameData row array itself, so any writes to the
     * result change that shared table. Equipment returns its own stats array.
     */
    public final short[] getStatValues() {
        short[] result;
        switch(this.params[0]) {
            case 0:
                result=GameData.animFrames[this.params[1]];
                break;
            case 1:
                result=this.stats;
                break;
            case 2:
                result=GameData.objectShapes[this.params[1]];
                break;
            default:
                result=null;
        }
        return result;
    }
        /**
         * Walks the first player's inventory and returns the first group-4 item whose numeric tier
         * equals this item's getCategory. Which match wins depends on the enumeration order. Null
         * and empty tiers are skipped, but a non-numeric tier makes parseInt throw.
         */
        public final Item findEquipped() {
        Enumeration equipment=Game.players[0].inventory.keys();
        while(equipment.hasMoreElements()) {
            Item item=(Item)Game.players[0].inventory.get(equipment.nextElement());
            if(item.getGroup() == 4) {
                String tier=item.getTier();
                if(tier!=null&&!"".equals(tier)&&Integer.parseInt(tier)==getCategory())
                    return item;
            }
        }
        return null;
    }
        /**
         * Column 0 of the type's table row. An unknown type gets the fixed fallback name.
         */
        public final String getName() {
        StringBuffer buffer=new StringBuffer();
        switch(this.params[0]) {
            case 0:
                buffer.append(GameData.skillNames[this.params[1]][0]);
                break;
            case 1:
                buffer.append(GameData.itemDescs[this.params[1]][0]);
                break;
            case 2:
                buffer.append(GameData.objectNames[this.params[1]][0]);
                break;
            default:
                buffer.append("Không mệnh danh");
        }
        return buffer.toString();
    }
    /**
     * Holds the packed value from create, (type << 12) | id. removeItem uses this code as its key.
     */
    public final short getCode() {
        return this.params[3];
    }
        /**
         * Column 2 is stored as text. Callers parse it as an integer, and the fallback text for an
         * unknown type would fail that parse.
         */
        public final String getTier() {
        String result;
        switch(this.params[0]) {
            case 0:
                result=GameData.skillNames[this.params[1]][2];
                break;
            case 1:
                result=GameData.itemDescs[this.params[1]][2];
                break;
            case 2:
                result=GameData.objectNames[this.params[1]][2];
                break;
            default:
                result="Không miêu tả";
        }
        return result;
    }
    /**
     * Type 3 returns 0 and any other unknown type returns -1, so the two cases can be told apart.
     */
    public final short getSlot() {
        short result;
        switch(this.params[0]) {
            case 0:
                result=GameData.skillStats[this.params[1]][0];
                break;
            case 1:
                result=GameData.itemValues[this.params[1]][0];
                break;
            case 2:
                result=GameData.objectStats[this.params[1]][0];
                break;
            case 3:
                result=0;
                break;
                    default:
                    result=-1;
        }
        return result;
    }
    public final short getGroup() {
        short result;
        switch(this.params[0]) {
            case 0:
                result=GameData.skillStats[this.params[1]][3];
                break;
            case 1:
                result=GameData.itemValues[this.params[1]][3];
                break;
            case 2:
                result=GameData.objectStats[this.params[1]][1];
                break;
            default:
                result=-1;
        }
        return result;
    }
    /**
     * Skills map to 5 or 6 depending on Game.hasFocus. Other types pass groups 0 to 4
     * straight through, and any other group, -1 included, becomes 0. The result indexes gemNames,
     * upgradeNames and upgradeEffects.
     */
    public final int getCategory() {
        int result;
        if(this.params[0]==0) {
            if(Game.hasFocus)
                result=6;
            else
                result=5;
        } else {
            short group=this.getGroup();
            switch(group) {
                case 0:
                    result=0;
                    break;
                case 1:
                    result=1;
                    break;
                case 2:
                    result=2;
                    break;
                case 3:
                    result=3;
                    break;
                case 4:
                    result=4;
                    break;
                default:
                    result=0;
            }
        }
        return result;
    }

        public final String getInfoText() {

                String result="";
        int category= getCategory();
        result += "";
        // Shows how many matching stones are held, using countMatching with the category's stone
        // name.
        result += "Có"+gemNames[category] +countMatching()+"Cái&";
        result += "Khảm Bảo Thạch";
        // Levels start at 1, so the inserted count is level minus 1. Equipment at level 3 with cap
        // 10 shows 2/9. For category 5 the skill tier is used instead, capped at 5.
        switch(category) {
            case 5:
                result=result+(Integer.parseInt(getTier())>5 ?5:Integer.parseInt(getTier()));
                break;
            default:
                result=result+(this.params[4]-1);
        }
        result+="/"+(this.params[5]-1);
        result+="Cái&";
        result=result+"Đương Tiền"+upgradeNames[category]+"Vi";
        // Shows the current value of the stat that an upgrade raises in this category. Category 6
        // matches no case, so nothing follows the label.
        switch(category) {
            case 0:
                result=result+this.stats[4];
                break;
            case 1:
                result=result+this.stats[5];
                break;
            case 2:
                result=result+this.stats[7];
                break;
            case 3:
                result=result+this.stats[6];
                break;
            case 4:
                result=result+this.stats[8];
                break;
            case 5:
                result=result+(1+Integer.parseInt(getTier()))+"Cấp";
                break;
        }
        return result;
    }
        /**
         * Column 2 holds the level requirement for each type. describe prints it, and rollStats
         * scales attribute bonuses by the equipment entry.
         */
        public final short getRequiredLevel() {
        short result;
        switch(this.params[0]) {
            case 0:
                result=GameData.skillStats[this.params[1]][2];
                break;
            case 1:
                result=GameData.itemValues[this.params[1]][2];
                break;
            case 2:
                result=GameData.objectStats[this.params[1]][2];
                break;
            default:
                result=-1;
        }
        return result;
    }
public final short getType()
  {
    return this.params[PARAM_TYPE];
  }
  public final short getId()
  {
    return this.params[PARAM_ID];
  }
    /**
     * The bounds check means a category outside the table returns an empty string rather than
     * throwing.
     */
    public final String getUpgradeEffect() {
        String result;
        int category=getCategory();
        if(category>=0&&category<upgradeEffects.length)
            result=upgradeEffects[category];
        else
            result ="";
        return result;
    }
    /**
     * Returns 0 when already at the cap, 1 when no matching stone is held, and 2 after a
     * successful upgrade. Skills upgrade by swapping to the next table id; equipment raises its
     * own level and one stat. A success always removes one matching stone.
     */
    public final int levelUp() {
        if(this.params[0]==0) {
            // The skill cap is 6, so tiers 0 to 4 can still upgrade and a tier-5 skill returns 0.
            if(Integer.parseInt(getTier())<this.params[5]-1) {
                if(countMatching()==0)
                    return 1;
                Game.players[0].consumeFromInventory(this.params[3],1);
                // The next tier is assumed to be the next row, params[1]+1. It is added only after
                // the current skill has been removed by its code.
                Item nextItem=create((short)TYPE_SKILL,(short)(this.params[1]+1),null);
                Game.players[0].storeItem(nextItem,false,null);
                Game.players[0].removeItem(findEquipped(),1);
                return 2;
            }
        } else if(this.params[4] <this.params[5]) {
            if(countMatching()==0)
                return 1;
            this.params[4] =(short)(this.params[4]+1);
            Game.players[0].syncSlotStats();
            switch(getCategory()) {
                case 0:
                    // Attack grows by a tenth using integer division, so 50 becomes 55, and values
                    // below 10 gain nothing. The compound assignment narrows back to short.
                    this.stats[4]+=this.stats[4]/10;
                    // A value of 1 in params[6] makes the player's equipment totals recalculate,
                    // so the stat change takes effect right away.
                    if(this.params[6]==1) {
                        Game.players[0].recalcStats((byte)1,false);
                    }
                    break;
                case 1:
                    this.stats[5]=(short)(5+this.stats[5]);
                    if(this.params[6]==1) {
                        Game.players[0].recalcStats((byte)1,false);
                    }
                    break;
                case 2:
                    this.stats[7]=(short)(1+this.stats[7]);
                    if(this.params[6]==1) {
                        Game.players[0].recalcStats((byte)1,false);
                    }
                    break;
                case 3:
                    this.stats[6]=(short)(1+this.stats[6]);
                    if(this.params[6]==1) {
                        Game.players[0].recalcStats((byte)1,false);
                    }
                    break;
                case 4:
                    this.stats[8]=(short)(1+this.stats[8]);
                    if(this.params[6]==1) {
                        Game.players[0].recalcStats((byte)1,false);
                    }
                    break;
                default:
                    System.out.println("Vui lòng kiểm tra lại trang bị thăng cấp không bình thường.");
            }
            Game.players[0].removeItem(findEquipped(),1);
            return 2;
        }
        return 0;
    }
    /**
     * Runs up to three chained tiers, and each one is tried only if the tier before it succeeded.
     * Without attributes each tier has a 40% chance; with attributes, entries 0 to 2 are chances
     * out of 1000. params[12] records the highest tier reached, and describe shows it as the
     * grade. params[12] must be 0 before the call so the chain starts correctly.
     */
    public static void rollStats(Item target,int [] attributes) {
        boolean [] tierRolls=null;
            if(attributes==null) {
                tierRolls = new boolean[]{
                    RandomUtil.chance(40),
                    RandomUtil.chance(40),
                    RandomUtil.chance(40)
                };
            } else
            {
                tierRolls = new boolean[]{
                    RandomUtil.chance(attributes[0],1000),
                    RandomUtil.chance(attributes[1],1000),
                    RandomUtil.chance(attributes[2],1000)
                };
            }
        // params[12] records the bonus tier reached so far
        if (tierRolls[0]){
            target.params[12]=1;
            // RandomUtil.range(1,2) times two sets the array length, giving one or two (id, value)
            // pairs.
            int randomValue = RandomUtil.range(1,2) *2;
            target.attrBonuses = new short[randomValue];
            for(int i = 0; i < randomValue; i+=2){
                int pairNo = 1+i/2;
                target.attrBonuses[i]=(short)RandomUtil.nextInt(ATTR_STANDARD+1);
                // The value grows with the pair index, scaled by half the required level. At level
                // 20 the first pair gets 10 and the second gets 20.
                target.attrBonuses[i+1]=(short)(pairNo* GameData.itemValues[target.params[PARAM_ID]][2]/2);
            }
        }
        if (target.params[12]==1 && tierRolls[1]) {
            target.params[12]=2;
            int randomValue = RandomUtil.range(1,2) *2;
            target.statBonuses = new short[randomValue];
            for(int i = 0; i < randomValue; i+=2){
                int pairNo = 1+i/2;
                short statId =-1;
                // The initial -1 forces at least one draw, and drawing repeats until the index is
                // neither 0 nor 2.
                while(statId==0 || statId==2 || statId==-1)
                target.statBonuses[i]=statId=(short)RandomUtil.nextInt(10);
                target.statBonuses[i+1]=(short)Game.players[0].computeStat(statId,RandomUtil.roll(pairNo-2, 2), GameData.itemValues[target.params[PARAM_ID]][2]);
            }
        }
        if (target.params[12]==2 && tierRolls[2]) {
            target.params[12]=3;
            // This tier throws away the second tier's statBonuses and builds 7 to 9 new pairs.
            int randomValue = RandomUtil.range(7,9) *2;
            target.statBonuses = new short[randomValue];
            for(int i = 0; i < randomValue; i+=2){
                int pairNo = 1+i/2;
                short statId=-1;
                // Starting at -1 satisfies the loop condition, and drawing repeats until the index
                // is 0 or 2. These are exactly the indexes that describeStats leaves out.
                while(statId!=0 && statId!=2)
                    target.statBonuses[i] = statId=(short)RandomUtil.nextInt(10);
                target.statBonuses[i+1]=(short)Game.players[0].computeStat(statId,RandomUtil.roll(pairNo-1, 2), GameData.itemValues[target.params[PARAM_ID]][2]);
            }
            target.params[8] = (short)RandomUtil.nextInt(7);
            randomValue = RandomUtil.range(0,2) *2;
            // Group-0 items never get resist bonuses. When range returns 0, the array stays empty
            // rather than null.
            if (target.getGroup()!=0) {
                target.resistBonuses = new short[randomValue];
                for(int i = 0; i < randomValue; i+=2){
                    int resistId = RandomUtil.nextInt(ELEM_SLOW+1);
                    // The value can be negative: for example 30 - 50 gives -20. describeStats
                    // hides values that are not positive.
                    int resistValue = RandomUtil.nextInt(100) - RandomUtil.nextInt(80);
                    target.resistBonuses[i] = (short)resistId;
                    target.resistBonuses[i+1] = (short)resistValue;
                }
            }
        }
    }

    /**
     * params[1] and the type must be set before rollStats runs, because it reads itemValues by id.
     * Equipment copies the first 12 entries of its itemRanges row and gets level 1, cap 10 and
     * grade 0 before rolling. Skills copy skillSlots and get cap 6, and ingredients keep zero
     * stats.
     */
    public static final Item create(short type,short id,int [] rollingAttributes) {
        Item newItem=new Item();
        newItem.params[0]=type;
        newItem.params[1]=id;
        newItem.params[PARAM_CODE]=(short)(id|(type<< CODE_OFFSET));
        if(newItem.params[0]==TYPE_EQUIP) {
            System.arraycopy(GameData.itemRanges[newItem.params[1]],0,newItem.stats,0,newItem.stats.length);
            newItem.params[PARAM_LEVEL]=1;
            newItem.params[5]=10;
            newItem.params[11]=-1;
            newItem.params[PARAM_ATTRIBUTE]=0;
            rollStats(newItem,rollingAttributes);
        } else if(newItem.params[0]==TYPE_SKILL) {
            System.arraycopy(GameData.animFrames[newItem.params[1]],0,newItem.stats,0,newItem.stats.length);
            newItem.params[PARAM_LEVEL]=1;
            newItem.params[5]=6;
        }
        return newItem;
    }
    /**
     * Only the display names are compared, so two pieces of equipment with different rolls but the
     * same row count as equal.
     */
    public static final boolean sameName(Item one,Item two) {
        return one.getName().equals(two.getName());
    }
    /**
     * Concatenates equipment from questRewards[rank], then skills from questRequires[rank], then
     * ingredients from questLists[rank], in that order. The result is sized to the total of all
     * three. Each call creates new items, and the equipment among them gets fresh random rolls.
     */
    public static final Item[] chestContents(byte rank) {
        Item[] result=new Item[GameData.questRewards[rank].length+GameData.questRequires[rank].length+GameData.questLists[rank].length];
        int cursor=0;
        for(int i=0;i<GameData.questRewards[rank].length;++i)
            result[cursor++]=create((short)TYPE_EQUIP,GameData.questRewards[rank][i],null);
        for(int i=0;i<GameData.questRequires[rank].length;++i)
            result[cursor++]=create((short)TYPE_SKILL,GameData.questRequires[rank][i],null);
        for(int i=0;i<GameData.questLists[rank].length;++i)
            result[cursor++]=create((short)TYPE_INGR,GameData.questLists[rank][i],null);
        return result;
    }
}
