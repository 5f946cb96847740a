/*
 * Static helpers for an office-document reader: string shaping, fixed lookup tables keyed by small
 * integer codes, and small arithmetic and list-index helpers. Its factory methods
 * (getRankRuleTypes, getValueRuleTypes, getTextRuleOperators, getStringCellTypes, getErrorCodes)
 * build unmodifiable string sets of conditional-format rule names, string cell types and
 * spreadsheet error literals. They share one loop that adds each literal and, on a duplicate, logs
 * through concatObject and returns null. The remaining methods are independent and hold no state.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.Rect;

import java.security.Key;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.poi.hssf.record.ExtendedFormatRecord;

public abstract class OfficeUtils {
    /**
     * Inserts the separator before every uppercase char except the first char of the output;
     * "fooBarBaz" with '_' gives "foo_Bar_Baz", and each capital in a run is split, so "URL" gives
     * "U_R_L".
     */
    public static String splitCamelCase(String text, char separator) {
        StringBuilder builder = new StringBuilder();
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char ch = text.charAt(i);
            if (Character.isUpperCase(ch) && builder.length() != 0) {
                builder.append(separator);
            }
            builder.append(ch);
        }
        return builder.toString();
    }

    /**
     * Uppercases only the first letter, skipping leading non-letters, so "1abc" becomes "1Abc"; if
     * that first letter is already uppercase, or there is no letter, the text is returned
     * unchanged.
     */
    public static String capitalize(String text) {
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char ch = text.charAt(i);
            if (!Character.isLetter(ch)) continue;
            if (Character.isUpperCase(ch)) break;
            ch = Character.toUpperCase(ch);
            if (i == 0) {
                // When the letter is at index 0, the tail is appended from offset 1 rather than by
                // substring.
                return new StringBuilder().append(ch).append(text, 1, length).toString();
            } else {
                return new StringBuilder(text.substring(0, i)).append(ch).append(text.substring(i + 1)).toString();
            }
        }
        return text;
    }

    /**
     * Only indexes 1 to 5 are mapped; note that 3 maps to 3, not 2, so the output skips 2.
     */
    public static byte mapIndexToCode(int index) {
        switch (index) {
            case 1: return 0;
            case 2: return 1;
            case 3: return 3;
            case 4: return 4;
            case 5: return 5;
        }
        // Throwing null raises a NullPointerException, so any unlisted index fails here rather
        // than returning a default.
        throw null;
    }

    /**
     * Codes 1–14 match getMainPartPath: 1–4 are word formats, 5–8 spreadsheet formats and 9–14
     * presentation formats; other codes throw a NullPointerException.
     */
    public static String getOfficeExtension(int code) {
        switch (code) {
            case 1: return "docx";
            case 2: return "docm";
            case 3: return "dotx";
            case 4: return "dotm";
            case 5: return "xlsx";
            case 6: return "xlsm";
            case 7: return "xltx";
            case 8: return "xltm";
            case 9: return "pptx";
            case 10: return "pptm";
            case 11: return "potx";
            case 12: return "potm";
            case 13: return "ppsx";
            case 14: return "ppsm";
        }
        throw null;
    }

    /**
     * Groups the same 1–14 codes by application, so for example code 6 ("xlsm") gives
     * "xl/workbook.xml".
     */
    public static String getMainPartPath(int code) {
        switch (code) {
            case 1: case 2: case 3: case 4:
                return "word/document.xml";
            case 5: case 6: case 7: case 8:
                return "xl/workbook.xml";
            case 9: case 10: case 11: case 12: case 13: case 14:
                return "ppt/presentation.xml";
        }
        throw null;
    }

    public static int sumEncodedOffset(int base, int offset1, int offset2, int offset3) {
        return com.google.protobuf.CodedOutputStream.computeUInt32SizeNoTag(base) + offset1 + offset2 + offset3;
    }

    /**
     * The upper bound is applied first, so min wins when it exceeds the length: value 10, min 0,
     * "abc" gives 3, but min 5 with "abc" gives 5.
     */
    public static int clampToLength(int value, int min, String text) {
        return Math.max(min, Math.min(value, text.length()));
    }

    /**
     * Plain long arithmetic; an overflow wraps silently.
     */
    public static long multiplyAdd(long factor, long base, long offset1, long offset2) {
        return factor * base + offset1 + offset2;
    }

    /**
     * Offset counts from the end, so 1 returns the last element; an offset of 0 or above size
     * throws IndexOutOfBoundsException.
     */
    public static Object getFromEnd(int offset, List list) {
        return list.get(list.size() - offset);
    }

    /**
     * The second argument is placed first: concatObject(elem, "duplicate element: ") gives
     * "duplicate element: top10".
     */
    public static String concatObject(Object obj, String suffix) {
        return new StringBuilder(suffix).append(obj).toString();
    }

    public static String concatThree(String prefix, Fragment2 obj, String suffix) {
        return new StringBuilder(prefix).append(obj).append(suffix).toString();
    }

    public static String appendKeyClass(Key key, StringBuilder builder, String suffix) {
        builder.append(key.getClass());
        builder.append(suffix);
        return builder.toString();
    }

    /**
     * The daemon flag is set before the thread is returned unstarted; Thread.setDaemon may only be
     * called before start, so callers must start it themselves.
     */
    public static Thread newDaemonThread(Runnable task, String name, boolean daemon) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(daemon);
        return thread;
    }

    public static Set getRankRuleTypes() {
        Object[] elements = {"top10", "aboveAverage"};
        HashSet set = new HashSet(2);
        int i = 0;
        while (i < 2) {
            Object elem = elements[i];
            Objects.requireNonNull(elem);
            // HashSet.add returns false on a repeat, which triggers the log-and-null path; with
            // these distinct literals every element is added.
            if (!set.add(elem)) {
                AppLogger.error(concatObject(elem, "duplicate element: "));
                return null;
            }
            i++;
        }
        // Callers get a read-only view; attempts to modify it throw UnsupportedOperationException.
        return Collections.unmodifiableSet(set);
    }

    public static void checkNotNull(int needed, String name) {
        // Logs only when needed is 0 and otherwise returns without any action.
        if (needed != 0) return;
        ErrorLogger.warn(new NullPointerException(name + " must not be null"));
    }

    /**
     * Same end-relative indexing as getFromEnd: offset 1 removes the last element.
     */
    public static void removeFromEnd(int offset, ArrayList list) {
        list.remove(list.size() - offset);
    }

    public static void lineToCenterY(Rect rect, float startY, Path path, float endX) {
        // The y value is the rect's exact center plus startY, so a rect from top 0 to bottom 10
        // with startY 2 draws to y 7.
        path.lineTo(endX, rect.exactCenterY() + startY);
    }

    public static void throwIfNotNull(Object obj) {
        // ErrorLog.fail is called only for a non-null argument.
        if (obj == null) return;
        ErrorLog.fail();
    }

    public static void setFontFields(ExtendedFormatRecord record, short font, short format, short cellOptions, short alignmentOptions) {
        record.setFontIndex(font);
        record.setFormatIndex(format);
        record.setCellOptions(cellOptions);
        record.setAlignmentOptions(alignmentOptions);
    }

    public static int sumHashedOffset(int base, int offset1, int offset2, int offset3) {
        return com.google.protobuf.CodedOutputStream.computeTagSize(base) + offset1 + offset2 + offset3;
    }

    public static Set getValueRuleTypes() {
        Object[] elements = {"duplicateValues", "uniqueValues"};
        HashSet set = new HashSet(2);
        int i = 0;
        while (i < 2) {
            Object elem = elements[i];
            Objects.requireNonNull(elem);
            if (!set.add(elem)) {
                AppLogger.error(concatObject(elem, "duplicate element: "));
                return null;
            }
            i++;
        }
        return Collections.unmodifiableSet(set);
    }

    public static void setStyleFlags(ExtendedFormatRecord record, short style1, short style2, short style3, short style4) {
        record.setIndentionOptions(style1);
        record.setBorderOptions(style2);
        record.setPaletteOptions(style3);
        record.setAdtlPaletteOptions(style4);
    }

    public static Set getTextRuleOperators() {
        Object[] elements = {"containsText", "notContainsText", "beginsWith", "endsWith", "containsBlanks", "notContainsBlanks", "containsErrors", "notContainsErrors"};
        HashSet set = new HashSet(8);
        int i = 0;
        while (i < 8) {
            Object elem = elements[i];
            Objects.requireNonNull(elem);
            if (!set.add(elem)) {
                AppLogger.error(concatObject(elem, "duplicate element: "));
                return null;
            }
            i++;
        }
        return Collections.unmodifiableSet(set);
    }

    public static Set getStringCellTypes() {
        Object[] elements = {"s", "inlineStr", "str"};
        HashSet set = new HashSet(3);
        int i = 0;
        while (i < 3) {
            Object elem = elements[i];
            Objects.requireNonNull(elem);
            if (!set.add(elem)) {
                AppLogger.error(concatObject(elem, "duplicate element: "));
                return null;
            }
            i++;
        }
        return Collections.unmodifiableSet(set);
    }

    public static Set getErrorCodes() {
        Object[] elements = {"#NULL!", "#DIV/0!", "#VALUE!", "#REF!", "#NAME?", "#NUM!", "#N/A"};
        HashSet set = new HashSet(7);
        int i = 0;
        while (i < 7) {
            Object elem = elements[i];
            Objects.requireNonNull(elem);
            if (!set.add(elem)) {
                AppLogger.error(concatObject(elem, "duplicate element: "));
                return null;
            }
            i++;
        }
        return Collections.unmodifiableSet(set);
    }

    /**
     * Unknown codes yield the four-letter string "null", which differs from code 9's "NULL".
     */
    public static String tokenName(int code) {
        switch (code) {
            case 1: return "BEGIN_ARRAY";
            case 2: return "END_ARRAY";
            case 3: return "BEGIN_OBJECT";
            case 4: return "END_OBJECT";
            case 5: return "NAME";
            case 6: return "STRING";
            case 7: return "NUMBER";
            case 8: return "BOOLEAN";
            case 9: return "NULL";
            case 10: return "END_DOCUMENT";
        }
        return "null";
    }
}
