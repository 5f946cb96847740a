/*
 * Zoned date-time base whose ordering, field reads and queries all work on ZonedDateTimeValue
 * state: a local dateTime, an offset and a zone. Each method casts this to ZonedDateTimeValue, so
 * a subclass must be one or the casts throw. toEpochSecond yields the instant that compareTo
 * orders on first.
 */
package unnamed;

public abstract class AbstractZonedDateTime extends TemporalBase implements Comparable
{
    public AbstractZonedDateTime() {
        super(0);
    }

    /**
     * Equal instants are then ordered by nano-of-second, then local date-time, then zone id
     * string, so two values at one instant in different zones are not equal. The argument must be
     * an AbstractZonedDateTime, and a ZonedDateTimeValue once the seconds tie.
     */
    @Override
    public final int compareTo(final Object o) {
        final AbstractZonedDateTime abstractZonedDateTime = (AbstractZonedDateTime)o;
        final int compareLongs = MathUtils.compareLongs(this.toEpochSecond(), abstractZonedDateTime.toEpochSecond());
        if (compareLongs == 0) {
            final ZonedDateTimeValue zonedDateTime = (ZonedDateTimeValue)this;
            final LocalDateTimeValue dateTime = zonedDateTime.dateTime;
            final ZonedDateTimeValue otherZonedDateTime = (ZonedDateTimeValue)abstractZonedDateTime;
            final LocalDateTimeValue otherDateTime = otherZonedDateTime.dateTime;
            int n2 = dateTime.time.nano - otherDateTime.time.nano;
            if (n2 == 0) {
                n2 = dateTime.compareLocal(otherDateTime);
                if (n2 == 0) {
                    int compareTo = zonedDateTime.zone.getId().compareTo(otherZonedDateTime.zone.getId());
                    if (compareTo == 0) {
                        // Both sides use the same ISO calendar, so they compare as equal.
                        dateTime.date.getClass();
                        final IsoCalendar chronology = IsoCalendar.INSTANCE;
                        otherDateTime.date.getClass();
                        compareTo = 0;
                    }
                    return compareTo;
                }
            }
            return n2;
        }
        return compareLongs;
    }
    
    /**
     * Ordinal 29 returns the offset's total seconds, and ordinal 28 throws because, per its
     * message, its value is too large for an int. Other standard fields come from the local
     * dateTime, and non-standard fields go to the superclass.
     */
    @Override
    public int getLong(final DateTimeFieldType field) {
        if (field instanceof StandardDateTimeField) {
            switch (((StandardDateTimeField)field).ordinal()) {
                case 28: {
                    throw new DateTimeFieldException(StringIndexHelper.concat("Field too large for an int: ", field));
                }
                case 29: {
                    return ((ZonedDateTimeValue)this).offset.totalSeconds;
                }
                default: {
                    return ((ZonedDateTimeValue)this).dateTime.getLong(field);
                }
            }
        }
        else {
            return super.getLong(field);
        }
    }
    
    /**
     * Zone-id and zone queries both return the zone, the chronology is the ISO calendar and the
     * precision is nanos. The local date is rebuilt from its epoch day.
     */
    @Override
    public Object query(final ByteArrayCaster byteArrayCaster) {
        if (byteArrayCaster != Queries.ZONE_ID && byteArrayCaster != Queries.ZONE) {
            if (byteArrayCaster == Queries.CHRONOLOGY) {
                final LocalDateTimeValue dateTime = ((ZonedDateTimeValue)this).dateTime;
                dateTime.date.getClass();
                return IsoCalendar.INSTANCE;
            }
            if (byteArrayCaster == Queries.PRECISION) {
                return DateTimeUnit.NANOS;
            }
            if (byteArrayCaster == Queries.OFFSET) {
                return ((ZonedDateTimeValue)this).offset;
            }
            if (byteArrayCaster == Queries.LOCAL_DATE) {
                return DateValue.ofEpochDay(((ZonedDateTimeValue)this).dateTime.date.toEpochDay());
            }
            if (byteArrayCaster == Queries.LOCAL_TIME) {
                return ((ZonedDateTimeValue)this).dateTime.time;
            }
            return super.query(byteArrayCaster);
        }
        else {
            return ((ZonedDateTimeValue)this).zone;
        }
    }
    
    /**
     * Epoch day times 86400 plus second of day gives local seconds, and subtracting the offset
     * gives UTC: epoch day 1 at 01:00 with offset 3600 gives 86400 + 3600 - 3600 = 86400.
     */
    public final long toEpochSecond() {
        final ZonedDateTimeValue zonedDateTime = (ZonedDateTimeValue)this;
        final LocalDateTimeValue dateTime = zonedDateTime.dateTime;
        return (dateTime.date.toEpochDay() * 86400L + dateTime.time.toSecondOfDay()) - zonedDateTime.offset.totalSeconds;
    }

    public AbstractZonedDateTime(final int i) {
        super(0);
    }
}
