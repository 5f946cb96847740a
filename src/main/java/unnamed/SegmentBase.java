/* One segment of an EntryMap. */
package unnamed;

public abstract class SegmentBase {
}
