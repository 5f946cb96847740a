/*
 * Callback receiving a WorkSpec and whether it needs rescheduling.
 */
package unnamed;

import androidx.work.impl.model.WorkSpec;

public interface ResultCallback2 {
    void onResult(WorkSpec workSpec, boolean needsReschedule);
}
