package net.telrario.office.ss.util;

/** Names of the sheet's headers: column letters. */
public class HeaderUtil {
    private static final HeaderUtil util = new HeaderUtil();

    public static HeaderUtil instance() {
        return util;
    }

    /** 0 gives "A", 25 "Z", 26 "AA". */
    public String getColumnHeaderTextByIndex(int column) {
        StringBuilder sb = new StringBuilder();
        for (int c = column; c >= 0; c = c / 26 - 1) sb.insert(0, (char) ('A' + c % 26));
        return sb.toString();
    }
}
