/*
 * Reads "flyer.bin" once into shared static tables. The file is five sections in a fixed order,
 * each starting with a short count of groups. Every group starts with a short count of fixed-size
 * records, except the path section, which stores bytes. Any exception is printed, and tables from
 * the failing section onward keep their previous values.
 */
package unnamed;

import java.io.DataInputStream;

public final class FlyerData {
	static short[][][] hitBoxes;
	static short[][][] spriteFrames;
	static short[][] pathData;
	static short[][][] effectTriples;

	public static void loadFlyerData() {
		try {
			DataInputStream dataInputStream = Game.openResource("flyer.bin");
			short short2 = dataInputStream.readShort();
			short[][][] gs = new short[short2][][];
			for (int i = 0; i < short2; ++i) {
				short short3 = dataInputStream.readShort();
				short[][] records = new short[short3][];
				for (int j = 0; j < short3; ++j) {
					// Each record has four shorts.
					short[] record = new short[] { dataInputStream.readShort(),
							dataInputStream.readShort(),
							dataInputStream.readShort(),
							dataInputStream.readShort() };
					records[j] = record;
				}
				gs[i] = records;
			}
			hitBoxes = gs;
			short2 = dataInputStream.readShort();
			gs = new short[short2][][];
			for (int i = 0; i < short2; ++i) {
				short short3 = dataInputStream.readShort();
				short[][] records = new short[short3][];
				for (int j = 0; j < short3; ++j) {
					short[] record = new short[] { dataInputStream.readShort(),
							dataInputStream.readShort(),
							dataInputStream.readShort(),
							dataInputStream.readShort(),
							dataInputStream.readShort(),
							dataInputStream.readShort(),
							dataInputStream.readShort(),
							dataInputStream.readShort(),
							dataInputStream.readShort(),
							dataInputStream.readShort(),
							dataInputStream.readShort(),
							dataInputStream.readShort(),
							dataInputStream.readShort(),
							dataInputStream.readShort() };
					// Field 4 is normalized into a non-negative range; -90 becomes 270.
					if (record[4] < 0) {
						record[4] = (short) (360 + record[4]);
					}
					records[j] = record;
				}
				gs[i] = records;
			}
			spriteFrames = gs;
			// this table is read but not kept
			short2 = dataInputStream.readShort();
			gs = new short[short2][][];
			for (int i = 0; i < short2; ++i) {
				short short3 = dataInputStream.readShort();
				short[][] records = new short[short3][];
				for (int j = 0; j < short3; ++j) {
					// These records must still be read so the stream reaches the path section.
					short[] record = new short[] { dataInputStream.readShort(),
							dataInputStream.readShort(),
							dataInputStream.readShort(),
							dataInputStream.readShort(),
							dataInputStream.readShort() };
					records[j] = record;
				}
				gs[i] = records;
			}
			short2 = dataInputStream.readShort();
			short[][] paths = new short[short2][];
			for (int i = 0; i < short2; ++i) {
				// The count is a number of pairs, so a count of 3 reads 6 signed bytes, each
				// widened to a short.
				int n = 2 * dataInputStream.readShort();
				short[] path = new short[n];
				paths[i] = path;
				for (int k = 0; k < n; ++k) {
					path[k] = dataInputStream.readByte();
				}
			}
			pathData = paths;
			short2 = dataInputStream.readShort();
			gs = new short[short2][][];
			for (int i = 0; i < short2; ++i) {
				short short3 = dataInputStream.readShort();
				short[][] records = new short[short3][];
				for (int j = 0; j < short3; ++j) {
					System.out.println("");
					// Each record has three shorts.
					short[] record = new short[] { dataInputStream.readShort(),
							dataInputStream.readShort(),
							dataInputStream.readShort() };
					records[j] = record;
				}
				gs[i] = records;
			}
			effectTriples = gs;
			dataInputStream.close();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
