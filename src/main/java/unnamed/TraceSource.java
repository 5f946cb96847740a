/* Where a stored trace (TraceTimer's first constructor) came from. */
package unnamed;

public interface TraceSource {
}
