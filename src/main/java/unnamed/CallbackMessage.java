// The value DefaultCallbacks2.onMessage receives; named only as a type.
package unnamed;

public class CallbackMessage {
}
