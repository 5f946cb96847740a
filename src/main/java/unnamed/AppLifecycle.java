package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

// The whole app's lifecycle (foreground and background), as AndroidX's process lifecycle owner gives it.
public final class AppLifecycle {
    public static final AppLifecycle instance = new AppLifecycle();

    public final Lifecycle lifecycle = ProcessLifecycleOwner.get().getLifecycle();

    private AppLifecycle() {
    }
}
