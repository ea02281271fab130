/*
 * Decrypts hex text with the IDEA block cipher under a 16-byte key held by the instance. setKey
 * must run before decrypt: it fixes the key at 16 characters and stores their bytes. decrypt turns
 * the hex into bytes with fromHex and passes them with the key to cipherBlocks. cipherBlocks
 * derives 52 encryption subkeys, inverts them into decryption subkeys, and runs each 8-byte block
 * through eight rounds and an output step built on mulMod, mulInverse and 16-bit additions.
 * decrypt then trims the text and turns any exception into an empty string.
 */
package com.qq.sms.crypto;

/* IDEA decryption of hex-encoded strings with a 16-character key. */
public class IdeaCipher {
    /**
     * Null until setKey runs; decrypt before that fails inside its try and returns "".
     */
    private byte[] key;

    // Multiplicative inverse modulo 65537 (0 and 1 map to themselves)
    private static int mulInverse(int x) {
        // 0 stands for 65536, which is -1 mod 65537 and so is its own inverse.
        if (x < 2) {
            return x;
        }
        // Extended Euclid on 65537 and x, keeping only x's cofactor in 16 bits. Example: x = 2
        // gives t1 = 32768 and y = 1, so the loop is skipped and the result is 32769, and 2 *
        // 32769 = 65538, which is 1 mod 65537.
        int t1 = 65537 / x;
        int y = 65537 % x;
        int t0 = 1;
        while (y != 1) {
            int q = x / y;
            x %= y;
            t0 = (t0 + (q * t1)) & 65535;
            if (x == 1) {
                return t0;
            }
            int q2 = y / x;
            y %= x;
            t1 = (t1 + (q2 * t0)) & 65535;
        }
        // The inverse here is 65537 - t1, which equals 1 - t1 in 16 bits.
        return (1 - t1) & 65535;
    }

    // Multiplication modulo 65537, where 0 stands for 65536
    private static int mulMod(int x, int y) {
        // 0 stands for 65536, which is -1 mod 65537, so the product is 65537 - y. The mask maps
        // 65536 (y = 1) back to 0.
        if (x == 0) {
            return (65537 - y) & 65535;
        } else if (y == 0) {
            return (65537 - x) & 65535;
        } else {
            // Operands are 1..65535, so the product fits in 32 unsigned bits even when the int is
            // negative; hence >>> for the high half.
            int t = x * y;
            // 65536 is -1 mod 65537, so lo + 65536*hi reduces to lo - hi, plus 1 when that is
            // negative. Example: 2 * 40000 = 80000 gives lo 14464 and hi 1, so the result is
            // 14463, which is 80000 mod 65537.
            return ((t & 65535) - (t >>> 16)) + ((t & 65535) < (t >>> 16) ? 1 : 0) & 65535;
        }
    }

    private static int readWord(byte[] block, int offset) {
        // Big-endian word; the masks undo byte sign extension, so bytes 0xF4 0x12 give 0xF412.
        return ((block[offset] << 8) & 65280) + (block[offset + 1] & 255);
    }

    private static void writeWord(int value, byte[] block, int offset) {
        // Only the low 16 bits are kept, so callers may pass unmasked sums.
        block[offset] = (byte) (value >>> 8);
        block[offset + 1] = (byte) value;
    }

    private static byte[] fromHex(byte[] s) {
        // Two characters per byte. Odd lengths throw here, and non-hex pairs make parseInt throw;
        // decrypt catches both.
        if (s.length % 2 != 0) {
            throw new IllegalArgumentException("Length Not Double Num");
        }
        byte[] result = new byte[(s.length / 2)];
        for (int i = 0; i < s.length; i += 2) {
            result[i / 2] = (byte) Integer.parseInt(new String(s, i, 2), 16);
        }
        return result;
    }

    private static byte[] pad(byte[] text, int blockSize) {
        int count = text.length;
        // Always adds 1 to blockSize bytes, each holding that count, so a length already on a
        // boundary gains a whole block: 16 becomes 32 and 10 becomes 16.
        int add = blockSize - (count % blockSize);
        int count2 = count + add;
        byte[] result = new byte[count2];
        System.arraycopy(text, 0, result, 0, count);
        for (int i = count; i < count2; i++) {
            result[i] = (byte) add;
        }
        return result;
    }

