// Layout data of a barrier helper: its margin in pixels, and whether gone views still count.
package unnamed;

public final class MarginWidget {
    public int margin;
    public boolean allowsGoneWidget;
}
