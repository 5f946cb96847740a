// The callback that ViewBinder.bindView takes; nothing is called on it.
package unnamed;

public interface BindCallback {
}
