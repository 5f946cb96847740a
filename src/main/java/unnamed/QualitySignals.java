/*
 * Immutable holder for app statistics, serialized under the key app, with equality and hash code
 * based on that single field.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public final class QualitySignals {

    @SerializedName("app")
    public final AppStats appStats;

    public QualitySignals(AppStats appStats) {
        // Null is rejected here, which lets hashCode call appStats.hashCode without a check.
        if (appStats == null) {
            throw new NullPointerException();
        }
        this.appStats = appStats;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof QualitySignals)) {
            return false;
        } else {
            QualitySignals signals = (QualitySignals) other;
            return Equality.areEqual(this.appStats, signals.appStats);
        }
    }

    @Override
    public final int hashCode() {
        return this.appStats.hashCode();
    }

    @Override
    public final String toString() {
        return "QualitySignals(appStats=" + this.appStats + ")";
    }
}
