// The step a ViewModelProviderFactory posts to its queue (kind 17): runs the factory's initialization there.
package unnamed;

public final class PostedTaskDispatcher implements Runnable {
    public final byte kind;
    public final ViewModelProviderFactory factory;

    public PostedTaskDispatcher(byte kind, ViewModelProviderFactory factory) {
        this.kind = kind;
        this.factory = factory;
    }

    @Override
    public void run() {
        factory.initialization.run();
    }
}
