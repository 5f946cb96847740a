/* Touch flags of the cloud viewers (TouchGestureListener kinds 0 and 1); no constructor reaches it, kept out of the build. */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import net.telrario.officereader.ui.activities.*;

/**
 * Routes a viewer's touch events by a type byte: type 0 drives a ViewCloudFilesActivity and type 1
 * a ViewCloudOfficeActivity, with the activity cast to match. Each branch sets the activity's
 * flags when a gesture starts or a second pointer appears, passes the event to a GestureDetector,
 * and clears the flags when the gesture ends. Scroll state is reset at each of these points, and
 * the method never consumes an event.
 */
final class CloudViewerTouchFlags {
    static boolean onTouch(TouchGestureListener self, GestureDetector gestureDetector, BaseViewerActivity activity, View v, MotionEvent event, byte type) {
        switch (type) {
            case 0:
                ViewCloudFilesActivity cloudFilesActivity = (ViewCloudFilesActivity) activity;
                // A null detector is replaced by one built on the activity's context, with a
                // ViewerGestureListener given the same type byte.
                if (gestureDetector == null) {
                    gestureDetector = new GestureDetector(cloudFilesActivity.mContext, new ViewerGestureListener(self, (byte) 0));
                }

                int action = event.getActionMasked();
                // A first finger down sets isResumed and clears isVisibleToUser. A second pointer,
                // or any event with more than one pointer, sets isVisibleToUser instead.
                if (action == MotionEvent.ACTION_DOWN) {
                    cloudFilesActivity.isResumed = true;
                    cloudFilesActivity.isVisibleToUser = false;
                    cloudFilesActivity.resetScrollState();
                } else if (action == MotionEvent.ACTION_POINTER_DOWN || event.getPointerCount() > 1) {
                    cloudFilesActivity.isVisibleToUser = true;
                    cloudFilesActivity.resetScrollState();
                }

                // The detector is fed before the up/cancel reset, so it handles the final event
                // while the gesture flags are still set.
                gestureDetector.onTouchEvent(event);
                // Up or cancel clears both flags, so the next gesture starts from a reset state.
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    cloudFilesActivity.isResumed = false;
                    cloudFilesActivity.isVisibleToUser = false;
                    cloudFilesActivity.resetScrollState();
                }
                // Don't consume the event
                return false;
            // Follows the same steps as type 0, with isFrameVisible in place of isVisibleToUser.
            case 1:
                ViewCloudOfficeActivity officeActivity = (ViewCloudOfficeActivity) activity;
                if (gestureDetector == null) {
                    gestureDetector = new GestureDetector(officeActivity.mContext, new ViewerGestureListener(self, (byte) 1));
                }

                int officeAction = event.getActionMasked();
                if (officeAction == MotionEvent.ACTION_DOWN) {
                    officeActivity.isResumed = true;
                    officeActivity.isFrameVisible = false;
                    officeActivity.resetScrollState();
                } else if (officeAction == MotionEvent.ACTION_POINTER_DOWN || event.getPointerCount() > 1) {
                    officeActivity.isFrameVisible = true;
                    officeActivity.resetScrollState();
                }

                gestureDetector.onTouchEvent(event);
                if (officeAction == MotionEvent.ACTION_UP || officeAction == MotionEvent.ACTION_CANCEL) {
                    officeActivity.isResumed = false;
                    officeActivity.isFrameVisible = false;
                    officeActivity.resetScrollState();
                }
                // Don't consume the event
                return false;
        }
        // Any other type byte ends here, and the event is left unconsumed.
        return false;
    }
}
