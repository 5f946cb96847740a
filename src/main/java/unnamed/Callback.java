// A callback type that the app's abstract collectors and content sources implement; it declares no member of its own.
package unnamed;

public interface Callback {
}
