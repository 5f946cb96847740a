/* Work held back for an activity until it can be done (for example until a pager is idle). */
package unnamed;

public class DeferredActivityAction {
    public final Object target;

    public DeferredActivityAction(Object target) {
        this.target = target;
    }
}
