/*
 * Computes the MD5 digest of a string, taking each char as one byte, and returns 32 lower-case hex
 * characters. digest packs the characters little-endian into 32-bit words and appends the 0x80
 * marker and the bit length. It then runs 64 steps per 64-byte block through the four round
 * functions. Each step goes through rotateAdd, which sums with addMod32 and rotates; toHex prints
 * the four chaining words low byte first.
 */
package com.qq.sms.crypto;

/* MD5 digest of a string's characters as lower-case hex. */
public class Md5Hash {
    /**
     * Indexed by nibble value, giving lower-case output.
     */
    private String hexDigits = "0123456789abcdef";

    private int roundH(int a, int b, int c, int d, int x, int s, int t) {
        // H: b xor c xor d. The four round functions differ only in this mixing; the adds and the
        // rotation happen in rotateAdd.
        return rotateAdd((b ^ c) ^ d, a, b, x, s, t);
    }

    private int roundF(int a, int b, int c, int d, int x, int s, int t) {
        // F: takes c's bits where b is set and d's elsewhere.
        return rotateAdd((~b & d) | (b & c), a, b, x, s, t);
    }

    private int roundG(int a, int b, int c, int d, int x, int s, int t) {
        // G: takes b's bits where d is set and c's elsewhere.
        return rotateAdd((b & d) | (c & ~d), a, b, x, s, t);
    }

    private int roundI(int a, int b, int c, int d, int x, int s, int t) {
        // I: c xor (b or not d).
        return rotateAdd(c ^ (b | ~d), a, b, x, s, t);
    }

    // Little-endian hex of a 32-bit word
    private String toHex(int i) {
        String s = "";
        for (int j = 0; j <= 3; j++) {
            // Byte j sits at bits 8j to 8j+7, and its high nibble is printed first, so 0x01234567
            // prints "67452301".
            s = new StringBuffer(String.valueOf(s)).append(this.hexDigits.charAt((i >> ((j << 3) + 4)) & 15)).append(this.hexDigits.charAt((i >> (j << 3)) & 15)).toString();
        }

        return s;
    }

    private static int addMod32(int x, int y) {
        // Adds the low 31 bits of each, so any carry lands only in bit 31, then XORs in both sign
        // bits to give the sum mod 2^32. Example: 0x80000000 plus itself gives 0 with both top
        // bits cancelled, so 0.
        return (x & Integer.MAX_VALUE) + (y & Integer.MAX_VALUE) ^ (x & Integer.MIN_VALUE) ^ (y & Integer.MIN_VALUE);
    }

    // b + ((a + f + x + t) <<< s)
    private static int rotateAdd(int f, int a, int b, int x, int s, int t) {
        int sum = addMod32(addMod32(a, f), addMod32(x, t));
        // Left rotation by s. It needs s from 1 to 31, and the steps use 4 to 23.
        int transform = sum << s | sum >>> (32 - s);

        return addMod32(transform, b);
    }

