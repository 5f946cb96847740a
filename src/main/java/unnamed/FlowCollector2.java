// Receiver of a flow's values: emit takes one value and the continuation of the suspended caller.
package unnamed;

public interface FlowCollector2 {
    Object emit(Object value, Continuation2 continuation);
}
