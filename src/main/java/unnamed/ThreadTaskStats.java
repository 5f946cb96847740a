/*
 * Reports task lists, along with UI-thread time totals and per-task maximums in milliseconds.
 */
package unnamed;

import java.util.List;

public interface ThreadTaskStats {

    List getTaskList();
    List getThreadTaskList();
    Long getMaxTimePerTaskInUiThreadMillis();
    Long getTotalTimeInUiThreadMillis();
}
