package org.apache.commons.lang3.time;

import java.time.Instant;

/**
 * Static utilities relating to {@link Instant}.
 *
 */
public class Instants {

    private Instants() {
        // not instantiatable
    }

    /**
     * Only the sign of the epoch second decides the direction of the overflow. Instant.MIN maps to
     * ifPre, Instant.MAX to ifPost.
     */
    private static long toBound(Instant instant, long ifPre, long ifPost) {
        if (instant.getEpochSecond() < 0) {
            return ifPre;
        }
        return ifPost;
    }

    /**
     * Converts an {@link Instant}, represented as UTC Epoch Seconds, to milliseconds from the epoch of 1970-01-01T00:00:00Z, truncating anything below
     * millisecond precision. Overflow is handled by clipping to {@link Long#MIN_VALUE} or {@link Long#MAX_VALUE}.
     * 
     * @param nullableInstant the instant to convert.
     * @return the number of milliseconds representing {@code nullableInstant}.
     * @see Instant#toEpochMilli()
     */
    public static long toEpochMillis(Instant nullableInstant) {
        // A null instant counts as the epoch, giving 0.
        Instant instant = toInstant(nullableInstant);
        try {
            return instant.toEpochMilli();
        } catch (ArithmeticException e) {
            return toBound(instant, Long.MIN_VALUE, Long.MAX_VALUE);
        }
    }

    /**
     * Returns {@code nullableInstant} if it is not null, else returns {@link Instant#EPOCH}.
     * 
     * @param nullableInstant the instance to convert to non-null.
     * @return {@code nullableInstant} or {@link Instant#EPOCH}, never null.
     */
    public static Instant toInstant(final Instant nullableInstant) {
        return toInstant(nullableInstant, Instant.EPOCH);
    }

    /**
     * Returns {@code nullableInstant} if it is not null, else returns {@code nonNullInstantIfNull}.
     *
     * @param nullableInstant the instance to test for null.
     * @param nonNullInstantIfNull substitute default instance.
     * @return {@code nullableInstant} if it is not null, else returns {@code nonNullInstantIfNull}.
     */
    public static Instant toInstant(final Instant nullableInstant, final Instant nonNullInstantIfNull) {
        return nullableInstant != null ? nullableInstant : nonNullInstantIfNull;
    }

    /**
     * Converts an {@link Instant} to milliseconds of since now.
     * 
     * @param nullableInstant the instant to convert.
     * @return the number of milliseconds representing {@code nullableInstant}.
     * @see DurationUtils#toMillisLong(Duration)
     */

    public static long toMillisSince(Instant nullableInstant) {
        // A null instant counts as Instant.EPOCH.
        return DurationUtils.since(toInstant(nullableInstant)).toMillis();
    }
}
