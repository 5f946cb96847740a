/* Page render listener that belongs to a viewer activity. */
package unnamed;

public class ActivityRenderListener {
    public final Object activity;

    public ActivityRenderListener(Object activity) {
        this.activity = activity;
    }
}
