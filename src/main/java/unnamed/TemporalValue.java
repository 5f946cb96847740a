/*
 * Base for a date-time value that answers temporal queries and converts itself to epoch seconds.
 * It does both by casting itself to TimeRange and reading its date and time.
 */
package unnamed;

public abstract class TemporalValue extends AbstractTemporal implements vj6, Comparable {

    public TemporalValue() {
        super(0);
    }

    @Override
    public Object query(zj6 query) {
        // Queries are matched by identity against the yj6 constants. Three of them yield null, and
        // any query not listed goes to the superclass.
        if (query == yj6.b) {
            return IsoCalendarSystem.INSTANCE;
        }
        else if (query == yj6.c) {
            return ChronoUnits.NANOS;
        }
        else if (query == yj6.f) {
            return LocalDates.ofEpochDay(((TimeRange) this).date.toEpochDay());
        }
        else if (query == yj6.g) {
            return ((TimeRange) this).time;
        }
        else if (query == yj6.d) {
            return null;
        }
        else if (query == yj6.a) {
            return null;
        }
        else if (query == yj6.e) {
            return null;
        }
        return super.query(query);
    }

    public final long toEpochSecond(Offset offset) {
        MathUtils.checkNotNull(offset, "offset");
        TimeRange dateTime = (TimeRange) this;
        long epochDay = dateTime.date.toEpochDay();
        // Example: epoch day 1 at 01:00:00 with an offset of +3600 seconds gives 86400 + 3600 -
        // 3600 = 86400.
        long secs = epochDay * 86400 + dateTime.time.toSecondOfDay();
        secs -= offset.totalSeconds;
        return secs;
    }

    public TemporalValue(int i) {
        super(0);
    }
}
