/*
 * A Runnable that packs three payload slots, a long and an owner, and its run method picks one of
 * three jobs by kind. Kind 0 logs a "screen_view" event from a bundle and passes the processed
 * parameters, both keys and the long to UploadTask.submit. Kind 1 updates the current screen id
 * and key in a ScreenHolder's state. Any other kind forwards the slots and the long to
 * AnalyticsLogger.sendEvent.
 */
package unnamed;

import android.os.Bundle;

import java.util.Objects;

public final class DispatchTask4 implements Runnable {
    public final byte kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final long token;
    public final Object owner;

    /**
     * Used for kinds other than the fixed kind 0 of the next constructor; the owner's type must
     * match the branch that run picks for that kind, or the cast there fails.
     */
    public DispatchTask4(Object owner, String first, String second, Object third, long token, byte kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.token = token;
        this.owner = owner;
    }

    /**
     * Always kind 0; the task is checked for null here, so a null task fails when it is built
     * rather than when it runs.
     */
    public DispatchTask4(UploadTask task, Bundle bundle, TaskKey previousKey, TaskKey newKey, long token) {
        this.kind = 0;
        this.first = bundle;
        this.second = previousKey;
        this.third = newKey;
        this.token = token;
        Objects.requireNonNull(task);
        this.owner = task;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:

                UploadTask task = (UploadTask) this.owner;
                Bundle screenViewParams = (Bundle) this.first;
                TaskKey previousKey = (TaskKey) this.second;
                TaskKey newKey = (TaskKey) this.third;
                long screenId = this.token;

                task.getClass();
                // Both keys are removed from the bundle itself, so the caller's bundle changes
                // too.
                screenViewParams.remove("screen_name");
                screenViewParams.remove("screen_class");

                AnalyticsRuntime runtime = (AnalyticsRuntime) task.runtime;

                FeatureFlags flags = runtime.featureFlags;
                AnalyticsLogger logger = runtime.logger;
                FlagDefinition screenViewFlag = Settings.SCREEN_VIEW_FLAG;

                ParamDropListener paramDropListener;
                // The flag is checked before and after logging; only when it is on is the logger's
                // drop listener used and then flushed.
                if (flags.isEnabled(null, screenViewFlag)) {
                    AnalyticsRuntime.checkLogger(logger);
                    paramDropListener = logger.getDropListener();
                } else {
                    paramDropListener = ParamDropListener.DEFAULT_LISTENER;
                }
                EventSender eventSender = runtime.eventSender;
                AnalyticsRuntime.checkSender(eventSender);
                Bundle processedParams = eventSender.logEvent(null, "screen_view", screenViewParams, null, false, paramDropListener);

                if (runtime.featureFlags.isEnabled(null, screenViewFlag)) {
                    AnalyticsRuntime.checkLogger(logger);
                    logger.getDropListener().flush();
                }

                task.submit(previousKey, newKey, screenId, true, processedParams);
                return;

            case 1: {

                String targetScreenId = (String) this.second;
                ScreenState currentState = ((ScreenHolder) this.owner).state;
                String screenClass = (String) this.first;

                // A null class sets only the id, and only if there is no current id or the current
                // id equals the target; with current "a" and target "b", nothing changes. The key
                // is cleared.
                if (screenClass == null) {
                    currentState.getTracker().assertHeld();
                    String currentScreenId = currentState.screenId;
                    if (currentScreenId != null && !currentScreenId.equals(targetScreenId)) {
                        return;
                    }
                    currentState.screenId = targetScreenId;
                    currentState.screenKey = null;
                    return;
                }

                String screenName = (String) this.third;
                // With a class, a new key is built from name, class and the long, and both fields
                // are overwritten whatever the current id is.
                TaskKey key = new TaskKey(screenName, screenClass, this.token, false, 0L, 0L);

                currentState.getTracker().assertHeld();
                String existingScreenId = currentState.screenId;
                if (existingScreenId != null) {
                    existingScreenId.equals(targetScreenId);
                }
                currentState.screenId = targetScreenId;
                currentState.screenKey = key;
                return;
            }

            default: {

                AnalyticsLogger analyticsLogger = (AnalyticsLogger) this.owner;
                String screenName = (String) this.first;
                String screenClass = (String) this.second;
                Object payload = this.third;

                analyticsLogger.sendEvent(this.token, payload, screenName, screenClass);
                return;
            }
        }
    }
}
