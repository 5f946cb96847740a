// The full-screen callback of a loaded ad; named only as a type by AdController.
package unnamed;

public class FullScreenListener {
}
