// A registry of lifecycle callbacks.
package unnamed;

public class CallbackRegistry {
}
