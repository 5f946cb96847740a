package unnamed;

import androidx.activity.result.ActivityResultCallback;

/** Receives what an activity-result launcher hands back (a Boolean grant or an ActivityResult). */
public interface ActivityResultListener extends ActivityResultCallback<Object> {
}
