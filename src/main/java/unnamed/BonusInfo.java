/*
 * Reads bonus records from a binary stream into a shared static table, then formats one record as
 * display text. load fills BonusInfo.all by the slot number each record carries, and describe
 * turns that record's name and its up to four bonuses into '&'-separated lines. The first two
 * bonuses are stat kinds with fixed labels, and the last two are item kinds named through Item.
 * Any bonus whose type still holds the constructor's sentinel counts as absent.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class BonusInfo {

 /**
  * Indexed by the slot byte read in load, so only slots 0 to 126 fit; slots with no record stay
  * null.
  */
 public static BonusInfo[] all;
 public static int currentIndex;
 private static String introLabel;
 private static String pointsLabel;
 public short slot;
 public String title;
 public String name;
 public String subtitle;
 public String detail;
 public short bonusType;
 public short bonusValue;
 public short bonus2Type;
 public short bonus2Value;
 public short bonus3Type;
 public short bonus4Type;
 private short bonus3Value;
 private short bonus4Value;

 static {
 BonusInfo.all = new BonusInfo[127];
 BonusInfo.currentIndex = -1;
 BonusInfo.introLabel = "Gi\u1edbi thi\u1ec7u t\u00f3m t\u1eaft nhi\u1ec7m v\u1ee5:";
 BonusInfo.pointsLabel = "\u0110i\u1ec3m th\u01b0\u1edfng:";
 }

 /**
  * Bonus values stay 0 unless load reads them; describe skips every bonus whose type is still the
  * sentinel.
  */
 public BonusInfo() {
 // -32768 marks a bonus slot as unused
 this.bonusType = -32768;
 this.bonus2Type = -32768;
 this.bonus3Type = -32768;
 this.bonus4Type = -32768;
 }

 /**
  * Layout is a short count, then per record: slot byte, one skipped byte, four UTF strings, then
  * four optional bonus blocks, each led by a flag byte. A count of zero or less reads no records.
  * A repeated slot replaces the earlier record, and an IOException partway through leaves the
  * records already stored.
  */
 public static void load(DataInputStream stream) throws IOException {
 int count = stream.readShort();
        int i;
        for(i = 0; i < count; ++i) {
 // Signed byte, so a negative slot or 127 throws ArrayIndexOutOfBoundsException.
 byte slot = stream.readByte();
            stream.readByte();
            BonusInfo.all[slot] = new BonusInfo();
            BonusInfo.all[slot].title = stream.readUTF();
            BonusInfo.all[slot].name = stream.readUTF();
            BonusInfo.all[slot].subtitle = stream.readUTF();
            BonusInfo.all[slot].detail = stream.readUTF();
            // Only a flag of exactly 1 means the block follows; any other value reads nothing more
            // for that bonus.
            if(stream.readByte() == 1) {
                BonusInfo.all[slot].bonusType = stream.readShort();
                // The two stat blocks carry an extra byte between type and value, while the item
                // blocks below do not, so the reads must stay in this order.
                stream.readByte();
                BonusInfo.all[slot].bonusValue = stream.readShort();
            }

            if(stream.readByte() == 1) {
                BonusInfo.all[slot].bonus2Type = stream.readShort();
                stream.readByte();
                BonusInfo.all[slot].bonus2Value = stream.readShort();
            }

            if(stream.readByte() == 1) {
                BonusInfo.all[slot].bonus3Type = stream.readShort();
                BonusInfo.all[slot].bonus3Value = stream.readShort();
            }

            if(stream.readByte() == 1) {
                BonusInfo.all[slot].bonus4Type = stream.readShort();
                BonusInfo.all[slot].bonus4Value = stream.readShort();
            }
 }
    }

 /**
  * Output is the intro label, the name, a blank line, the points label, then one '&'-ended line
  * per present bonus.
  */
 public final String describe() {
 StringBuffer text = new StringBuffer();
        text.append(BonusInfo.introLabel + "&");
        text.append(this.name + "&&");
        text.append(BonusInfo.pointsLabel + " ");
 StringBuffer bonuses = new StringBuffer();
        if(this.bonusType != -32768) {
            // Types 1, 6, 7, 8 and any value above 10 match no case, so only the value and '&' are
            // appended.
            switch(this.bonusType) {
                case 0: {
                    bonuses.append("\u0110\u1eb3ng c\u1ea5p +");
                    break;
                }
                case 2: {
                    bonuses.append("Tr\u1ecb s\u1ed1 sinh m\u1ec7nh gi\u00e1 tr\u1ecb +");
                    break;
                }
                case 3: {
                    bonuses.append("Tr\u1ecb s\u1ed1 sinh m\u1ec7nh l\u1edbn nh\u1ea5t +");
                    break;
                }
                case 4: {
                    bonuses.append("Gi\u00e1 tr\u1ecb th\u1ec3 l\u1ef1c +");
                    break;
                }
                case 5: {
                    bonuses.append("Gi\u00e1 tr\u1ecb th\u1ec3 l\u1ef1c l\u1edbn nh\u1ea5t th\u1ec3 l\u1ef1c +");
                    break;
                }
                case 9: {
                    bonuses.append("Ch\u1ec9 s\u1ed1 kinh nghi\u1ec7m gi\u00e1 tr\u1ecb +");
                    break;
                }
                case 10: {
                    bonuses.append("Kim ti\u1ec1n +");
                    break;
                }
            }

            // For example, type 10 with value 50 appends that type's label ending in '+', then
            // "50&".
            bonuses.append(this.bonusValue + "&");
        }

 if(this.bonus2Type != -32768) {
            switch(this.bonus2Type) {
                case 0: {
                    bonuses.append("\u0110\u1eb3ng c\u1ea5p +");
                    break;
                }
                case 2: {
                    bonuses.append("Tr\u1ecb s\u1ed1 sinh m\u1ec7nh gi\u00e1 tr\u1ecb +");
                    break;
                }
                case 3: {
                    bonuses.append("Tr\u1ecb s\u1ed1 sinh m\u1ec7nh l\u1edbn nh\u1ea5t +");
                    break;
                }
                case 4: {
                    bonuses.append("Gi\u00e1 tr\u1ecb th\u1ec3 l\u1ef1c +");
                    break;
                }
                case 5: {
                    bonuses.append("Gi\u00e1 tr\u1ecb th\u1ec3 l\u1ef1c l\u1edbn nh\u1ea5t th\u1ec3 l\u1ef1c +");
                    break;
                }
                case 9: {
                    bonuses.append("Ch\u1ec9 s\u1ed1 kinh nghi\u1ec7m gi\u00e1 tr\u1ecb +");
                    break;
                }
                case 10: {
                    bonuses.append("Kim ti\u1ec1n +");
                    break;
                }
            }

            bonuses.append(this.bonus2Value + "&");
        }

 if(this.bonus3Type != -32768) {
            // Item kind 0 names the third bonus and kind 1 the fourth, each written as "name *
            // count&".
            bonuses.append(Item.create(((short)0), this.bonus3Type, null).getName());
            bonuses.append(" * ");
            bonuses.append(this.bonus3Value);
            bonuses.append("&");
        }

 if(this.bonus4Type != -32768) {
            bonuses.append(Item.create(((short)1), this.bonus4Type, null).getName());
            bonuses.append(" * ");
            bonuses.append(this.bonus4Value);
            bonuses.append("&");
        }

        // With no bonus present, a fixed message replaces the list.
        if(bonuses.length() == 0) {
            bonuses.append("Không có điểm thưởng!");
        }

        // trim drops only whitespace, so the '&' after the last bonus stays in the text.
        text.append(bonuses.toString().trim());
 return text.toString();
    }
}
