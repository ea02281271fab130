/*
 * Loads every static data table from one binary asset, read strictly front to back through a
 * single DataInputStream. load reads a header and then calls one reader per table in a fixed
 * order. Each reader reads a row count and then that many fixed-layout rows, filling the parallel
 * arrays for that table. Three helpers decode the variable-length parts: a plain list, a list with
 * one extra zero slot, and a list of pairs. The string section must come first, because its
 * layerCount sizes levelCurves in the scene table.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class GameData {
    private static short[][] objectFrames;
    private static short[][] skillPaths;
    private static String[][] npcNames;
    private static String[][] sceneTexts;
    private static short[][] sceneFlags;
    private static short[][] sceneBounds;
    private static short[][] sceneRoutes;
    private static short[][] sceneTags;
    private static String[][] questNames;
    private static String[][] mapLabels;
    private static short[][] mapStats;
    private static short[][] mapSpawns;
    private static short[][] mapShapes;
    public static String[][] objectNames;
    public static short[][] objectStats;
    public static short[][] objectShapes;
    public static String[][] itemDescs;
    public static short[][] itemValues;
    public static short[][] itemRanges;
    public static String[][] skillNames;
    public static short[][] skillStats;
    public static short[][] animFrames;
    public static short[][] npcStats;
    public static short[][] npcDrops;
    public static short[][][] levelCurves;
    public static short[][] questStats;
    public static short[][] questLists;
    public static short[][] questRewards;
    public static short[][] questRequires;
    private static int helpCount;
    private static int layerCount;
    private static int regionCount;
    private static String[] menuTexts;
    private static String[] hintTexts;
    private static String[] tipTexts;
    private static String[] regionNames;
    private static short[][] regionBounds;
    private static short[][] objectSpawns;
    private static short[][] spriteIds2;

    public static void load() {
        DataInputStream r = null;
        try {
            // Each reader consumes exactly its own bytes with no seeking, so these calls must stay
            // in the order the data is stored.
            r = new DataInputStream(AndroidAssetStream.openAsset("".getClass(), "/bin/gameData.bin"));
            // The header is a count byte followed by count + 1 int offsets, all read before the
            // first table.
            int[] offsets = new int[(r.readByte() + 1)];
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] = r.readInt();
            }
            readStringTables(r);
            readObjectTable(r);
            readItemTable(r);
            readSkillTable(r);
            readNpcTable(r);
            readSceneTable(r);
            readQuestTable(r);
            readMapTable(r);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                r.close();
            } catch (Exception e) {
            }
        }
    }

    private static void readStringTables(DataInputStream r) throws IOException {
        // The leading byte is read and skipped.
        r.readByte();
        // layerCount is reused as the number of stat curves in each row of levelCurves.
        layerCount = r.readByte();
        menuTexts = new String[layerCount];
        for (int i = 0; i < layerCount; i++) {
            menuTexts[i] = r.readUTF();
        }
        hintTexts = new String[r.readByte()];
        for (int i2 = 0; i2 < hintTexts.length; i2++) {
            hintTexts[i2] = r.readUTF();
        }
        helpCount = r.readByte();
        tipTexts = new String[helpCount];
        for (int i3 = 0; i3 < helpCount; i3++) {
            tipTexts[i3] = r.readUTF();
        }
        regionCount = r.readByte();
        regionNames = new String[regionCount];
        regionBounds = new short[regionCount][4];
        for (int i4 = 0; i4 < regionCount; i4++) {
            // Each region is a name followed by four shorts, stored as one row of regionBounds.
            regionNames[i4] = r.readUTF();
            regionBounds[i4][0] = r.readShort();
            regionBounds[i4][1] = r.readShort();
            regionBounds[i4][2] = r.readShort();
            regionBounds[i4][3] = r.readShort();
        }
    }

    private static void readSceneTable(DataInputStream r) throws IOException {
        // Counts here are signed bytes, so each table needs 127 rows or fewer; a larger count
        // reads as negative and the allocation throws.
        int count = r.readByte();
        sceneTexts = new String[count][2];
        sceneFlags = new short[count][15];
        levelCurves = new short[count][layerCount][4];
        sceneBounds = new short[count][5];
        sceneRoutes = new short[count][];
        sceneTags = new short[count][];
        for (int i = 0; i < count; i++) {
            sceneTexts[i][0] = r.readUTF();
            sceneTexts[i][1] = r.readUTF();
            for (int j = 0; j < 15; j++) {
                sceneFlags[i][j] = r.readShort();
            }
            // curveCount must not exceed layerCount, the number of curves allocated for each row.
            short curveCount = r.readShort();
            for (int k = 0; k < curveCount; k++) {
                levelCurves[i][k][0] = r.readShort();
                levelCurves[i][k][1] = r.readShort();
                levelCurves[i][k][2] = r.readShort();
                levelCurves[i][k][3] = r.readShort();
            }
            for (int l = 0; l < 5; l++) {
                sceneBounds[i][l] = r.readShort();
            }
            // Routes are stored as pairs: a stored 3 reads 6 shorts.
            int routeLen = r.readShort() << 1;
            sceneRoutes[i] = new short[routeLen];
            for (int m = 0; m < routeLen; m++) {
                sceneRoutes[i][m] = r.readShort();
            }
            sceneTags[i] = readShortList(r);
        }
    }

    private static void readNpcTable(DataInputStream r) throws IOException {
        int count = r.readByte();
        npcNames = new String[count][2];
        npcStats = new short[count][8];
        npcDrops = new short[count][];
        for (int i = 0; i < count; i++) {
            // Only the first name slot is filled; npcNames[i][1] stays null.
            npcNames[i][0] = r.readUTF();
            short statCount = r.readShort();
            // Replaces the 8-slot row allocated above with one sized from the stream.
            npcStats[i] = new short[statCount];
            for (int j = 0; j < statCount; j++) {
                npcStats[i][j] = r.readShort();
            }
            // Drop data is also stored as pairs, so the count is doubled.
            int dropLen = r.readShort() << 1;
            npcDrops[i] = new short[dropLen];
            for (int j2 = 0; j2 < dropLen; j2++) {
                npcDrops[i][j2] = r.readShort();
            }
        }
    }

    private static void readSkillTable(DataInputStream r) throws IOException {
        int count = r.readByte();
        skillNames = new String[count][3];
        skillStats = new short[count][8];
        animFrames = new short[count][];
        skillPaths = new short[count][];
        for (int i = 0; i < count; i++) {
            skillNames[i][0] = r.readUTF();
            skillNames[i][1] = r.readUTF();
            skillNames[i][2] = r.readUTF();
            for (int j = 0; j < 8; j++) {
                skillStats[i][j] = r.readShort();
            }
            // Animation frames use the padded layout, and paths use the pair layout.
            animFrames[i] = readPaddedShorts(r);
            skillPaths[i] = readDoubledShorts(r);
        }
    }

    private static void readMapTable(DataInputStream r) throws IOException {
        int count = r.readByte();
        mapLabels = new String[count][2];
        mapStats = new short[count][16];
        mapSpawns = new short[count][];
        mapShapes = new short[count][];
        for (int i = 0; i < count; i++) {
            mapLabels[i][0] = r.readUTF();
            mapLabels[i][1] = r.readUTF();
            for (int j = 0; j < 16; j++) {
                mapStats[i][j] = r.readShort();
            }
            mapSpawns[i] = readShortList(r);
            mapShapes[i] = readPaddedShorts(r);
        }
    }

    private static void readQuestTable(DataInputStream r) throws IOException {
        int count = r.readByte();
        questNames = new String[count][2];
        questStats = new short[count][2];
        questLists = new short[count][];
        questRewards = new short[count][];
        questRequires = new short[count][];
        for (int i = 0; i < count; i++) {
            questNames[i][0] = r.readUTF();
            questNames[i][1] = r.readUTF();
            questStats[i][0] = r.readShort();
            questStats[i][1] = r.readShort();
            // Quest lists carry short counts rather than the byte counts the helpers use.
            short listLen = r.readShort();
            questLists[i] = new short[listLen];
            for (int j = 0; j < listLen; j++) {
                questLists[i][j] = r.readShort();
            }
            short rewardLen = r.readShort();
            questRewards[i] = new short[rewardLen];
            for (int j2 = 0; j2 < rewardLen; j2++) {
                questRewards[i][j2] = r.readShort();
            }
            short requireLen = r.readShort();
            questRequires[i] = new short[requireLen];
            for (int j3 = 0; j3 < requireLen; j3++) {
                questRequires[i][j3] = r.readShort();
            }
        }
    }

    private static void readObjectTable(DataInputStream r) throws IOException {
        // The count is stored as an unsigned byte
        int objectCount = r.readByte();
        // Example: a stored byte of 200 reads as -56, and adding 256 gives 200.
        if (objectCount < 0) {
            objectCount += 256;
        }
        objectNames = new String[objectCount][3];
        objectStats = new short[objectCount][12];
        objectSpawns = new short[objectCount][];
        spriteIds2 = new short[objectCount][];
        objectShapes = new short[objectCount][];
        for (int i = 0; i < objectCount; i++) {
            objectNames[i][0] = r.readUTF();
            objectNames[i][1] = r.readUTF();
            objectNames[i][2] = r.readUTF();
            for (int j = 0; j < 12; j++) {
                objectStats[i][j] = r.readShort();
            }
            // An object row ends with a spawn list, the padded shapes and the sprite ID pairs, in
            // that order.
            objectSpawns[i] = readShortList(r);
            objectShapes[i] = readPaddedShorts(r);
            spriteIds2[i] = readDoubledShorts(r);
        }
    }

    private static void readItemTable(DataInputStream r) throws IOException {
        // Unlike the object table, this count stays signed, so more than 127 items would fail.
        short itemCount = r.readByte();
        itemDescs = new String[itemCount][3];
        itemValues = new short[itemCount][9];
        objectFrames = new short[itemCount][];
        itemRanges = new short[itemCount][];
        for (int i = 0; i < itemCount; i++) {
            itemDescs[i][0] = r.readUTF();
            itemDescs[i][1] = r.readUTF();
            itemDescs[i][2] = r.readUTF();
            for (int j = 0; j < 9; j++) {
                itemValues[i][j] = r.readShort();
            }
            objectFrames[i] = readShortList(r);
            itemRanges[i] = readPaddedShorts(r);
        }
    }

    /**
     * A byte count n is followed by n shorts; n of 0 gives an empty array.
     */
    private static short[] readShortList(DataInputStream r) throws IOException {
        short arrLen = r.readByte();
        short[] arr = new short[arrLen];
        for (int i = 0; i < arrLen; i++) {
            arr[i] = r.readShort();
        }
        return arr;
    }

    // Reads one value less than the array holds; the last slot is cleared explicitly
    private static short[] readPaddedShorts(DataInputStream r) throws IOException {
        // A stored n gives n + 1 slots, and the last stays 0: n = 14 allocates 15 and reads 14
        // values.
        short arrLen = (short) (1 + r.readByte());
        short[] arr = new short[arrLen];
        for (int i = 0; i < arrLen - 1; i++) {
            arr[i] = r.readShort();
        }
        arr[arrLen - 1] = 0;
        return arr;
    }

    private static short[] readDoubledShorts(DataInputStream r) throws IOException {
        // A byte count n is followed by 2n shorts: 4 pairs read as 8 values.
        short arrLen = (short) (r.readByte() << 1);
        short[] arr = new short[arrLen];
        for (int i = 0; i < arrLen; i++) {
            arr[i] = r.readShort();
        }
        return arr;
    }
}
