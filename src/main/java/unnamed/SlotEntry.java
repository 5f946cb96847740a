// An entry held in a slot of a versioned slot table.
package unnamed;

public final class SlotEntry {
}
