/* A source that supplies a value when asked. */
package unnamed;

public abstract class BaseSource {
    public abstract Object get();
}
