/* Empty record of an ad slot. */
package unnamed;

public final class AdSlotRecord {
}
