package unnamed;

import java.util.function.Consumer;

import net.telrario.officereader.tasks.ThumbnailCacheCheck;

/** Hands a background check's answer to its callback on the main thread (kind 5: thumbnail cache check). */
public final class ResultDispatcher implements Runnable {
    public final Object target;
    public final boolean value;
    public final byte kind;

    public ResultDispatcher(Object target, boolean value, byte kind) {
        this.target = target;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // A cancelled check has cleared its callback, so its answer is dropped.
        Consumer<Boolean> callback = ((ThumbnailCacheCheck) this.target).callback;
        if (callback != null) {
            callback.accept(this.value);
        }
    }
}
