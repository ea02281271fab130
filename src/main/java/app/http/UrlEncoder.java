/*
 * Percent-encodes a string byte by byte after UTF-8 conversion, so one multi-byte character
 * becomes several %XX triplets.
 */
package app.http;

import java.io.UnsupportedEncodingException;

/** Form url-encoding of a value: UTF-8 bytes, unreserved characters kept, space as '+'. */
final class UrlEncoder {
    private static final String HEX = "0123456789ABCDEF";

    static String encode(String value) throws UnsupportedEncodingException {
        byte[] bytes = value.getBytes("UTF-8");
        StringBuffer out = new StringBuffer(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns a negative byte into 0..255, which keeps b >> 4 and b & 0xF inside
            // HEX; byte 0xC3 gives 195 and encodes as "%C3".
            int b = bytes[i] & 0xFF;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-_.*".indexOf(b) >= 0) {
                out.append((char) b);
            } else if (b == ' ') {
                out.append('+');
            } else {
                out.append('%').append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 0xF));
            }
        }
        return out.toString();
    }
}
