// Listener of a task's progress: started, a result, a failure or error, and completion.
package unnamed;

public interface Callbacks {
    void onResult(CallbackResult result);

    void onStarted();

    void onFailure(CallbackResult failure);

    void onCompleted();

    void onError(CallbackResult error);
}
