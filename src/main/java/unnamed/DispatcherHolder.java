package unnamed;

import android.os.Handler;
import android.os.Looper;

import net.telrario.officereader.events.FileEventDispatcher;

// Holds the app-wide file event dispatcher, made on first use; its listeners run on the main thread.
public final class DispatcherHolder {
    public static final FileEventDispatcher instance = new FileEventDispatcher(new Handler(Looper.getMainLooper()));
}
