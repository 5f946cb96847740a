/* Controls a window's system bars and keyboard by inset type bits (1 status bars, 2 navigation bars, 8 keyboard), per API level. */
package unnamed;

public abstract class SystemBarsController {
    /** Hides the bars or keyboard of the given type bits. */
    public abstract void setSystemUiFlags(int types);

    /** Shows the bars or keyboard of the given type bits. */
    public abstract void clearSystemUiFlags(int types);

    public abstract boolean isLayoutStable();

    public abstract boolean isLightStatusBar();

    public abstract void setTranslucentNavigation(boolean enabled);

    public abstract void setTranslucentStatusBar(boolean enabled);

    public abstract void enableEdgeToEdge();
}
