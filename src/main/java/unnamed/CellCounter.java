/* Running totals shared by the conditional-format rules of one sheet: work done and result cells kept, both capped. */
package unnamed;

public final class CellCounter {
    public long workUnits;
    public int resultCount;
}
