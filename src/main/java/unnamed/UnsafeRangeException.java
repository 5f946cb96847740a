/* A legacy Word record table that cannot be kept consistent under text edits; WordTextRanges turns it into "not editable". */
package unnamed;

public final class UnsafeRangeException extends RuntimeException {
    public UnsafeRangeException() {
        super("Legacy Word record table is not safely editable");
    }
}
