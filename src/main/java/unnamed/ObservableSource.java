/*
 * Marker interface extending kotlin.Function; it declares no methods of its own.
 */
package unnamed;

public interface ObservableSource extends kotlin.Function {
}
