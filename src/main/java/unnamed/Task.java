// A deferred piece of work whose invoke() gives its result: the app's form of Kotlin's Function0.
package unnamed;

import kotlin.jvm.functions.Function0;

public interface Task extends Function0 {
}
