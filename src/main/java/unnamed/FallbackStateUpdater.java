// The StateUpdater that AtomicSetBase uses when the primary one cannot be built.
package unnamed;

public final class FallbackStateUpdater extends StateUpdater {
}
