/* An older password dialog close step: drop the destroy observer, then the activity's dialog-closed handling (RunnableDispatcher kind 9); no constructor reaches it, kept out of the build. */
package unnamed;

import net.telrario.officereader.ui.PasswordDialogDestroyObserver;

final class PasswordDialogClosedStep {
    // RunnableDispatcher kind 9.
    static void kind9(Object target, Object argument) {
        HostActivity hostActivity = (HostActivity)target;
        PasswordDialogDestroyObserver observer1 = (PasswordDialogDestroyObserver)argument;
        // The observer is removed first; dialog-closed handling runs only if the activity is
        // still alive.
        hostActivity.getLifecycle().removeObserver(observer1);
        if(!hostActivity.isDestroyed()) {
           ActivityHelper.handleDialogClosed(hostActivity);
        }
    }
}
