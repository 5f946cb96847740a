package net.telrario.officereader.utils;

import unnamed.s9;
import unnamed.t9;
import unnamed.NotificationSettingsContract;
import unnamed.x9;
import unnamed.y9;

// The byte passed to the contract selects which kind of result request is registered.
public class ActivityResultFactory {

    /**
     * Byte codes do not follow declaration order (4, 0, 1, 2, 3, 8, 7, 6, 9), and 5 is not used
     * here. When editing, go by the code each method passes, not by its position.
     */
    public static y9 registerStartActivityForResult(
        t9 activity,
        s9 listener
    ) {
        return activity.registerForActivityResult(new x9((byte) 4), listener);
    }

    public static y9 registerGetContent(
        t9 activity,
        s9 listener
    ) {
        return activity.registerForActivityResult(new x9((byte) 0), listener);
    }

    public static y9 registerGetMultipleContents(
        t9 activity,
        s9 listener
    ) {
        return activity.registerForActivityResult(new x9((byte) 1), listener);
    }

    public static y9 registerRequestMultiplePermissions(
        t9 activity,
        s9 listener
    ) {
        return activity.registerForActivityResult(new x9((byte) 2), listener);
    }

    public static y9 registerRequestPermission(
        t9 activity,
        s9 listener
    ) {
        return activity.registerForActivityResult(new x9((byte) 3), listener);
    }

    public static y9 registerTakeVideo(
        t9 activity,
        s9 listener
    ) {
        return activity.registerForActivityResult(new x9((byte) 8), listener);
    }

    public static y9 registerTakePicturePreview(
        t9 activity,
        s9 listener
    ) {
        return activity.registerForActivityResult(new x9((byte) 7), listener);
    }

    public static y9 registerTakePicture(
        t9 activity,
        s9 listener
    ) {
        return activity.registerForActivityResult(new x9((byte) 6), listener);
    }

    public static y9 registerAppDetailsSettings(
        t9 activity,
        s9 listener
    ) {
        return activity.registerForActivityResult(new x9((byte) 9), listener);
    }

    /**
     * Notification settings use their own contract class rather than a byte code.
     */
    public static y9 registerAppNotificationSettings(
        t9 activity,
        s9 listener
    ) {
        return activity.registerForActivityResult(new NotificationSettingsContract(), listener);
    }
}
