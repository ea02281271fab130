/*
 * Computes the MD5 hash of a byte array and returns it as 32 uppercase hex characters. digestHex
 * drives everything. It makes a fresh instance and feeds the message through update, which fills
 * the 64-byte buffer and runs transformBlock on each full block. It then appends padding and the
 * 8-byte bit length the same way and writes the four state words out little-endian. State words
 * live in longs, but only their low 32 bits count, and each instance holds the state of one
 * message.
 */
package com.tencent.mbox;

/**
 * md5消息摘要算法
 *
 */
public final class Md5Digest
{

    // per-round rotation amounts
    private static int SHIFTS[][] = {
        {
            7, 12, 17, 22
        }, {
            5, 9, 14, 20
        }, {
            4, 11, 16, 23
        }, {
            6, 10, 15, 21
        }
    };


    /**
     * The four MD5 chaining words; they may grow beyond 32 bits inside the long, since only the
     * low 32 bits are ever encoded.
     */
    private long state[];
    // number of bits, low-order word first
    private long count[];
    private byte buffer[];                      // input buffer
    private byte digest[];                      // message digest

    // padding for the final block
    private static byte[] padding = {
        -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * MD5构造函数
     */
    public Md5Digest()
    {
        state = new long[4];       // state (ABCD)
        count = new long[2];        // number of bits, low-order word first
        buffer = new byte[64];         // input buffer
        digest = new byte[16];
        reset();
    }

    // MD5 initialization. Begins an MD5 operation, writing a new context.
    private void reset()
    {
        count[0] = 0L;
        count[1] = 0L;

        // Load magic initialization constants.
        state[0] = 0x67452301L;
        state[1] = 0xefcdab89L;
        state[2] = 0x98badcfeL;
        state[3] = 0x10325476L;
    }

    // MD5 round functions; the rotation works on the low 32 bits.
    private static long roundF(long a, long b, long c, long d, long x,
                               long s, long t)
    {
        // Casting to int before shifting makes this a true 32-bit rotate: bits shifted out of the
        // top come back at the bottom through >>>, and any higher long bits are dropped.
        long l = a + t + x + ((b & c) | (~b & d));
        long l1 = (int) l << (int) s | (int) l >>> (32 - (int)s);
        return l1 + b;
    }

    private static long roundG(long a, long b, long c, long d, long x,
                               long s, long t)
    {
        // d ^ 0xffffffff is the int -1 widened to long, so it equals ~d. The function takes b's
        // bits where d is set and c's bits elsewhere.
        long l = a + t + x + ((b & d) | (c & (d ^ 0xffffffff)));
        long l1 = (int) l << (int) s | (int) l >>> (32 - (int)s);
        return l1 + b;
    }

    private static long roundH(long a, long b, long c, long d, long x,
                               long s, long t)
    {
        long l = a + t + x + (b ^ c ^ d);
        long l1 = (int) l << (int) s | (int) l >>> (32 - (int)s);
        return l1 + b;
    }

    private static long roundI(long a, long b, long c, long d, long x,
                               long s, long t)
    {
        // Again d ^ 0xffffffff equals ~d, giving c XOR (b OR NOT d).
        long l = a + t + x + (c ^ (b | d ^ 0xffffffff));
        long l1 = (int) l << (int) s | (int) l >>> (32 - (int)s);
        return l1 + b;
    }

    private static long unsignedByte(byte byte0)
    {
        // Undoes Java's sign extension, so byte -1 becomes 255 before it is shifted into a word.
        if(byte0 < 0)
            return byte0 & 0xff;
        else return byte0;
    }

    private void transformBlock(byte abyte0[])
    {
        long l = state[0];
        long l1 = state[1];
        long l2 = state[2];
        long l3 = state[3];
        long al[] = new long[16];
        // Packs the 64 bytes into sixteen words little-endian: bytes 01 02 03 04 give the word
        // 0x04030201.
        for(int i = 0,j =0; i < 64; j++)
        {
            al[j] = unsignedByte(abyte0[i]) | (unsignedByte(abyte0[i + 1])
                    << 8) | (unsignedByte(abyte0[i + 2]) << 16) |
                    (unsignedByte(abyte0[i + 3]) << 24);
            i += 4;
        }

        // Four rounds of sixteen steps each rotate the roles of the four working words; every step
        // uses one message word, a shift from SHIFTS and a constant.
        l = roundF(l, l1, l2, l3, al[0], SHIFTS[0][0], 0xd76aa478L);
        l3 = roundF(l3, l, l1, l2, al[1], SHIFTS[0][1], 0xe8c7b756L);
        l2 = roundF(l2, l3, l, l1, al[2], SHIFTS[0][2], 0x242070dbL);
        l1 = roundF(l1, l2, l3, l, al[3], SHIFTS[0][3], 0xc1bdceeeL);
        l = roundF(l, l1, l2, l3, al[4], SHIFTS[0][0], 0xf57c0fafL);
        l3 = roundF(l3, l, l1, l2, al[5], SHIFTS[0][1], 0x4787c62aL);
        l2 = roundF(l2, l3, l, l1, al[6], SHIFTS[0][2], 0xa8304613L);
        l1 = roundF(l1, l2, l3, l, al[7], SHIFTS[0][3], 0xfd469501L);
        l = roundF(l, l1, l2, l3, al[8], SHIFTS[0][0], 0x698098d8L);
        l3 = roundF(l3, l, l1, l2, al[9], SHIFTS[0][1], 0x8b44f7afL);
        l2 = roundF(l2, l3, l, l1, al[10], SHIFTS[0][2], 0xffff5bb1L);
        l1 = roundF(l1, l2, l3, l, al[11], SHIFTS[0][3], 0x895cd7beL);
        l = roundF(l, l1, l2, l3, al[12], SHIFTS[0][0], 0x6b901122L);
        l3 = roundF(l3, l, l1, l2, al[13], SHIFTS[0][1], 0xfd987193L);
        l2 = roundF(l2, l3, l, l1, al[14], SHIFTS[0][2], 0xa679438eL);
        l1 = roundF(l1, l2, l3, l, al[15], SHIFTS[0][3], 0x49b40821L);
        l = roundG(l, l1, l2, l3, al[1], SHIFTS[1][0], 0xf61e2562L);
        l3 = roundG(l3, l, l1, l2, al[6], SHIFTS[1][1], 0xc040b340L);
        l2 = roundG(l2, l3, l, l1, al[11], SHIFTS[1][2], 0x265e5a51L);
        l1 = roundG(l1, l2, l3, l, al[0], SHIFTS[1][3], 0xe9b6c7aaL);
        l = roundG(l, l1, l2, l3, al[5], SHIFTS[1][0], 0xd62f105dL);
        l3 = roundG(l3, l, l1, l2, al[10], SHIFTS[1][1], 0x2441453L);
        l2 = roundG(l2, l3, l, l1, al[15], SHIFTS[1][2], 0xd8a1e681L);
        l1 = roundG(l1, l2, l3, l, al[4], SHIFTS[1][3], 0xe7d3fbc8L);
        l = roundG(l, l1, l2, l3, al[9], SHIFTS[1][0], 0x21e1cde6L);
        l3 = roundG(l3, l, l1, l2, al[14], SHIFTS[1][1], 0xc33707d6L);
        l2 = roundG(l2, l3, l, l1, al[3], SHIFTS[1][2], 0xf4d50d87L);
        l1 = roundG(l1, l2, l3, l, al[8], SHIFTS[1][3], 0x455a14edL);
        l = roundG(l, l1, l2, l3, al[13], SHIFTS[1][0], 0xa9e3e905L);
        l3 = roundG(l3, l, l1, l2, al[2], SHIFTS[1][1], 0xfcefa3f8L);
        l2 = roundG(l2, l3, l, l1, al[7], SHIFTS[1][2], 0x676f02d9L);
        l1 = roundG(l1, l2, l3, l, al[12], SHIFTS[1][3], 0x8d2a4c8aL);
        l = roundH(l, l1, l2, l3, al[5], SHIFTS[2][0], 0xfffa3942L);
        l3 = roundH(l3, l, l1, l2, al[8], SHIFTS[2][1], 0x8771f681L);
        l2 = roundH(l2, l3, l, l1, al[11], SHIFTS[2][2], 0x6d9d6122L);
        l1 = roundH(l1, l2, l3, l, al[14], SHIFTS[2][3], 0xfde5380cL);
        l = roundH(l, l1, l2, l3, al[1], SHIFTS[2][0], 0xa4beea44L);
        l3 = roundH(l3, l, l1, l2, al[4], SHIFTS[2][1], 0x4bdecfa9L);
        l2 = roundH(l2, l3, l, l1, al[7], SHIFTS[2][2], 0xf6bb4b60L);
        l1 = roundH(l1, l2, l3, l, al[10], SHIFTS[2][3], 0xbebfbc70L);
        l = roundH(l, l1, l2, l3, al[13], SHIFTS[2][0], 0x289b7ec6L);
        l3 = roundH(l3, l, l1, l2, al[0], SHIFTS[2][1], 0xeaa127faL);
        l2 = roundH(l2, l3, l, l1, al[3], SHIFTS[2][2], 0xd4ef3085L);
        l1 = roundH(l1, l2, l3, l, al[6], SHIFTS[2][3], 0x4881d05L);
        l = roundH(l, l1, l2, l3, al[9], SHIFTS[2][0], 0xd9d4d039L);
        l3 = roundH(l3, l, l1, l2, al[12], SHIFTS[2][1], 0xe6db99e5L);
        l2 = roundH(l2, l3, l, l1, al[15], SHIFTS[2][2], 0x1fa27cf8L);
        l1 = roundH(l1, l2, l3, l, al[2], SHIFTS[2][3], 0xc4ac5665L);
        l = roundI(l, l1, l2, l3, al[0], SHIFTS[3][0], 0xf4292244L);
        l3 = roundI(l3, l, l1, l2, al[7], SHIFTS[3][1], 0x432aff97L);
        l2 = roundI(l2, l3, l, l1, al[14], SHIFTS[3][2], 0xab9423a7L);
        l1 = roundI(l1, l2, l3, l, al[5], SHIFTS[3][3], 0xfc93a039L);
        l = roundI(l, l1, l2, l3, al[12], SHIFTS[3][0], 0x655b59c3L);
        l3 = roundI(l3, l, l1, l2, al[3], SHIFTS[3][1], 0x8f0ccc92L);
        l2 = roundI(l2, l3, l, l1, al[10], SHIFTS[3][2], 0xffeff47dL);
        l1 = roundI(l1, l2, l3, l, al[1], SHIFTS[3][3], 0x85845dd1L);
        l = roundI(l, l1, l2, l3, al[8], SHIFTS[3][0], 0x6fa87e4fL);
        l3 = roundI(l3, l, l1, l2, al[15], SHIFTS[3][1], 0xfe2ce6e0L);
        l2 = roundI(l2, l3, l, l1, al[6], SHIFTS[3][2], 0xa3014314L);
        l1 = roundI(l1, l2, l3, l, al[13], SHIFTS[3][3], 0x4e0811a1L);
        l = roundI(l, l1, l2, l3, al[4], SHIFTS[3][0], 0xf7537e82L);
        l3 = roundI(l3, l, l1, l2, al[11], SHIFTS[3][1], 0xbd3af235L);
        l2 = roundI(l2, l3, l, l1, al[2], SHIFTS[3][2], 0x2ad7d2bbL);
        l1 = roundI(l1, l2, l3, l, al[9], SHIFTS[3][3], 0xeb86d391L);
        // Adding rather than assigning chains this block onto the result of all earlier blocks.
        state[0] += l;
        state[1] += l1;
        state[2] += l2;
        state[3] += l3;
    }

    // MD5 block update operation. Continues an MD5 message-digest
    // operation, processing another message block, and updating the
    // context.
    private void update(byte input[], int sLen)
    {
        // j becomes the number of bytes already waiting in buffer, that is (bit count / 8) mod 64.
        // For example, after 70 bytes count[0] is 560 and j is 6.
        int i = 0;
        int j = 0;
        byte chunk[] = new byte[64];
//      前6位
        j = 63 & (int)(count[0] >>> 3);
//      count表示摘要消息的位长度
        count[0] += sLen << 3;
        // The bit length is kept as two words. This carries into the high word when the low sum
        // comes out smaller than what was added, and the next line adds sLen >>> 29, the bits of
        // sLen * 8 above 32.
        if(count[0] < sLen << 3)
            count[1]++;
        count[1] += sLen >>> 29;
        // i is the room left in buffer; for example, j 6 leaves 58. If the input fills that room,
        // the buffer block is hashed, whole 64-byte chunks are hashed straight from input, and the
        // tail goes to buffer at offset 0.
        i = 64 - j;
        if(sLen >= i)
        {
            copyBytes(buffer, input, j, 0, i);
//          有满字的分组就先处理，后分区
            transformBlock(buffer);
            for(; i + 63 < sLen; i += 64)
            {
                copyBytes(chunk, input, 0, i, 64);
                transformBlock(chunk);
            }
            j = 0;
        }
        else
        {
            // The input is too short to fill a block, so all of it is appended after the j bytes
            // already buffered.
            i = 0;
        }
        // Whatever remains, always fewer than 64 bytes, waits in buffer for the next update.
        copyBytes(buffer, input, j, i, sLen - i);
    }

    private static void copyBytes(byte dstbuf[], byte srcbuf[], int d, int s,
                                  int len)
    {
        // Copies len bytes from srcbuf[s..] to dstbuf[d..]; an index past either end throws
        // ArrayIndexOutOfBoundsException.
        for(int j = 0; j < len; j++)
            dstbuf[d + j] = srcbuf[s + j];

    }

    private static void encodeLongs(byte abyte0[], long al[], int i)
    {
        int j = 0;
        // Writes each long's low 32 bits little-endian, four bytes per word, for i bytes; for
        // example, 0x67452301 becomes 01 23 45 67.
        for(int k = 0; k < i; k += 4)
        {
            abyte0[k] = (byte)(0xff & al[j]);
            abyte0[k + 1] = (byte)(0xff & al[j] >>> 8);
            abyte0[k + 2] = (byte)(0xff & al[j] >>> 16);
            abyte0[k + 3] = (byte)(0xff & al[j] >>> 24);
            j++;
        }
    }

    public static String digestHex(byte[] message)
    {
        Md5Digest digest=new Md5Digest();
        byte []data = null;
        digest.reset();
        digest.update(message,message.length);
        int index;
        // The length bytes are captured before padding because the two update calls below change
        // count, and the length must describe only the message.
        byte lengthBytes[] = new byte[8];
        encodeLongs(lengthBytes, digest.count, 8);
//      与最后512取mod
        index = 63 & (int)(digest.count[0] >>> 3);
        // Padding brings the buffered bytes to 56 mod 64 so that the 8 length bytes end a block:
        // index 3 pads 53, and index 60 pads 60 to reach 120.
        int padLength = index >= 56 ? 120 - index : 56 - index;
        digest.update(padding,padLength);
        // Appending the length completes the last block, so the buffer is empty and state holds
        // the final hash.
        digest.update(lengthBytes, 8);

        encodeLongs(digest.digest, digest.state, 16);
        data= digest.digest;

        StringBuffer buffer = new StringBuffer(data.length);
        int hex;
        for (int i = 0; i < 16; i++)
        {
          // hex keeps the byte's sign, but >>> 4 followed by masking with 0xf still gives the high
          // nibble; for example, byte -1 yields 'F','F'.
          hex = data[i];
          char[] array = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',
                        'B', 'C', 'D', 'E', 'F'};

          char[] char0 = new char[2];
          char0[0] = array[0xf & hex >>> 4];
          char0[1] = array[hex & 0xf];
          String s = new String(char0);
          buffer.append(s);
        }
        return buffer.toString();
    }

}
