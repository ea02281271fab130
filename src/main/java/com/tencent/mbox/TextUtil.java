/*
 * Text helpers for the screen code. wrapText breaks a string into lines that fit a pixel width
 * measured with a MIDP Font, and splitByAmpersand breaks it on '&' separators. truncateToWidth
 * keeps the longest prefix that fits a width, and repeatStars builds a mask string. wrapText and
 * splitByAmpersand collect results in a fixed-capacity array, grow it with resizeArray when it
 * fills, and trim it with resizeArray to the exact count before returning.
 */
package com.tencent.mbox;

import javax.microedition.lcdui.Font;

public final class TextUtil
{
    /**
     * Splits the text into lines no wider than maxWidth.
     * Returns null if a single character does not fit.
     */
    public static String[] wrapText(String text, Font font, int maxWidth)
    {
        // Starts with room for three lines and adds more three at a time. text must be non-null,
        // since toCharArray is called on it.
        char[] chars = text.toCharArray();
        StringBuffer buffer = new StringBuffer();
        String[] lines = new String[3];
        int count = 0;
        int lineWidth = 0;
        for (int i = 0; i < chars.length; i++) {
            int newWidth = lineWidth + font.charWidth(chars[i]);
            // Strict comparison: a character that would make the line exactly maxWidth wide starts
            // a new line. Example with 6-pixel characters and maxWidth 20: "abcdefg" gives "abc"
            // (18 pixels), then "def", then "g".
            if (newWidth < maxWidth) {
                buffer.append(chars[i]);
                lineWidth = newWidth;
            } else {
                lineWidth = font.charWidth(chars[i]);
                // A character exactly maxWidth wide still passes this check and starts its own
                // line.
                if (lineWidth > maxWidth) {
                    return null;
                }
                if (count == lines.length) {
                    lines = resizeArray(lines, count + 3);
                }
                lines[count] = buffer.toString();
                count++;
                // The overflowing character becomes the first of the next line, and lineWidth
                // already holds its width.
                buffer.delete(0, buffer.length());
                buffer.append(chars[i]);
            }
        }
        // Flushes the last partial line. Empty text leaves count at 0 and yields a zero-length
        // array.
        if (buffer.length() > 0) {
            if (count == lines.length) {
                lines = resizeArray(lines, count + 1);
            }
            lines[count] = buffer.toString();
            count++;
        }
        // Trims the unused slots, so lines.length equals the line count and there are no null
        // entries.
        if (count < lines.length) {
            lines = resizeArray(lines, count);
        }
        return lines;
    }

    /**
     * Splits on '&' and drops empty pieces, so "&&a&b&" yields {"a", "b"} and a string of only
     * ampersands yields an empty array. Capacity starts at six and grows by three.
     */
    public static String[] splitByAmpersand(String text)
    {
        String[] parts = new String[6];
        char[] chars = text.toCharArray();
        StringBuffer buffer = new StringBuffer();
        int count = 0;
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '&')
            {
                if (buffer.length() > 0) {
                    if (count == parts.length) {
                        parts = resizeArray(parts, count + 3);
                    }
                    parts[count] = buffer.toString();
                    count++;
                    buffer.delete(0, buffer.length());
                }
            }
            else
            {
                buffer.append(chars[i]);
            }
        }
        if (buffer.length() > 0)
        {
            if (count == parts.length) {
                parts = resizeArray(parts, count + 1);
            }
            parts[count] = buffer.toString();
            count++;
        }
        if (count < parts.length) {
            parts = resizeArray(parts, count);
        }
        return parts;
    }

    /**
     * Returns an array of exactly size elements holding the leading entries of source. Shrinking
     * cuts off the tail, and growing leaves the new slots null. An equal size returns source
     * itself.
     */
    private static String[] resizeArray(String[] source, int size)
    {
        if (size < source.length)
        {
            String[] copy = new String[size];
            for (int i = 0; i < size; i++) {
                copy[i] = source[i];
            }
            String[] result = new String[copy.length];
            for (int i = 0; i < size; i++) {
                result[i] = copy[i];
            }
            return result;
        }
        if (size > source.length)
        {
            String[] copy = new String[source.length];
            for (int i = 0; i < source.length; i++) {
                copy[i] = source[i];
            }
            String[] result = new String[size];
            for (int i = 0; i < copy.length; i++) {
                result[i] = copy[i];
            }
            return result;
        }
        return source;
    }

    /**
     * Adds character widths until the running total exceeds maxWidth, so unlike wrapText's lines
     * the result may be exactly maxWidth wide. Example with 6-pixel characters and maxWidth 20:
     * "abcdef" becomes "abc".
     */
    public static String truncateToWidth(String text, int maxWidth, Font font)
    {
        char[] chars = text.toCharArray();
        StringBuffer buffer = new StringBuffer();
        int width = 0;
        for (int i = 0; i < chars.length; i++)
        {
            width += font.charWidth(chars[i]);
            if (width > maxWidth) {
                break;
            }
            buffer.append(chars[i]);
        }
        return buffer.toString();
    }

    /**
     * Returns count asterisks; zero or a negative count gives an empty string.
     */
    public static String repeatStars(int count)
    {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < count; i++) {
            buffer.append('*');
        }
        return buffer.toString();
    }
}
