/*
 * JUnit checks of RandomUtil's static helpers: random draws staying inside their bounds, angles on
 * a 256-step circle with scaled sine and cosine, inclusive left-top-right-bottom rectangles, short
 * and int arrays written to a data stream and read back, and milliseconds split into time fields.
 * Each test stands alone and shares no state.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class RandomUtilTest {

    @Test
    public void randomValuesStayInTheirRanges() {
        // Tracks which of range(1, 3)'s results turned up; only the ends are checked, which shows
        // both bounds are reachable.
        boolean[] seen = new boolean[3];
        for (int i = 0; i < 2000; i++) {
            int n = RandomUtil.nextInt(10);
            assertTrue(n >= 0 && n < 10);
            int r = RandomUtil.range(1, 3);
            assertTrue(r >= 1 && r <= 3);
            seen[r - 1] = true;
            // With a denominator of 1000, chance never fires for 0 and always fires for 1000, on
            // all 2000 draws.
            assertFalse(RandomUtil.chance(0, 1000));
            assertTrue(RandomUtil.chance(1000, 1000));
        }
        assertTrue(seen[0] && seen[2]);
        // The drop loops ask for index 0 with a denominator of 0.
        assertTrue(RandomUtil.chance(100, 0));
        assertFalse(RandomUtil.chance(0, 0));
    }

    @Test
    public void anglesCountFromRightTowardDown() {
        // A full turn is 256 units, so (0, 10) at 64 is a quarter turn with y growing downward.
        assertEquals(0, RandomUtil.angleOf(10, 0));
        assertEquals(64, RandomUtil.angleOf(0, 10));
        assertEquals(128, RandomUtil.angleOf(-10, 0));
        assertEquals(192, RandomUtil.angleOf(0, -10));
        // The result is the radius times cos or sin: at 64, cos is 0 and sin is 1, giving 0 and
        // 20; at 128, cos is -1, giving -20.
        assertEquals(0, RandomUtil.cosScaled(20, 64));
        assertEquals(20, RandomUtil.sinScaled(20, 64));
        assertEquals(-20, RandomUtil.cosScaled(20, 128));
        // The square root is rounded down: 9*9 = 81 is at most 99, while 10*10 = 100 is over it.
        assertEquals(9, RandomUtil.isqrt(99));
    }

    @Test
    public void rectanglesAreLeftTopRightBottom() {
        short[] box = {0, 0, 10, 20};
        // Edges count as inside, so the corner (10, 20) is contained, while x = 11 is one past the
        // right edge.
        assertTrue(RandomUtil.containsPoint(10, 20, box));
        assertFalse(RandomUtil.containsPoint(11, 5, box));
        assertTrue(RandomUtil.rectsOverlap(box, new short[] {5, 15, 30, 30}));
        // The second box starts at 11, one past the first box's right edge of 10, so the two boxes
        // don't touch.
        assertFalse(RandomUtil.rectsOverlap(box, new short[] {11, 0, 30, 20}));
        // Both corners move in place: left 0+5, top 0-5, right 10+5, bottom 20-5.
        RandomUtil.translate(box, 5, -5);
        assertArrayEquals(new short[] {5, -5, 15, 15}, box);
    }

    @Test
    public void arraysRoundTripAndAZeroShortReadsEmpty() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        RandomUtil.writeShortArray(new short[] {3, -1}, out);
        // A bare zero short stands where an array would begin, so readShortArray reads it back as
        // an empty array.
        out.writeShort(0);
        // 262656 is 0x40200, which is too large for a short, so the round trip shows int arrays
        // keep full 32-bit values.
        RandomUtil.writeIntArray(new int[] {262656, 7}, out);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertArrayEquals(new short[] {3, -1}, RandomUtil.readShortArray(in));
        assertEquals(0, RandomUtil.readShortArray(in).length);
        assertArrayEquals(new int[] {262656, 7}, RandomUtil.readIntArray(in));
        // End of stream here shows that the three reads together used every byte that was written.
        assertEquals(-1, in.read());
    }

    @Test
    public void timeFieldsSplitMilliseconds() {
        // 3723000 ms is 1 h 2 min 3 s; field 2 gives the hours, field 1 the minutes and field 0
        // the seconds.
        long ms = 3723000L;
        assertEquals("1", RandomUtil.timeField((byte) 2, ms));
        assertEquals("2", RandomUtil.timeField((byte) 1, ms));
        assertEquals("3", RandomUtil.timeField((byte) 0, ms));
    }
}
