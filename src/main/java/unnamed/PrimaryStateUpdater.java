// The StateUpdater that AtomicSetBase tries first.
package unnamed;

public final class PrimaryStateUpdater extends StateUpdater {
}
