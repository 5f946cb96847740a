package com.calvovo.msgparser.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

// The charsets of RTF code pages (\ansicpg): Windows code pages and the few others RTF names.
public final class CharsetHelper {
    public static final Charset WINDOWS_CHARSET = Charset.forName("windows-1252");

    private CharsetHelper() {
    }

    /** The charset of a code page number; an unknown one throws IllegalArgumentException. */
    public static Charset findCharset(String codePage) {
        int number = Integer.parseInt(codePage.trim());
        switch (number) {
            case 932: return Charset.forName("windows-31j");
            case 936: return Charset.forName("GBK");
            case 949: return Charset.forName("x-windows-949");
            case 950: return Charset.forName("Big5");
            case 10000: return Charset.forName("x-MacRoman");
            case 20127: return StandardCharsets.US_ASCII;
            case 65001: return StandardCharsets.UTF_8;
            default:
                if (number == 874 || number >= 1250 && number <= 1258) return Charset.forName("windows-" + number);
                if (number >= 28591 && number <= 28605) return Charset.forName("ISO-8859-" + (number - 28590));
                return Charset.forName("cp" + number);
        }
    }
}
