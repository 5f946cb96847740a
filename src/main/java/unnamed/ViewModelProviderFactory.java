// Schedules the upload work of the event transport once at start: the queue it posts to and the step it runs there.
package unnamed;

public final class ViewModelProviderFactory {
    public final Object executor;
    public final Runnable initialization;

    public ViewModelProviderFactory(TaskQueue executor, Runnable initialization) {
        this.executor = executor;
        this.initialization = initialization;
    }
}
