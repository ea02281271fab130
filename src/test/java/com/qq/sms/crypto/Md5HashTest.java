/*
 * Compares Md5Hash.digest with the JDK's MD5 of the string's ISO-8859-1 bytes, as 32 hex digits.
 * The result is lowercased first, so either case passes.
 */
package com.qq.sms.crypto;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.security.MessageDigest;
import org.junit.Test;

public class Md5HashTest {
    @Test
    public void digestIsTheMd5OfTheStringInHex() throws Exception {
        String[] texts = {"", "a", "abc", "message digest", "a string of exactly sixty-four characters, to fill one whole block!!"};
        for (String text : texts) {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes("ISO-8859-1"));
            // %032x keeps the leading zero digits that BigInteger drops.
            String expected = String.format("%032x", new BigInteger(1, md5));
            assertEquals(text, expected, new Md5Hash().digest(text).toLowerCase());
        }
    }
}
