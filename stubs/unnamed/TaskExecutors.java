// Stand-in for Play services' task executors as the app's storage code names them: the main-thread executor.
package unnamed;

import java.util.concurrent.Executor;

public final class TaskExecutors {
    public static final Executor MAIN_THREAD = com.google.android.gms.tasks.TaskExecutors.MAIN_THREAD;
}
