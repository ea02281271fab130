/*
 * Checks IdeaCipher.decrypt against Bouncy Castle's IDEA engine. Ciphertext is made with the
 * library and given to decrypt as uppercase hex. The cases are the standard vector plus a second
 * block, a short password, and input that is not hex.
 */
package com.qq.sms.crypto;

import static org.junit.Assert.assertEquals;

import org.bouncycastle.crypto.engines.IDEAEngine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

public class IdeaCipherTest {
    // The standard IDEA test vector: this key enciphers 0000 0001 0002 0003 to 11FB ED2B 0198 6DE5.
    private static final String KEY = "\0\1\0\2\0\3\0\4\0\5\0\6\0\7\0\10";

    /**
     * Enciphers each 8-byte block on its own, so plain's length must be a multiple of 8; the
     * callers pass 8 or 16 bytes.
     */
    private static String encrypt(String key, byte[] plain) {
        IDEAEngine engine = new IDEAEngine();
        engine.init(true, new KeyParameter(key.getBytes()));
        byte[] out = new byte[plain.length];
        for (int i = 0; i < plain.length; i += 8) {
            engine.processBlock(plain, i, out, i);
        }
        return Hex.toHexString(out).toUpperCase();
    }

    @Test
    public void decryptsTheStandardVectorAndAFollowingBlockWithoutStrayPadding() {
        IdeaCipher cipher = new IdeaCipher();
        cipher.setKey(KEY);
        String second = encrypt(KEY, "ABCDEFGH".getBytes());
        // Two blocks come back; decrypt cuts the last 6 characters.
        assertEquals("\0\0\0\1\0\2\0\3AB", cipher.decrypt("11FBED2B01986DE5" + second));
    }

    @Test
    public void decryptsTextUnderAShortPasswordPaddedWithZeros() {
        IdeaCipher cipher = new IdeaCipher();
        cipher.setKey("secret");
        // This key shows that setKey extends "secret" to 16 characters with '0' characters. The
        // last 6 of the 16 decrypted characters are cut, leaving "sixteen by".
        String hex = encrypt("secret0000000000", "sixteen byte msg".getBytes());
        assertEquals("sixteen by", cipher.decrypt(hex));
    }

    @Test
    public void answersEmptyForTextThatIsNotHex() {
        IdeaCipher cipher = new IdeaCipher();
        cipher.setKey(KEY);
        assertEquals("", cipher.decrypt("not hex!"));
    }
}
