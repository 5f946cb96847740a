/*
 * Static byte-level checks for choosing how to decode raw text: detect and strip a UTF-8 byte
 * order mark, test whether bytes form well-formed UTF-8 lead/continuation sequences, and guess
 * CP1251 by comparing counts of high bytes.
 */
package net.telrario.officereader.utils;

import java.util.Arrays;

public class EncodingUtils {

    public static boolean hasUtf8Bom(byte[] bytes) {
        return bytes.length >= 3
                && bytes[0] == (byte) 0xEF
                && bytes[1] == (byte) 0xBB
                && bytes[2] == (byte) 0xBF;
    }

    /**
     * Expects a prior hasUtf8Bom check, since arrays shorter than three bytes make copyOfRange
     * throw.
     */
    public static byte[] removeBom(byte[] bytes) {
        return Arrays.copyOfRange(bytes, 3, bytes.length);
    }

    public static boolean looksLikeCp1251(byte[] bytes) {
        int cp1251CyrillicScore = 0;
        int utf8LeadByteScore = 0;

        for (byte b : bytes) {
            int value = b & 0xFF;

            if (value >= 0xC2 && value <= 0xF4) {
                utf8LeadByteScore++;
            }

            if (value >= 0xC0 && value <= 0xFF) {
                cp1251CyrillicScore++;
            }
        }

        // Every byte in 0xC2–0xF4 also counts toward the CP1251 score, so this is true only if
        // some byte is 0xC0, 0xC1 or 0xF5–0xFF; e.g. a single 0xC0 gives 1 versus 0.
        return cp1251CyrillicScore > utf8LeadByteScore;
    }

    public static boolean looksLikeUtf8(byte[] bytes) {
        int position = 0;
        int length = bytes.length;
        while (position < length) {
            int first = bytes[position] & 0xFF;
            if (first < 0x80) {
                position++;
                continue;
            }
            if (first < 0xC2 || first > 0xF4) return false;
            // Lead bytes 0xF0–0xF4 need three continuation bytes, 0xE0–0xEF two, 0xC2–0xDF one.
            int continuationCount = first >= 0xF0 ? 3 : first >= 0xE0 ? 2 : 1;
            // Rejects a sequence cut off at the end; e.g. 0xE2 at index 0 in a two-byte array
            // needs index 2.
            if (position + continuationCount >= length) return false;
            for (int index = 1; index <= continuationCount; index++) {
                if ((bytes[position + index] & 0xC0) != 0x80) return false;
            }
            position += continuationCount + 1;
        }
        return true;
    }
}
