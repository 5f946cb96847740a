/*
 * Shares its state with OfficeScrollHandle, which owns the progress values, the dragging flag, the
 * choreographer and the frameCallbackPosted flag. Each frame it reads them, moves the handle, and
 * posts itself again only while it has not yet reached the target.
 */
package unnamed;

import android.view.Choreographer;

import net.telrario.officereader.ui.views.OfficeScrollHandle;

// Moves the office scroll handle a step towards the latest scroll progress on each frame, until
// it arrives.
public final class FrameTask implements Choreographer.FrameCallback {
    public final byte kind;
    public final OfficeScrollHandle handle;

    public FrameTask(byte kind, OfficeScrollHandle handle) {
        this.kind = kind;
        this.handle = handle;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // The Choreographer has used up this post, so the flag is cleared first and set again only
        // when the task posts itself below.
        handle.frameCallbackPosted = false;
        if (handle.dragging) return;
        float target = handle.lastProgress;
        // Each frame closes 35% of the remaining gap, e.g. from 0 towards 1: 0.35, then 0.5775,
        // then 0.725375.
        float current = handle.currentProgress + (target - handle.currentProgress) * 0.35f;
        // This easing never lands exactly on the target, so within 0.001 it snaps there and the
        // reposting stops.
        boolean arrived = Math.abs(target - current) < 0.001f;
        handle.currentProgress = arrived ? target : current;
        handle.setHandlePosition(handle.currentProgress);
        if (!arrived) {
            handle.frameCallbackPosted = true;
            handle.choreographer.postFrameCallback(this);
        }
    }
}
