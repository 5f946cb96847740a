package unnamed;

/**
 * Every default does nothing and returns the shared Unit.INSTANCE or nothing. Implementers override only
 * the callbacks they care about. The Continuation2 parameters are never touched by these defaults.
 */
public interface DefaultCallbacks2 extends Callbacks {
    default kotlin.Unit resolveEntry(String tag, String state, Continuation2 continuation) { return kotlin.Unit.INSTANCE; }
    default Object handleRequest(FullScreenAdError error, Continuation2 continuation) { return kotlin.Unit.INSTANCE; }
    default Object onStart(Continuation2 continuation) { return kotlin.Unit.INSTANCE; }
    default void onEvent(String key, Continuation2 continuation) { }
    default void onMessage(CallbackMessage value, Continuation2 continuation) { }
    default kotlin.Unit onClose() { return kotlin.Unit.INSTANCE; }
    default void onFinish(Continuation2 continuation) { }
    default Object onPause(Continuation2 continuation) { return kotlin.Unit.INSTANCE; }
    default Object onResume(Continuation2 continuation) { return kotlin.Unit.INSTANCE; }
    default Object onError(Continuation2 continuation) { return kotlin.Unit.INSTANCE; }
    default Object onCancel(Continuation2 continuation) { return kotlin.Unit.INSTANCE; }
    default Object onTimeout(Continuation2 continuation) { return kotlin.Unit.INSTANCE; }
    default Object onReset(Continuation2 continuation) { return kotlin.Unit.INSTANCE; }
}
