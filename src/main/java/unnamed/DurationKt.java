/*
 * Packs durations into a long whose low bit records the unit. durationOfNanos shifts a nanosecond
 * count left by one and leaves bit 0 clear. durationOfNanosRaw shifts and sets bit 0, and
 * toDurationLong and durationOfMillisRaw pass it millisecond counts. Conversions use nanoseconds
 * while the value fits and fall back to milliseconds clamped to ±4611686018427387903, which
 * addValues treats as the infinite bounds.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public abstract class DurationKt {
    /**
     * Returns true for signed bytes -64 to 127, which are unsigned 0x00–0x7F and 0xC0–0xFF. It
     * returns false for 0x80–0xBF.
     */
    public static boolean isContinuation(byte value) {
        return value > -65;
    }

    public static final long durationOfNanos(long value) {
        DurationCompanion companion = DurationType.COMPANION;
        int unused = DurationSettings.MODE;
        return value << 1;
    }

    public static final long toDurationInt(int value, DurationUnitKind unit) {
        // Units up to SECONDS always fit in nanoseconds when the count is an int. For example, 5
        // seconds becomes 5,000,000,000 ns and is encoded as 10,000,000,000.
        return unit.compareTo(DurationUnitKind.SECONDS) <= 0 ? DurationKt.durationOfNanos(TimeUnit.NANOSECONDS.convert(((long)value), unit.timeUnit)) : DurationKt.toDurationLong(((long)value), unit);
    }

    public static final long toDurationLong(long value, DurationUnitKind unit) {
        TimeUnit timeUnit = unit.timeUnit;
        TimeUnit nanos = TimeUnit.NANOSECONDS;
        // This is the largest count in this unit whose nanosecond form stays under the nanosecond
        // limit. Counts inside ±maxInUnit are stored as nanoseconds.
        long maxInUnit = timeUnit.convert(4611686018426999999L, nanos);
        if(-maxInUnit <= value && value <= maxInUnit) {
            return DurationKt.durationOfNanos(nanos.convert(value, timeUnit));
        }

        if(unit.compareTo(DurationUnitKind.MILLISECONDS) >= 0) {
            long sign = Long.signum(value);
            // Long.MIN_VALUE is replaced first because Math.abs of it stays negative.
            long magnitude = Math.abs(value < -9223372036854775807L ? -9223372036854775807L : value);
            long max = 4611686018427387903L;
            long multiplier;
            switch(unit.ordinal()) {
                case 2: {
                    multiplier = 1L;
                    break;
                }
                case 3: {
                    multiplier = 1000L;
                    break;
                }
                case 4: {
                    multiplier = 60000L;
                    break;
                }
                case 5: {
                    multiplier = 3600000L;
                    break;
                }
                case 6: {
                    multiplier = 86400000L;
                    break;
                }
                default: {
                    Failures.throwFor(unit, "Wrong unit for millisMultiplier: ");
                    magnitude = 0L;
                    return DurationKt.durationOfNanosRaw(magnitude * sign);
                }
            }

            // Multiplies the magnitude into milliseconds, saturating at the largest allowed value.
            if(magnitude != 0L) {
                // Saturating product: the two bit lengths add up to at most 63 only when the
                // product stays below 2^63. Below 63 it also stays at or under max; at exactly 63
                // it needs a clamp; above 63 it must exceed max. For example, 200,000 days is 18
                // bits and 86,400,000 is 27 bits, 45 in all, giving 17,280,000,000,000 ms.
                if(magnitude == 1L) {
                    magnitude = multiplier <= max ? multiplier : max;
                }
                else if(multiplier == 1L) {
                    if(magnitude > max) {
                        magnitude = max;
                    }
                }
                else {
                    int bits = 128 - Long.numberOfLeadingZeros(magnitude) - Long.numberOfLeadingZeros(multiplier);
                    if(bits < 63) {
                        magnitude *= multiplier;
                    }
                    else if(bits <= 63) {
                        magnitude *= multiplier;
                        if(magnitude > max) {
                            magnitude = max;
                        }
                    }
                    else {
                        magnitude = max;
                    }
                }
            }

            return DurationKt.durationOfNanosRaw(magnitude * sign);
        }

        // Units finer than milliseconds whose nanoseconds overflow are converted to milliseconds
        // and clamped to the infinite bounds.
        return DurationKt.durationOfNanosRaw(RangeUtil.clamp(TimeUnit.MILLISECONDS.convert(value, timeUnit), -4611686018427387903L, 4611686018427387903L));
    }

    public static final long addValues(long first, long second) {
        long infinite = 4611686018427387903L;
        long invalid = 9223372036854759646L;
        long negativeInfinite = -4611686018427387903L;
        // Two finite values give their sum clamped to the bounds. A finite value plus an infinite
        // one gives the infinite one. Two infinities of the same sign give that infinity. Opposite
        // infinities give the separate sentinel in invalid.
        if(first != infinite && first != negativeInfinite) {
            if(second != infinite && second != negativeInfinite) {
                return RangeUtil.clamp(first + second, negativeInfinite, infinite);
            }

            return second;
        }

        if(negativeInfinite < second && second < infinite) {
            return first;
        }

        if((second ^ first) >= 0L) {
            return first;
        }

        return invalid;
    }

    public static final long durationOfNanosRaw(long value) {
        DurationType.COMPANION.getClass();
        int unused = DurationSettings.MODE;
        return (value << 1) + 1L;
    }

    public static final long durationOfMillisRaw(long value) {
        // Millisecond counts whose nanoseconds fit are stored as nanoseconds. For example, 1500 ms
        // becomes 1,500,000,000 ns, encoded as 3,000,000,000. Larger counts stay in milliseconds,
        // clamped.
        if(-4611686018426L <= value && value < 4611686018427L) {
            return DurationKt.durationOfNanos(value * 1000000L);
        }

        return DurationKt.durationOfNanosRaw(RangeUtil.clamp(value, -4611686018427387903L, 4611686018427387903L));
    }
}
