// The empty context: a computation that asks for nothing runs with this single instance.
package unnamed;

public final class DefaultContext implements ResourceScope {
    public static final DefaultContext INSTANCE = new DefaultContext();

    private DefaultContext() {
    }
}
