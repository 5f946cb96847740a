/*
 * Wraps a Job as a suspending function of a CoroutineScope that joins the job and yields Unit,
 * ignoring the scope.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class JobAwaitLambda(
    private val job: Job,
    private val kind: Byte,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? = when (kind) {
        0.toByte() -> job.join()
        else -> {
            job.join()
            Unit
        }
    }
}