    public final String digest(String s) {
        int num_blocks;
        // Room for the text, one 0x80 byte and an 8-byte length. 55 chars give (63 >> 6) + 1 = 1
        // block, and 56 give 2.
        num_blocks = ((s.length() + 8) >> 6) + 1;

        int[] x = new int[(16 * num_blocks)];
        for (int i = 0; i < 16 * num_blocks; i++) {
            x[i] = 0;
        }

        for (int i = 0; i < s.length(); i++) {
            // Char i goes into word i / 4 at byte i % 4. This matches MD5 of the text's bytes only
            // when every char is below 256.
            x[i >> 2] = x[i >> 2] | (s.charAt(i) << ((i % 4) << 3));
        }

        // The marker byte goes right after the last char. For 5 chars it lands in word 1 at bits 8
        // to 15.
        x[s.length() >> 2] = x[s.length() >> 2] | (128 << ((s.length() % 4) << 3));
        // The bit length goes in the final block's second-to-last word. The last word, the high
        // half of the 64-bit length, stays 0.
        x[(num_blocks * 16) - 2] = s.length() << 3;

        int i;

        // Standard MD5 initial chaining values.
        int buff_a = 1732584193;
        int buff_b = -271733879;
        int buff_c = -1732584194;
        int buff_d = 271733878;

        for (i = 0; i < x.length; i += 16) {

            // After these four steps, a holds register A, d holds B, c holds C and b holds D. That
            // is why later calls pass (a, d, c, b) and the buffers are updated crosswise.
            int a = this.roundF(buff_a, buff_b, buff_c, buff_d, x[i + 0], 7, -680876936);
            int b = this.roundF(buff_d, a, buff_b, buff_c, x[(i + 1)], 12, -389564586);
            int c = this.roundF(buff_c, b, a, buff_b, x[(i + 2)], 17, 606105819);
            int d = this.roundF(buff_b, c, b, a, x[(i + 3)], 22, -1044525330);

            a = this.roundF(a, d, c, b, x[(i + 4)], 7, -176418897);
            b = this.roundF(b, a, d, c, x[(i + 5)], 12, 1200080426);
            c = this.roundF(c, b, a, d, x[(i + 6)], 17, -1473231341);
            d = this.roundF(d, c, b, a, x[(i + 7)], 22, -45705983);

            a = this.roundF(a, d, c, b, x[(i + 8)], 7, 1770035416);
            b = this.roundF(b, a, d, c, x[(i + 9)], 12, -1958414417);
            c = this.roundF(c, b, a, d, x[(i + 10)], 17, -42063);
            d = this.roundF(d, c, b, a, x[(i + 11)], 22, -1990404162);

            a = this.roundF(a, d, c, b, x[(i + 12)], 7, 1804603682);
            b = this.roundF(b, a, d, c, x[(i + 13)], 12, -40341101);
            c = this.roundF(c, b, a, d, x[(i + 14)], 17, -1502002290);
            d = this.roundF(d, c, b, a, x[(i + 15)], 22, 1236535329);

            // Round two uses G, with words stepping by 5 mod 16 from 1.
            a = this.roundG(a, d, c, b, x[i + 1], 5, -165796510);
            b = this.roundG(b, a, d, c, x[(i + 6)], 9, -1069501632);
            c = this.roundG(c, b, a, d, x[(i + 11)], 14, 643717713);
            d = this.roundG(d, c, b, a, x[(i + 0)], 20, -373897302);

            a = this.roundG(a, d, c, b, x[(i + 5)], 5, -701558691);
            b = this.roundG(b, a, d, c, x[(i + 10)], 9, 38016083);
            c = this.roundG(c, b, a, d, x[(i + 15)], 14, -660478335);
            d = this.roundG(d, c, b, a, x[(i + 4)], 20, -405537848);

            a = this.roundG(a, d, c, b, x[(i + 9)], 5, 568446438);
            b = this.roundG(b, a, d, c, x[(i + 14)], 9, -1019803690);
            c = this.roundG(c, b, a, d, x[(i + 3)], 14, -187363961);
            d = this.roundG(d, c, b, a, x[(i + 8)], 20, 1163531501);

            a = this.roundG(a, d, c, b, x[(i + 13)], 5, -1444681467);
            b = this.roundG(b, a, d, c, x[(i + 2)], 9, -51403784);
            c = this.roundG(c, b, a, d, x[(i + 7)], 14, 1735328473);
            d = this.roundG(d, c, b, a, x[(i + 12)], 20, -1926607734);

            // Round three uses H, with words stepping by 3 from 5.
            a = this.roundH(a, d, c, b, x[(i + 5)], 4, -378558);
            b = this.roundH(b, a, d, c, x[(i + 8)], 11, -2022574463);
            c = this.roundH(c, b, a, d, x[(i + 11)], 16, 1839030562);
            d = this.roundH(d, c, b, a, x[(i + 14)], 23, -35309556);

            a = this.roundH(a, d, c, b, x[(i + 1)], 4, -1530992060);
            b = this.roundH(b, a, d, c, x[(i + 4)], 11, 1272893353);
            c = this.roundH(c, b, a, d, x[(i + 7)], 16, -155497632);
            d = this.roundH(d, c, b, a, x[(i + 10)], 23, -1094730640);

            a = this.roundH(a, d, c, b, x[(i + 13)], 4, 681279174);
            b = this.roundH(b, a, d, c, x[(i + 0)], 11, -358537222);
            c = this.roundH(c, b, a, d, x[(i + 3)], 16, -722521979);
            d = this.roundH(d, c, b, a, x[(i + 6)], 23, 76029189);

            a = this.roundH(a, d, c, b, x[(i + 9)], 4, -640364487);
            b = this.roundH(b, a, d, c, x[(i + 12)], 11, -421815835);
            c = this.roundH(c, b, a, d, x[(i + 15)], 16, 530742520);
            d = this.roundH(d, c, b, a, x[(i + 2)], 23, -995338651);

            // Round four uses I, with words stepping by 7 from 0.
            a = this.roundI(a, d, c, b, x[i + 0], 6, -198630844);
            b = this.roundI(b, a, d, c, x[(i + 7)], 10, 1126891415);
            c = this.roundI(c, b, a, d, x[(i + 14)], 15, -1416354905);
            d = this.roundI(d, c, b, a, x[(i + 5)], 21, -57434055);

            a = this.roundI(a, d, c, b, x[(i + 12)], 6, 1700485571);
            b = this.roundI(b, a, d, c, x[(i + 3)], 10, -1894986606);
            c = this.roundI(c, b, a, d, x[(i + 10)], 15, -1051523);
            d = this.roundI(d, c, b, a, x[(i + 1)], 21, -2054922799);

            a = this.roundI(a, d, c, b, x[(i + 8)], 6, 1873313359);
            b = this.roundI(b, a, d, c, x[(i + 15)], 10, -30611744);
            c = this.roundI(c, b, a, d, x[(i + 6)], 15, -1560198380);
            d = this.roundI(d, c, b, a, x[(i + 13)], 21, 1309151649);

            a = this.roundI(a, d, c, b, x[(i + 4)], 6, -145523070);
            b = this.roundI(b, a, d, c, x[(i + 11)], 10, -1120210379);
            c = this.roundI(c, b, a, d, x[(i + 2)], 15, 718787259);
            d = this.roundI(d, c, b, a, x[(i + 9)], 21, -343485551);

            // buff_b takes d and buff_d takes b because of the role swap in the steps.
            buff_a = addMod32(a, buff_a);
            buff_b = addMod32(d, buff_b);
            buff_c = addMod32(c, buff_c);
            buff_d = addMod32(b, buff_d);
        }
        // Prints A, B, C and D in that order, each low byte first.
        return new StringBuffer(String.valueOf(toHex(buff_a))).append(toHex(buff_b)).append(toHex(buff_c)).append(toHex(buff_d)).toString();
    }
}
