/* Told of an exception that a reflective lookup chose to ignore. */
package unnamed;

public interface ReflectionHook {
    void ignoreError(Exception ex);
}
