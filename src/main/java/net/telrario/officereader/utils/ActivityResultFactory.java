/*
 * Wraps AndroidX registerForActivityResult: each method registers one contract with the given
 * callback and returns the launcher that starts it. Eight methods use stock
 * ActivityResultContracts, one uses the nested AppDetailsSettings, and one uses
 * NotificationSettingsContract. As AndroidX requires, these calls must happen before the caller
 * reaches STARTED, usually during creation. The returned launcher must be kept so it can be
 * launched later.
 */
package net.telrario.officereader.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

import unnamed.NotificationSettingsContract;

// The byte passed to the contract selects which kind of result request is registered.
public class ActivityResultFactory {

    /**
     * The listener receives an ActivityResult holding the result code and the data Intent.
     */
    public static ActivityResultLauncher registerStartActivityForResult(
        ActivityResultCaller activity,
        ActivityResultCallback listener
    ) {
        return activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), listener);
    }

    /**
     * Launched with a MIME type string. The listener receives the chosen Uri, or null if the user
     * cancels.
     */
    public static ActivityResultLauncher registerGetContent(
        ActivityResultCaller activity,
        ActivityResultCallback listener
    ) {
        return activity.registerForActivityResult(new ActivityResultContracts.GetContent(), listener);
    }

    /**
     * The listener receives a list of Uris, which is empty when nothing is chosen.
     */
    public static ActivityResultLauncher registerGetMultipleContents(
        ActivityResultCaller activity,
        ActivityResultCallback listener
    ) {
        return activity.registerForActivityResult(new ActivityResultContracts.GetMultipleContents(), listener);
    }

    /**
     * Launched with an array of permission names. The listener receives a map from each name to
     * whether it was granted.
     */
    public static ActivityResultLauncher registerRequestMultiplePermissions(
        ActivityResultCaller activity,
        ActivityResultCallback listener
    ) {
        return activity.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), listener);
    }

    /**
     * Launched with one permission name. The listener receives a Boolean for whether it was
     * granted.
     */
    public static ActivityResultLauncher registerRequestPermission(
        ActivityResultCaller activity,
        ActivityResultCallback listener
    ) {
        return activity.registerForActivityResult(new ActivityResultContracts.RequestPermission(), listener);
    }

    /**
     * Launched with the Uri to record into. The listener receives a Bitmap, which may be null.
     */
    public static ActivityResultLauncher registerTakeVideo(
        ActivityResultCaller activity,
        ActivityResultCallback listener
    ) {
        return activity.registerForActivityResult(new ActivityResultContracts.TakeVideo(), listener);
    }

    /**
     * Needs no input. The listener receives a small Bitmap of the photo, or null.
     */
    public static ActivityResultLauncher registerTakePicturePreview(
        ActivityResultCaller activity,
        ActivityResultCallback listener
    ) {
        return activity.registerForActivityResult(new ActivityResultContracts.TakePicturePreview(), listener);
    }

    /**
     * Launched with the Uri to save into. The listener receives a Boolean for whether the picture
     * was saved.
     */
    public static ActivityResultLauncher registerTakePicture(
        ActivityResultCaller activity,
        ActivityResultCallback listener
    ) {
        return activity.registerForActivityResult(new ActivityResultContracts.TakePicture(), listener);
    }

    /**
     * Its input is never read, so it can be launched with null.
     */
    public static ActivityResultLauncher registerAppDetailsSettings(
        ActivityResultCaller activity,
        ActivityResultCallback listener
    ) {
        return activity.registerForActivityResult(new AppDetailsSettings(), listener);
    }

    public static ActivityResultLauncher registerAppNotificationSettings(
        ActivityResultCaller activity,
        ActivityResultCallback listener
    ) {
        return activity.registerForActivityResult(new NotificationSettingsContract(), listener);
    }

    /** Opens this app's page in the system settings; the result is the activity result. */
    static final class AppDetailsSettings extends ActivityResultContract<Object, ActivityResult> {
        @Override
        public Intent createIntent(Context context, Object input) {
            // Builds a package: URI from this app's own package name.
            return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        }

        @Override
        public ActivityResult parseResult(int resultCode, Intent intent) {
            // Passes the result code and Intent through unchanged.
            return new ActivityResult(resultCode, intent);
        }
    }
}
