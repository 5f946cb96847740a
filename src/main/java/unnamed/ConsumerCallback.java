package unnamed;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import net.telrario.officereader.tasks.RecentFileOpenTask;

// Turns what reopening a recent file produced into a RecentFileOpenTask.Result for the caller: a
// ready result passes through, a local path becomes a success (with the MIME type the reader
// found), a failure code or an error becomes a failed result.
public final class ConsumerCallback implements Consumer<Object> {
    public final AtomicReference<String> mimeType;
    public final Consumer<RecentFileOpenTask.Result> callback;
    public final byte kind;

    public ConsumerCallback(AtomicReference<String> mimeType, Consumer<RecentFileOpenTask.Result> callback, byte kind) {
        this.mimeType = mimeType;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        RecentFileOpenTask.Result result;
        if (value instanceof RecentFileOpenTask.Result) {
            result = (RecentFileOpenTask.Result) value;
        } else if (value instanceof String) {
            result = new RecentFileOpenTask.Result((String) value, null, mimeType.get(), null);
        } else if (value instanceof RecentFileOpenTask.Failure) {
            result = new RecentFileOpenTask.Result(null, null, null, (RecentFileOpenTask.Failure) value);
        } else {
            result = new RecentFileOpenTask.Result(null, null, null, RecentFileOpenTask.Failure.UNREADABLE);
        }
        callback.accept(result);
    }
}
