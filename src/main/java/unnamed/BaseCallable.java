/*
 * Abstract task type whose subclasses must produce a TaskOutput through buildResult.
 */
package unnamed;

public abstract class BaseCallable extends TaskBase {

    public abstract TaskOutput buildResult();
}
