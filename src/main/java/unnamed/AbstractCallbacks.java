package unnamed;

/**
 * Abstract implementation of {@link Callbacks} to be overridden by listeners
 * overriding only specific callbacks.
 */
public abstract class AbstractCallbacks implements Callbacks {
    @Override
    public void onResult(CallbackResult showResult) {
    }

    @Override
    public void onStarted() {
    }

    /**
     * Failure and error both arrive as a CallbackResult, and each is ignored unless overridden.
     */
    @Override
    public void onFailure(CallbackResult throwable) {
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(CallbackResult error) {
    }
}
