/*
 * Abstract base that makes subclasses SinkCallback implementations while adding no behavior of its
 * own.
 */
package unnamed;

public abstract class AbstractResourceSink implements SinkCallback {
}
