package net.telrario.office.ss.util;

/** Reads A1-style cell references ("B3", "$b$3"): 0-based row and column indexes. */
public class ReferenceUtil {
    private static final ReferenceUtil util = new ReferenceUtil();

    public static ReferenceUtil instance() {
        return util;
    }

    /** "B3" gives 2. */
    public int getRowIndex(String reference) {
        int i = 0;
        while (i < reference.length() && !Character.isDigit(reference.charAt(i))) i++;
        return Integer.parseInt(reference.substring(i)) - 1;
    }

    /** "B3" gives 1, "AA1" 26. */
    public int getColumnIndex(String reference) {
        int column = 0;
        for (int i = 0; i < reference.length() && !Character.isDigit(reference.charAt(i)); i++) {
            char c = Character.toUpperCase(reference.charAt(i));
            if (c != '$') column = column * 26 + (c - 'A' + 1);
        }
        return column - 1;
    }

    /** The row index in the high 32 bits, the column index in the low 32 bits. */
    public long getCellCoordinates(String reference) {
        return (long) getRowIndex(reference) << 32 | getColumnIndex(reference) & 0xFFFFFFFFL;
    }
}