    // Decrypts cipherText in 8-byte blocks with the first 16 bytes of the padded password
    private byte[] cipherBlocks(byte[] password, byte[] cipherText) {
        // Padding leaves at least 16 bytes for any password length, so the 16-byte copy below
        // never runs short. For a 16-byte key, those bytes are the key itself.
        byte[] paddedKey = pad(password, 16);
        int blocks = cipherText.length / 8;
        byte[] plainText = new byte[cipherText.length];
        for (int cur = 0; cur < blocks; cur++) {
            byte[] key = new byte[16];
            byte[] input = new byte[8];
            System.arraycopy(paddedKey, 0, key, 0, 16);
            System.arraycopy(cipherText, cur << 3, input, 0, 8);

            byte[] plainBlock = new byte[8];
            int[] ei = new int[52];

            if (key.length < 16) {
                byte[] pabyte = new byte[16];
                System.arraycopy(key, 0, pabyte, pabyte.length - key.length, key.length);
                key = pabyte;
            }

            for (int i = 0; i < 8; i++) {
                ei[i] = readWord(key, i << 1);
            }

            // Each group of eight is the previous 128-bit key rotated left 25 bits. A subkey joins
            // 7 low bits of one word with 9 high bits of the next, and slots 6 and 7 wrap to the
            // group's start, hence the -14 and -15 offsets.
            for (int i = 8; i < 52; i++) {
                if ((i & 7) < 6) {
                    ei[i] = ((ei[i - 7] & 127) << 9 | ei[i - 6] >> 7) & 65535;
                } else if ((i & 7) == 6) {
                    ei[i] = (((ei[i - 7] & 127) << 9) | (ei[i - 14] >> 7)) & 65535;
                } else {
                    ei[i] = (((ei[i - 15] & 127) << 9) | (ei[i - 14] >> 7)) & 65535;
                }
            }

            // Decryption subkeys: inverted encryption subkeys in reverse order
            int[] di = new int[52];
            int src = 0;
            int dst = 52;
            // Round 1's multiplicative keys are inverted into the last four slots. Its additive
            // keys are negated mod 65536 and stay in order in this outer step.
            int t1 = mulInverse(ei[src++]);
            int t2 = (0 - ei[src++]) & 65535;
            int t3 = (0 - ei[src++]) & 65535;
            di[--dst] = mulInverse(ei[src++]);
            di[--dst] = t3;
            di[--dst] = t2;
            di[--dst] = t1;
            // In middle rounds the two MA keys move across unchanged and the negated additive keys
            // swap places, matching the swap of the middle words between rounds.
            for (int round = 1; round < 8; round++) {
                t1 = ei[src++];
                di[--dst] = ei[src++];
                di[--dst] = t1;
                t1 = mulInverse(ei[src++]);
                t2 = (0 - ei[src++]) & 65535;
                t3 = (0 - ei[src++]) & 65535;
                di[--dst] = mulInverse(ei[src++]);
                di[--dst] = t2;
                di[--dst] = t3;
                di[--dst] = t1;
            }
            // The last round's MA keys and the output keys fill slots 0 to 5, again unswapped.
            t1 = ei[src++];
            di[--dst] = ei[src++];
            di[--dst] = t1;
            t1 = mulInverse(ei[src++]);
            t2 = (0 - ei[src++]) & 65535;
            t3 = (0 - ei[src++]) & 65535;
            di[--dst] = mulInverse(ei[src++]);
            di[--dst] = t3;
            di[--dst] = t2;
            di[--dst] = t1;

            int k = 0;
            int a1 = readWord(input, 0);
            int a2 = readWord(input, 2);
            int a3 = readWord(input, 4);
            int a4 = readWord(input, 6);
            // Six keys per round: multiply or add into the four words, mix a5 and a6 back in by
            // XOR, and exchange a2 and a3.
            for (int round = 0; round < 8; round++) {
                a1 = mulMod(a1, di[k++]);
                a2 = (a2 + di[k++]) & 65535;
                a3 = (a3 + di[k++]) & 65535;
                a4 = mulMod(a4, di[k++]);
                int a5 = mulMod(a3 ^ a1, di[k++]);
                int a6 = mulMod(((a2 ^ a4) + a5) & 65535, di[k++]);
                int a7 = (a5 + a6) & 65535;
                a1 = a1 ^ a6;
                a4 = a4 ^ a7;
                int a8 = a7 ^ a2;
                a2 = a6 ^ a3;
                a3 = a8;
            }
            // The output step uses the last four keys and reads a3 before a2, undoing the eighth
            // round's exchange.
            writeWord(mulMod(a1, di[k++]), plainBlock, 0);
            writeWord(a3 + di[k++], plainBlock, 2);
            writeWord(a2 + di[k++], plainBlock, 4);
            writeWord(mulMod(a4, di[k]), plainBlock, 6);
            System.arraycopy(plainBlock, 0, plainText, cur << 3, 8);
        }
        return plainText;
    }

    private static int[] expandKey(byte[] key) {
        int i;
        int[] subkeys = new int[52];
        if (key.length < 16) {
            byte[] byKey = new byte[16];
            System.arraycopy(key, 0, byKey, byKey.length - key.length, key.length);
            key = byKey;
        }

        for (i = 0; i < 8; i++) {
            subkeys[i] = readWord(key, i << 1);
        }

        for (i = 8; i < 52; i++) {
            if ((i & 7) < 6) {
                subkeys[i] = ((subkeys[i - 7] & 127) << 9 | subkeys[i - 6] >> 7) & 65535;
            } else if ((i & 7) == 6) {
                subkeys[i] = (((subkeys[i - 7] & 127) << 9) | (subkeys[i - 14] >> 7)) & 65535;
            } else {
                subkeys[i] = (((subkeys[i - 15] & 127) << 9) | (subkeys[i - 14] >> 7)) & 65535;
            }
        }

        return subkeys;
    }

    // Key is cut to 16 characters or right-padded with '0'
    public final byte[] setKey(String password) {
        // Example: "abc" becomes "abc" followed by thirteen '0's. A null password throws here,
        // outside any catch.
        int passLen = password.length();

        if (passLen >= 16) {
            password = password.substring(0, 16);
        } else {
            int missing = 16 - passLen;
            for (int i = 0; i < missing; i++) {
                password = password + "0";
            }
        }

        // getBytes uses the default charset, so non-ASCII text can give more than 16 bytes;
        // cipherBlocks keys with the first 16.
        this.key = password.getBytes();
        // The stored array itself is returned, so a caller's changes alter the key.
        return this.key;
    }

    // Returns the plain text without its last 6 characters, or "" on failure
    public final String decrypt(String text) {

        try {
            text = new String(cipherBlocks(this.key, fromHex(text.getBytes())));
            // Text shorter than 6 characters makes substring throw, which the catch turns into "".
            // Example: 16 hex characters give one 8-byte block, and 2 characters remain under a
            // one-byte-per-char charset.
            return text.substring(0, text.length() - 6);
        } catch (Exception e) {
            // Every failure yields "", the same as a plain text of exactly 6 characters.
            e.printStackTrace();
            return "";
        }
    }
}
