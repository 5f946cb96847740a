// What cancelled a traced operation (kept as the reason of a TraceCancellationException).
package unnamed;

public interface CancellationSource {
}
