/* Common face of the window insets controllers (API 35+, API 30-34, older through visibility flags). */
package unnamed;

public abstract class WindowInsetsControllerBase {
    public abstract void hide(int types);

    public abstract void show(int types);

    public abstract boolean isLightNavigationBars();

    public abstract boolean isLightStatusBars();

    public abstract void setLightNavigationBars(boolean light);

    public abstract void setLightStatusBars(boolean light);

    public abstract void enableStickyImmersive();
}
