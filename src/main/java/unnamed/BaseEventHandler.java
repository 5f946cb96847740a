/*
 * Abstract BaseListener that also implements EventListener; FLAGS is zero, and zero goes to the
 * superclass.
 */
package unnamed;

public abstract class BaseEventHandler extends BaseListener implements EventListener {
    public static final int FLAGS;

    static {
        FLAGS = 0;
    }

    protected BaseEventHandler() {
        super(0);
    }
}
