/*
 * Immutable value holding five nullable session settings: enabled flag, sampling rate, session
 * timeout, cache duration and cache update time. One constructor checks a presence bitmask from
 * deserialization, and the other assigns directly. equals and hashCode cover all five fields in
 * the same order, and toString prints each by name.
 */
package unnamed;

public final class SessionConfigs {
    public final Double sessionSamplingRate;
    public final Integer sessionTimeoutSeconds;
    public final Integer cacheDurationSeconds;
    public final Long cacheUpdatedTimeSeconds;
    public final Boolean sessionsEnabled;
    public static final SessionConfigsCompanion Companion = new SessionConfigsCompanion();

    /**
     * The int is a bitmask of the fields that were read, one bit for each of the five, so 31 means
     * all are present. For example, i = 23 gives 23 & 31 = 23, which is not 31, so a missing field
     * is reported.
     */
    public SessionConfigs(int i, Boolean bool, Double d, Integer num, Integer num2, Long l) {
        // all five fields must be present
        if (31 != (i & 31)) {
            MissingFieldReporter.report(i, 31, SessionConfigsSerializer.INSTANCE.descriptor());
            // If report returns normally, throw null still ends construction with a
            // NullPointerException, so no partly filled instance escapes.
            throw null;
        }
        this.sessionsEnabled = bool;
        this.sessionSamplingRate = d;
        this.sessionTimeoutSeconds = num;
        this.cacheDurationSeconds = num2;
        this.cacheUpdatedTimeSeconds = l;
    }

    public SessionConfigs(Boolean bool, Double d, Integer num, Integer num2, Long l) {
        this.sessionsEnabled = bool;
        this.sessionSamplingRate = d;
        this.sessionTimeoutSeconds = num;
        this.cacheDurationSeconds = num2;
        this.cacheUpdatedTimeSeconds = l;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SessionConfigs)) {
            return false;
        }
        SessionConfigs sessionConfigs = (SessionConfigs) obj;
        // Fields are compared in the same order hashCode folds them.
        if (!Equality.areEqual(this.sessionsEnabled, sessionConfigs.sessionsEnabled) || !Equality.areEqual(this.sessionSamplingRate, sessionConfigs.sessionSamplingRate) || !Equality.areEqual(this.sessionTimeoutSeconds, sessionConfigs.sessionTimeoutSeconds) || !Equality.areEqual(this.cacheDurationSeconds, sessionConfigs.cacheDurationSeconds) || !Equality.areEqual(this.cacheUpdatedTimeSeconds, sessionConfigs.cacheUpdatedTimeSeconds)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        Boolean bool = this.sessionsEnabled;
        int i = 0;
        // Standard fold with multiplier 31, where a null field adds 0. For example,
        // sessionsEnabled TRUE (1231) with the rest null gives 38161, 1182991, 36672721, then
        // 1136854351.
        int hashCode = (bool == null ? 0 : bool.hashCode()) * 31;
        Double d = this.sessionSamplingRate;
        int hashCode2 = (hashCode + (d == null ? 0 : d.hashCode())) * 31;
        Integer num = this.sessionTimeoutSeconds;
        int hashCode3 = (hashCode2 + (num == null ? 0 : num.hashCode())) * 31;
        Integer num2 = this.cacheDurationSeconds;
        int hashCode4 = (hashCode3 + (num2 == null ? 0 : num2.hashCode())) * 31;
        Long l = this.cacheUpdatedTimeSeconds;
        if (l != null) {
            i = l.hashCode();
        }
        return hashCode4 + i;
    }

    public String toString() {
        return "SessionConfigs(sessionsEnabled=" + this.sessionsEnabled + ", sessionSamplingRate=" + this.sessionSamplingRate + ", sessionTimeoutSeconds=" + this.sessionTimeoutSeconds + ", cacheDurationSeconds=" + this.cacheDurationSeconds + ", cacheUpdatedTimeSeconds=" + this.cacheUpdatedTimeSeconds + ')';
    }
}
