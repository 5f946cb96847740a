package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/** The activity type that fragments, dialogs and image loads take as their host. */
public class AppActivity extends AppCompatActivity implements LifecycleHost, LifecycleSource {
    private ActivityLifecycle lifecycleRegistry;

    @Override
    public androidx.lifecycle.Lifecycle getLifecycle() {
        if (lifecycleRegistry == null) lifecycleRegistry = new ActivityLifecycle(this);
        return lifecycleRegistry;
    }
}
