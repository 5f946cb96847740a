// The shared default factory that SharedDefaults hands out.
package unnamed;

public final class DefaultFactory {
}
