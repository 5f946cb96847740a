package unnamed;

/** One conversion offer as the convert dialog shows it: its title (text or styled text), the target format tag ("PDF", or null) and its icon. */
public final class ComplexColor {
    public final Object title;
    public final String formatTag;
    public final int iconResId;
    public final byte kind;

    public ComplexColor(Object title, String formatTag, int iconResId, byte kind) {
        this.title = title;
        this.formatTag = formatTag;
        this.iconResId = iconResId;
        this.kind = kind;
    }
}
