// The value DefaultCallbacks2.onMessage receives (shrunk name); named only as a type.
package unnamed;

public class ta {
}
