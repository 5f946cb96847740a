/*
 * Named record of a set of entries and optional required count, limit and flag values, each with
 * check and strict switches, whose hasCriteria reports whether any criterion is currently in
 * effect.
 */
package unnamed;

import java.util.HashSet;
import java.util.concurrent.ScheduledFuture;

public final class ChangeTracker {
    public final HashSet entries = new HashSet();
    public Integer requiredCount;
    public Boolean requiredFlag;
    public Integer requiredLimit;
    public boolean active;
    public boolean checkCount;
    public boolean checkFlag;
    public boolean checkLimit;
    public boolean strictCount;
    public boolean strictFlag;
    public boolean strictLimit;
    public final String name;
    public int expectedCount;
    public int expectedLimit;

    public ChangeTracker(String name) {
        this.name = name;
    }

    public final boolean hasCriteria() {
        if (this.active) {
            // When active, a checked value counts unless it is strict and equal to its expected
            // value, and an entry count differing from expectedSize also counts; for example,
            // checkCount and strictCount with required 5 and expected 5 contribute false.
            return (this.checkCount && (!this.strictCount || this.requiredCount.intValue() != this.expectedCount)) || ((this.checkLimit && (!this.strictLimit || this.requiredLimit.intValue() != this.expectedLimit)) || this.entries.size() != this.expectedSize || (this.checkFlag && (!this.strictFlag || this.requiredFlag.booleanValue() != this.defaultValid)));
        }
        // When inactive, any required value that is set, or any stored entry, is enough.
        return (this.requiredCount == null && this.requiredLimit == null && this.requiredFlag == null && this.entries.isEmpty()) ? false : true;
    }

    /**
     * Expected flag value in the strict comparison; starts true.
     */
    public boolean defaultValid = true;
    public int expectedSize;
    public boolean enabled;
    public long startTime;
    public long endTime;
    public ScheduledFuture future;
    public boolean pending;
    public int lowBound;
    public int highBound;
}
