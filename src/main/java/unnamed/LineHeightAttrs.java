package unnamed;

/** Attributes a line-height text view reads, in index order: 0 textAppearance, 1 screenReaderFocusable, 2 lineHeight. */
public final class LineHeightAttrs {
    public static final int[] ATTRS = {
            android.R.attr.textAppearance, android.R.attr.screenReaderFocusable, android.R.attr.lineHeight};
}
