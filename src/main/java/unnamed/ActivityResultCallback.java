/* Receives an activity result; the app's name for AndroidX's ActivityResultCallback. */
package unnamed;

public interface ActivityResultCallback extends androidx.activity.result.ActivityResultCallback {
}
