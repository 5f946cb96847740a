/* Controls a window's system bars and keyboard by inset type bits (1 status bars, 2 navigation bars, 8 keyboard), per API level. */
package unnamed;

public abstract class SystemBarsController {
    /** Hides the bars or keyboard of the given type bits. */
    public abstract void hide(int types);

    /** Shows the bars or keyboard of the given type bits. */
    public abstract void show(int types);

    public abstract boolean isLightNavigationBar();

    public abstract boolean isLightStatusBar();

    public abstract void setLightNavigationBar(boolean enabled);

    public abstract void setLightStatusBar(boolean enabled);

    public abstract void enableStickyImmersive();
}
