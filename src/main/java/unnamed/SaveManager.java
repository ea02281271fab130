/*
 * Saves game state to three MIDP record stores and restores it, with one record per save slot.
 * saveSlot asks serializeSlot to turn the shared fields of Game, MainMenu, BonusInfo and the
 * active BattleHero into bytes for the named store. writeRecord then stores those bytes under the
 * slot's record id. loadSlot reads the record back through readRecord, and readSlotData writes
 * each value into the same static fields, so every read branch must consume fields in exactly the
 * order its write branch emits them. refreshSlotInfo loads all three slots to build menu text in
 * slotInfo, and clearRecord empties a slot by writing a one-byte record.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.rms.RecordStore;

final public class SaveManager {

    /**
     * Used by readSlotData for role records when zeroBasedSlots is false: the hero is stored at
     * index baseSlot - 1 whatever slot number was loaded.
     */
    public static byte baseSlot = 1;
    /**
     * Heroes indexed by slot number minus one. Entries are filled by role loads and by saving a
     * session record, and cleared by clearRecord.
     */
    public static BattleHero[] slots = new BattleHero[3];
    /**
     * Filled from the last short of a role record. At that position serializeSlot writes motion[4]
     * (mana) of the active hero.
     */
    static short savedMana = 0;
    /**
     * Filled from the second-to-last short of a role record. At that position serializeSlot writes
     * motion[2] (health) of the active hero.
     */
    static short savedHealth = 0;
    /**
     * Created lazily by refreshSlotInfo. clearRecord and serializeSlot index into it without a
     * null check, so refreshSlotInfo must have run before either of them.
     */
    public static String[] slotInfo = null;
    /**
     * One int per slot, read and written as part of the public record and passed to
     * RandomUtil.timeField to build the play-time text.
     */
    public static int[] slotPlayTime = new int[3];
    /**
     * When true, role loads go to slots[slotNumber - 1]; when false, every role load goes to
     * slots[baseSlot - 1].
     */
    public static boolean zeroBasedSlots = false;
    /**
     * Store name that readSlotData accepts without reading anything and for which serializeSlot
     * returns null.
     */
    private static String activeRecord = "RMS_SJL_ACTIVE_HD2";
                  
    
    /**
     * Rebuilds one menu line per slot by loading that slot's role and public records. Each load
     * also overwrites the shared Game fields it reads, so after the loop those fields hold values
     * from the third slot's records.
     */
    public static final void refreshSlotInfo() {
        
        if (slotInfo == null) {
            slotInfo = new String[3];
        }
        
        for (int i = 0; i < 3; i++) {
            
            // Pulls the hero for this slot into slots and refreshes the Game fields kept in the
            // role record. Note that slots[i] receives this hero only when zeroBasedSlots is set.
            loadSlot("RMS_SJL_ROL_HD2", i + 1);
            
            // Refreshes Game.slotFlags and slotPlayTime, which the test and the play-time text
            // below depend on.
            loadSlot("RMS_SJL_PUB_HD2", i + 1);
            
            // A slot counts as used if its role record holds more than one byte or its flag from
            // the public record is set, and a hero was loaded for it. Otherwise it gets the unused
            // text.
            if (!loadSlot("RMS_SJL_ROL_HD2", i + 1) && !Game.slotFlags[i] || slots[i] == null) {
                slotInfo[i] = "Lưu trữ chưa được sử dụng!";
                
            } else {
                
                final StringBuffer sb = new StringBuffer();
                
                final StringBuffer sb2 = new StringBuffer("Chức nghiệp: ");
                String className;
                
                // The class name is chosen by motion[20]: 0 gives the first label, and any other
                // value gives the second.
                if (slots[i].motion[20] == 0) {
                    className = "Kiếm khách";
                    
                } else {
                    className = "Tay súng";
                }
                
                sb.append(sb2.append(className).toString());
                
                // Level comes from motion[0]. The "&" that follows separates the class and level
                // part from the play-time part.
                sb.append(new StringBuffer("Đẳng cấp:").append(slots[i].motion[0]).toString());
                sb.append("&");
                
                sb.append("Thời gian:");
                // timeField is called with selector 2, then 1, then 0 on the same play time, and
                // the results are followed by the hour, minute and second labels.
                sb.append(RandomUtil.timeField((byte) 2, slotPlayTime[i]));
                sb.append(" Giờ ");
                
                sb.append(RandomUtil.timeField((byte) 1, slotPlayTime[i]));
                sb.append(" Phút ");
                
                sb.append(RandomUtil.timeField((byte) 0, slotPlayTime[i]));
                sb.append(" Giây ");
                
                slotInfo[i] = sb.toString();
            }
        }
    }
    
    /**
     * Empties one slot by overwriting its record with a single byte, which loadSlot later treats
     * as no data. slot must be 1 to 3, and slotInfo must already exist. Any failure, including a
     * missing store since it is opened with create set to false, is caught and printed.
     */
    public static void clearRecord(String storeName, int slot) {
        try {
            // The text and the slots entry are reset before the store is touched, so they show the
            // slot as empty even if the write below fails.
            slotInfo[slot - 1] = "Lưu trữ này chưa được sử dụng!";
            slots[slot - 1] = null;

            // The hero and session records are cleared together
            if (storeName != "RMS_SJL_ROL_HD2" && storeName != "RMS_SJL_SEN_HD2") {
                blankRecord(storeName, slot);
            } else {
                // Either name clears the role and session records together, so a slot never keeps
                // one without the other.
                blankRecord("RMS_SJL_ROL_HD2", slot);
                blankRecord("RMS_SJL_SEN_HD2", slot);
            }
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Overwrites record number slot of an existing store with one byte and closes the store.
     */
    private static void blankRecord(String storeName, int slot) throws Exception {
        final RecordStore rs = RecordStore.openRecordStore(storeName, false); 
        if (rs != null) {
            // setRecord needs the record id to exist already. A slot that was never
            // written leads to an exception, which is printed.
            try {
                rs.setRecord(slot, new byte[1], 0, 1);
            } finally {
                rs.closeRecordStore();
            }
        }
    }
    
    /**
     * Builds the bytes for the named store and slot, then stores them. It returns false only if an
     * exception escapes. The boolean from writeRecord is not checked, so true means the
     * serialization finished.
     */
    public static boolean saveSlot(String slotName, int slotNumber) {
        try {
            
            final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            final DataOutputStream output = new DataOutputStream(buffer);
            // The buffer is empty when passed in, so serializeSlot's byte array holds only this
            // record.
            writeRecord(slotName, slotNumber, serializeSlot(slotName, slotNumber, buffer, output));
            buffer.close();
            
            return true;
            
        } catch (Exception ex) {
            ex.printStackTrace();
            
            return false;
        }
    }
    
    /**
     * Reads a record in the layout that serializeSlot writes for the same store name, writing
     * straight into static game fields and the slots array. An unknown store name reads nothing.
     * It always returns true; short or malformed data surfaces as an IOException or an array index
     * exception for the caller to catch.
     */
    private static boolean readSlotData(String slotName, int slotNumber, DataInputStream input) throws IOException {
        int slotIndex = 0;
        
        if (slotName.equals("RMS_SJL_ROL_HD2")) {
            
            // Chooses which slots entry receives the hero. For example, loading slot 2 with
            // zeroBasedSlots false and baseSlot 1 stores the hero at index 0.
            if (zeroBasedSlots) {
                slotIndex = slotNumber - 1;
                
            } else {
                slotIndex = baseSlot - 1;
            }
            
            // The record starts with a length-prefixed short array that becomes Game.worldFlags.
            // The writer emits Game.worldFlags here, or length 0 when that array is
            // null.
            int worldFlagsLength = input.readInt();
            
            short[] worldFlags = new short[worldFlagsLength];
            int i;

            for (i = 0; i < worldFlags.length; i++) {
                worldFlags[i] = input.readShort();
            }
            
            Game.worldFlags = worldFlags;
            // Exactly six shorts with no count, so the saved skillIds array must also have length
            // 6.
            short[] skillIds = new short[6];
            
            for (i = 0; i < skillIds.length; i++) {
                skillIds[i] = input.readShort();
            }
            
            int[][] equipSlots = new int[5][];
        
            // Five rows, each prefixed by its own length. The writer always emits five rows as
            // well.
            for (i = 0; i < equipSlots.length; i++) {
                equipSlots[i] = new int[input.readInt()];
                for (int j = 0; j < equipSlots[i].length; j++) {
                    equipSlots[i][j] = input.readInt();
                }
            }
            
            BattleHero.bestCombo = input.readInt();
            BattleHero.peakDamage = input.readInt();
            Game.mapIndex = input.readShort();
            // A new hero replaces the slot's old one, so nothing from a previously loaded hero
            // carries over.
            slots[slotIndex] = null;
            slots[slotIndex] = new BattleHero();
            slots[slotIndex].equipSlots = equipSlots;
            slots[slotIndex].skillIds = skillIds;
            slots[slotIndex].experience = input.readInt();
            slots[slotIndex].experienceCap = input.readInt();
            slots[slotIndex].animOffsetSum = input.readInt();
            
            // These two shorts sit where serializeSlot writes attributes[8] and [9] of the
            // active hero.
            Game.startX = input.readShort();
            Game.startY = input.readShort();
            
            int statCount = input.readInt();
            // Stats are allocated only when the new hero has no array yet. An existing array is
            // filled in place and must hold at least statCount entries.
            if (slots[slotIndex].motion == null) {
                slots[slotIndex].motion = new short[statCount];
            }
            
            i = 0;
            while (i < statCount) {
                slots[slotIndex].motion[i] = input.readShort();
                
                i++;
            }
            
            int inventorySize = input.readInt();
            
            // Each item is five short arrays, keyed in inventory by its code as a string. Two
            // items with the same code leave only the later one.
            for (i = 0; i < inventorySize; i++) {
                Item item = new Item();
                item.params = RandomUtil.readShortArray(input);
                item.stats = RandomUtil.readShortArray(input);
                item.attrBonuses = RandomUtil.readShortArray(input);
                item.statBonuses = RandomUtil.readShortArray(input);
                item.resistBonuses = RandomUtil.readShortArray(input);
                slots[slotIndex].inventory.put(new StringBuffer().append(item.getCode()).toString(), item);
            }
            
            int storageSize = input.readInt();
            
            // Storage items carry only their params array, matching the writer.
            for (i = 0; i < storageSize; i++) {
                Item storageItem = new Item();
                storageItem.params = RandomUtil.readShortArray(input);
                slots[slotIndex].storage.put(new StringBuffer().append(storageItem.getCode()).toString(), storageItem);
            }
            
            int skillsLength = input.readInt();
            short[] skillCosts = new short[skillsLength];
            Skill[] skills = new Skill[skillsLength];
            
            // Each skill entry is its cost followed by id, level, active flag, spent points, max
            // level and duration. Costs go to skillCosts at the same index as the skill.
            for (i = 0; i < skillsLength; ++i) {
                skillCosts[i] = input.readShort();
                Skill skill = new Skill(i);
                skill.setSkillId(input.readShort());
                skill.setLevel(input.readShort());
                skill.setActive(input.readBoolean());
                skill.setSpentPoints(input.readShort());
                skill.setMaxLevel(input.readShort());
                skill.setDuration(input.readShort());
                skills[i] = skill;
            }
            
            slots[slotIndex].skills = skills;
            slots[slotIndex].skillCosts = skillCosts;
            int attributesLength = input.readInt();
            slots[slotIndex].attributes = new short[attributesLength];
            
            for (i = 0; i < attributesLength; ++i) {
                slots[slotIndex].attributes[i] = input.readShort();
            }
            
            int animOffsetsLength = input.readInt();
            slots[slotIndex].animOffsets = new short[animOffsetsLength];
            
            for (i = 0; i < animOffsetsLength; ++i) {
                slots[slotIndex].animOffsets[i] = input.readShort();
            }
            
            int extraStatsLength = input.readInt();
            slots[slotIndex].extraStats = new short[extraStatsLength];
            
            for (i = 0; i < extraStatsLength; ++i) {
                slots[slotIndex].extraStats[i] = input.readShort();
            }
            
            slots[slotIndex].rank = input.readInt();
            int sizeBag = input.readInt();
            
            // Each bag entry starts with its int key, which is stored as the sprite's frame and as
            // its string key in bagItems.
            for (i = 0; i < sizeBag; ++i) {
                int key = input.readInt();
                final Sprite bagSprite = new Sprite();
                bagSprite.frame = key;
                bagSprite.motion = RandomUtil.readShortArray(input);
                bagSprite.attributes = RandomUtil.readShortArray(input);
                int flagsLength = input.readInt();

                for (int j = 0; j < flagsLength; j++) {
                    // Flags are written into the sprite's existing array, which must be at least
                    // flagsLength long.
                    bagSprite.flags[j] = input.readBoolean();
                }
                slots[slotIndex].bagItems.put(new StringBuffer().append(key).toString(), bagSprite);
            }
            
            int partnerFrame = input.readInt();
            // The partner is found by its frame among the bag keys. A saved 0 finds no partner
            // unless a bag entry is keyed 0.
            slots[slotIndex].partner = (Sprite) slots[slotIndex].bagItems.get(String.valueOf(partnerFrame));       
            // The number of combo key rows is not stored; it comes from the array length, so it must
            // equal the length used when saving.
            for (i = 0; i < slots[slotIndex].comboKeys.length; i++) {
                slots[slotIndex].comboKeys[i] = RandomUtil.readIntArray(input);
            }
 
            Game.musicEnabled = input.readBoolean();
            Achievements.slot = input.readByte();
            
            if (slotName.equals("RMS_SJL_ROL_HD2")) {
                Game.money = input.readInt();
                slots[slotIndex].peakScore = Game.money;
                
                // The flag grid sizes also come from the existing Game.achieved arrays and must
                // match those used when saving.
                for (i = 0; i < Game.achieved.length; i++) {
                    for (int j = 0; j < Game.achieved[i].length; j++) {
                        Game.achieved[i][j] = input.readBoolean();
                    }
                }
            }
            
            // The last two shorts of the role record.
            savedHealth = input.readShort();
            savedMana = input.readShort();
            
        } else if (slotName.equals("RMS_SJL_SEN_HD2")) {
            
            // The session record is a difficulty byte, a pending value, a counted block of
            // counters and one short per BonusInfo entry.
            Game.bookIndex = input.readByte();
            
            int pendingValue = input.readInt();
            Game.pendingValue = pendingValue;
            
            // A positive pending value is copied to BonusInfo.currentIndex and queues the next
            // menu group and id.
            if (pendingValue > 0) {
                
                BonusInfo.currentIndex = Game.pendingValue;
                Game.nextMenuGroup = 2;
                Game.nextMenuId = 303;
            }
            
            int counterCount = input.readInt();
            
            // Counters are read up to the stored count. The writer always stores 100, so
            // Game.counters needs at least 100 entries.
            for (int i = 0; i < counterCount; ++i) {
                Game.counters[i] = input.readShort();
            }
    
            int bonusInfoCount = input.readInt();
            
            for (int i = 0; i < bonusInfoCount; i++) {
                
                // A short is consumed only for non-null entries, just as when writing, so the same
                // BonusInfo entries must be null on load as on save.
                if (BonusInfo.all[i] != null) {
                    BonusInfo.all[i].slot = input.readShort();
                }
            }
            
        } else if (slotName.equals("RMS_SJL_PUB_HD2")) {
            
            // The public record holds progress shared by all slots: stage, three unlock arrays
            // sized by their current lengths, counters[52], slot flags, play times and two menu
            // inventories.
            Game.stage = input.readInt();
            
            int i = 0;
            while (i < Game.unlockedA.length) {
                Game.unlockedA[i] = input.readBoolean();
                
                i++;
            }
            
            int k = 0;
            while (k < Game.unlockedB.length) {
                Game.unlockedB[k] = input.readBoolean();
                
                k++;
            }
            
            int m = 0;
            while (m < Game.unlockedC.length) {
                Game.unlockedC[m] = input.readBoolean();
                
                m++;
            }
            
            Game.counters[52] = input.readShort();
            
            int n = 0;
            while (n < Game.slotFlags.length) {
                Game.slotFlags[n] = input.readBoolean();
                
                n++;
            }
            
            int p = 0;
            while (p < slotPlayTime.length) {
                slotPlayTime[p] = input.readInt();
                
                p++;
            }
           
            // Main-menu items carry only params. They are put into the existing map, so items
            // already there stay, and any with the same code are replaced.
            int inventorySize = input.readInt();
            
            for (int q = 0; q < inventorySize; q++) {
                if (inventorySize > 0) {
                    
                    final Item item = new Item();
                    item.params = RandomUtil.readShortArray(input);
                    MainMenu.inventory.put(new StringBuffer().append(item.getCode()).toString(), item);
                }
            }
            
            // Pending items carry all five short arrays, matching how the writer emits them.
            final int pendingInventorySize = input.readInt();
            if (pendingInventorySize > 0) {
                
                for (int i2 = 0; i2 < pendingInventorySize; i2++) {
                    
                    final Item pendingItem = new Item();
                    pendingItem.params = RandomUtil.readShortArray(input);
                    pendingItem.stats = RandomUtil.readShortArray(input);
                    pendingItem.attrBonuses = RandomUtil.readShortArray(input);
                    pendingItem.statBonuses = RandomUtil.readShortArray(input);
                    pendingItem.resistBonuses = RandomUtil.readShortArray(input);
                    MainMenu.pendingInventory.put(new StringBuffer().append(pendingItem.getCode()).toString(), pendingItem);
                }
            }

        } else if (slotName.equals(activeRecord)) {
            
        } else if(slotName.equals("RMS_SJL_CFG_HD2")) {
            
        }

        return true;
    }
    
    /**
     * Writes data as record number slot, creating the store if needed. It returns false on a null
     * store or any exception, which is printed.
     */
    private static boolean writeRecord(String storeName, int slot, byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore(storeName, true);
            
            if (rs == null) {
                return false;
            }
            
            // Record ids are handed out from 1 upward, so one-byte records are added until id slot
            // exists. For example, an empty store with slot 3 gets records 1, 2 and 3, and then
            // record 3 is overwritten.
            while (rs.getNumRecords() < slot) {
                rs.addRecord(new byte[1], 0, 1);
            }
            try {
                rs.setRecord(slot, data, 0, data.length);
            } finally {
                rs.closeRecordStore();
            }
            
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            
            return false;
        }
    }
    
    /**
     * Returns the bytes of record number slot, or null when the store has fewer records than that
     * or the read throws. Opening with create set to true makes an empty store for an unknown
     * name, which then yields null.
     */
    private static byte[] readRecord(String storeName, int slot) {
        try {
            final RecordStore rs = RecordStore.openRecordStore(storeName, true);
            if (rs == null || rs.getNumRecords() < slot) {
                if (rs != null) {
                    rs.closeRecordStore();
                }
                return null;
            }
            
            byte[] recordData = rs.getRecord(slot);
            rs.closeRecordStore();
            
            return recordData;
        } catch (Exception ex) {
            ex.printStackTrace();
            
            return null;
        }
    }
    
    /**
     * Writes the fields for the named store into output and returns the buffer's bytes. Role,
     * session, public and config names each produce a record; the active name and any other name
     * return null. The role and public branches read Game.player or MainMenu without null
     * checks.
     */
    private static byte[] serializeSlot(String slotName, int slotNumber, ByteArrayOutputStream buffer, DataOutputStream output) throws IOException {
        int slotIndex = 0;
        
        if (slotName.equals("RMS_SJL_ROL_HD2")) {
            // A null worldFlags array is saved as length 0, which the reader turns into an empty
            // worldFlags array.
            if (Game.worldFlags == null) {
                output.writeInt(0);
                
            } else {
                output.writeInt(Game.worldFlags.length);
                int i = 0;
                
                while (i < Game.worldFlags.length) {
                    output.writeShort(Game.worldFlags[i]);
                    
                    i++;
                }
            }
            
            int i = 0;
            int j;
            final short[] skillIds = Game.player.skillIds;
            
            // No count is written, and the reader expects exactly six shorts.
            while (i < skillIds.length) {
                
                output.writeShort(skillIds[i]);
                
                i++;
            }
            
            final int[][] equipSlots = Game.player.equipSlots;
            
            // Only the first five rows are written, each with its own length.
            for (i = 0; i < 5; i++) {
                final int[] row = equipSlots[i];
                output.writeInt(row.length);
                j = 0;
                
                while (j < row.length) {
                    output.writeInt(row[j]);
                    j++;
                }
            }
            
            output.writeInt(BattleHero.bestCombo);
            output.writeInt(BattleHero.peakDamage);
            output.writeShort(Game.mapIndex);
            output.writeInt(Game.player.experience);
            output.writeInt(Game.player.experienceCap);
            output.writeInt(Game.player.animOffsetSum);
            // These two bonus values take the positions the reader assigns to Game.startX and
            // Game.startY.
            output.writeShort(Game.player.attributes[8]);
            output.writeShort(Game.player.attributes[9]);
            
            int k = 0;
            output.writeInt(Game.player.motion.length);
            
            while (k < Game.player.motion.length) {
                output.writeShort(Game.player.motion[k]);
                
                k++;
            }
            
            // The item count comes first and is then followed by one block per item, in the order
            // the hashtable enumerates them.
            final Enumeration inventoryKeys = Game.player.inventory.keys();
            
            output.writeInt(Game.player.inventory.size());
            while (inventoryKeys.hasMoreElements()) {    
                final Item item = (Item) Game.player.inventory.get(inventoryKeys.nextElement());
                RandomUtil.writeShortArray(item.params, output);
                RandomUtil.writeShortArray(item.stats, output);
                
                // A null array is written as one short 0 instead of an array.
                if (item.attrBonuses != null) {
                    RandomUtil.writeShortArray(item.attrBonuses, output);
                    
                } else {
                    output.writeShort(0);
                }
                
                if (item.statBonuses != null) {
                    RandomUtil.writeShortArray(item.statBonuses, output);
                    
                } else {
                    output.writeShort(0);
                }
                
                if (item.resistBonuses != null) {
                    RandomUtil.writeShortArray(item.resistBonuses, output);
                    
                } else {
                    output.writeShort(0);
                }
            }
            
            final Enumeration storageKeys = Game.player.storage.keys();
            output.writeInt(Game.player.storage.size());
             
            while (storageKeys.hasMoreElements()) {
                final Item storageItem = (Item) Game.player.storage.get(storageKeys.nextElement());
                RandomUtil.writeShortArray(storageItem.params, output);
            }
            
            // skillCosts is read at each skill index, so it must be at least as long as skills.
            output.writeInt(Game.player.skills.length);
            for (int l = 0; l < Game.player.skills.length; l++) {
                
                output.writeShort(Game.player.skillCosts[l]);
                final Skill skill = Game.player.skills[l];
                output.writeShort(skill.getSkillId());
                output.writeShort(skill.getLevel());
                output.writeBoolean(skill.isActive());
                output.writeShort(skill.getSpentPoints());
                
                output.writeShort(skill.getMaxLevel());
                output.writeShort(skill.getDuration());
            }
            
            i = 0;
            output.writeInt(Game.player.attributes.length);
            
            while (i < Game.player.attributes.length) {
                output.writeShort(Game.player.attributes[i]);
                
                i++;
            }
            
            int m = 0;
            output.writeInt(Game.player.animOffsets.length);
            
            while (m < Game.player.animOffsets.length) {
                output.writeShort(Game.player.animOffsets[m]);
                
                m++;
            }
            
            output.writeInt(Game.player.extraStats.length);
            int n;
            
            for (n = 0; n < Game.player.extraStats.length; n++) {
                output.writeShort(Game.player.extraStats[n]);
            }
            
            // Bag keys are parsed as ints, so every key in bagItems must be a decimal number
            // string.
            final Enumeration bagKeys = Game.player.bagItems.keys();
            output.writeInt(Game.player.rank);
            output.writeInt(Game.player.bagItems.size());
            
            while (bagKeys.hasMoreElements()) {
                final String key = (String) bagKeys.nextElement();
                final Sprite partner = (Sprite) Game.player.bagItems.get(key);
                output.writeInt(Integer.parseInt(key));
                RandomUtil.writeShortArray(partner.motion, output);
                RandomUtil.writeShortArray(partner.attributes, output);
                output.writeInt(partner.flags.length);
                int p = 0;
                
                while (p < partner.flags.length) {
                    output.writeBoolean(partner.flags[p]);
                    
                    p++;
                }
            }
            
            // The partner is saved by its frame. With no partner, 0 is written, and on load it
            // finds a partner only if a bag entry is keyed 0.
            if (Game.player.partner != null) {
                output.writeInt(Game.player.partner.frame);
                
            } else {
                output.writeInt(0);
            }
            
            for (i = 0; i < Game.player.comboKeys.length; i++) {
                RandomUtil.writeIntArray(Game.player.comboKeys[i], output);
            }
            
            output.writeBoolean(Game.musicEnabled);
            output.writeByte(Achievements.slot);
            
            if (slotName.equals("RMS_SJL_ROL_HD2")) {
                output.writeInt(Game.money);
                
                for (i = 0; i < Game.achieved.length; i++) {
                    for (n = 0; n < Game.achieved[i].length; n++) {
                        output.writeBoolean(Game.achieved[i][n]);
                    }
                }
            }
            
            // These two stats end the record and are read back into savedHealth and savedMana.
            output.writeShort(Game.player.motion[2]);
            output.writeShort(Game.player.motion[4]);
            
            return buffer.toByteArray();
            
        } else if (slotName.equals("RMS_SJL_SEN_HD2")) {
            
            output.writeByte(Game.bookIndex);
            output.writeInt(Game.pendingValue);
            // The counter count is always 100, and the first 100 counters are written.
            output.writeInt(100);
            int i;
            
            for (i = 0; i < 100; i++) {
                output.writeShort(Game.counters[i]);
            }
            
            // The full array length is written, but only non-null entries add a short.
            output.writeInt(BonusInfo.all.length);
            
            for (i = 0; i < BonusInfo.all.length; i++) {
                
                if (BonusInfo.all[i] != null) {
                    output.writeShort(BonusInfo.all[i].slot);
                }
            }
            
            // Writing the session record also makes the active hero the slot's hero, using
            // slotNumber - 1, which must be 0 to 2.
            slots[slotNumber - 1] = Game.player;
            slotIndex = (byte) slotNumber - 1;
            
            if (slots[slotIndex] == null) {
                slotInfo[slotIndex] = "Lưu trữ chưa được sử dụng!";
            }
            
            return buffer.toByteArray();
            
        } else if (slotName.equals("RMS_SJL_PUB_HD2")) {
            
            // Field order here must match the public branch of readSlotData exactly.
            output.writeInt(Game.stage);
            
            for (int i = 0; i < Game.unlockedA.length; i++) {
                output.writeBoolean(Game.unlockedA[i]);
            }
            for (int n = 0; n < Game.unlockedB.length; n++) {
                output.writeBoolean(Game.unlockedB[n]);
            }
            for (int i = 0; i < Game.unlockedC.length; i++) {
                output.writeBoolean(Game.unlockedC[i]);
            }
            
            output.writeShort(Game.counters[52]);
            
            int m = 0;
            while (m < Game.slotFlags.length) {
                output.writeBoolean(Game.slotFlags[m]);
                
                m++;
            }
            
            int n = 0;
            while (n < slotPlayTime.length) {
                output.writeInt(slotPlayTime[n]);
                
                n++;
            }
            
            final Enumeration mainKeys = MainMenu.inventory.keys();
            output.writeInt(MainMenu.inventory.size());
     
            while (mainKeys.hasMoreElements()) {
                final Item firstItem = (Item) MainMenu.inventory.get(mainKeys.nextElement());
                RandomUtil.writeShortArray(firstItem.params, output);
            }
            
            final Enumeration pendingKeys = MainMenu.pendingInventory.keys();
            output.writeInt(MainMenu.pendingInventory.size());
    
            while (pendingKeys.hasMoreElements()) {
            
                final Item secondItem = (Item) MainMenu.pendingInventory.get(pendingKeys.nextElement());
                RandomUtil.writeShortArray(secondItem.params, output);
                RandomUtil.writeShortArray(secondItem.stats, output);
                
                if (secondItem.attrBonuses != null) {
                    RandomUtil.writeShortArray(secondItem.attrBonuses, output);
                    
                } else {
                    output.writeShort(0);
                }
                
                if (secondItem.statBonuses != null) {
                    RandomUtil.writeShortArray(secondItem.statBonuses, output);
                    
                } else {
                    output.writeShort(0);
                }
                
                if (secondItem.resistBonuses != null) {
                    RandomUtil.writeShortArray(secondItem.resistBonuses, output);
                    
                } else {
                    output.writeShort(0);
                }
            }
            
            return buffer.toByteArray();
            
        } else if (slotName.equals("RMS_SJL_CFG_HD2")) {
            
            // The config record carries no fields, so an empty array is returned.
            return buffer.toByteArray();
            
        } else if (slotName.equals(activeRecord)) {
            return null;
        }
        
        return null;
    }
    
    /**
     * Saves the game in play into the current slot, baseSlot: marks the slot used, then writes its
     * role, session and public records.
     */
    public static void saveGame() {
        Game.slotFlags[baseSlot - 1] = true;
        saveSlot("RMS_SJL_ROL_HD2", baseSlot);
        saveSlot("RMS_SJL_SEN_HD2", baseSlot);
        saveSlot("RMS_SJL_PUB_HD2", baseSlot);
    }

    /**
     * Continues the game saved in that slot: its three records set Game.mapIndex, Game.startX and
     * Game.startY, Game.pendingValue and the rest, and the saved hero becomes the player, kept as
     * it was saved, since setAttributes and updateAi would rebuild it from nothing. The scene of
     * map Game.mapIndex (scene n shows map n) takes it in, and it stands where it was saved. False
     * for an unused slot.
     */
    public static boolean continueGame(int slot) {
        baseSlot = (byte) slot;
        if (!loadSlot("RMS_SJL_ROL_HD2", slot)) {
            return false;
        }
        loadSlot("RMS_SJL_SEN_HD2", slot);
        loadSlot("RMS_SJL_PUB_HD2", slot);
        short x = Game.startX;
        short y = Game.startY;
        Game.player = slots[slot - 1];
        Game.players = new BattleHero[] {Game.player};
        Game.setScene(Game.mapIndex);
        Game.player.setPosition(x, y);
        Game.setCamera(x - 160, y - 120);
        return true;
    }

    /**
     * Loads one slot from one store into the static game fields. It returns false when the record
     * is missing, one byte or shorter (the empty marker written by clearRecord and writeRecord),
     * or fails to parse.
     */
    public static boolean loadSlot(String storeName, int slot) {
        try {
            final byte[] data = readRecord(storeName, slot);
            if (data == null || data.length <= 1) {
                
                return false;
            }
            final DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
            readSlotData(storeName, slot, input);
            input.close();
            
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            
            return false;
        }
    }
}
