package net.telrario.office.constant;

/** Spreadsheet sizes: the default column width in pixels, set from the device at start. */
public final class SSConstant {
    public static int DEFAULT_COLUMN_WIDTH = 72;

    private SSConstant() {
    }
}
