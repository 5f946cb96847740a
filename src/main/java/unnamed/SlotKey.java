// The key of a slot of a versioned slot table.
package unnamed;

public final class SlotKey {
}
