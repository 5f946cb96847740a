/*
 * Gson adapter that writes a java.time value or a Calendar as a JSON object of named long fields
 * and reads it back. The kind chooses the type, and fieldNames gives the JSON names in the order
 * of the type's components. Reading matches names by position in that list, skips unknown ones and
 * leaves absent ones at 0.
 */
package unnamed;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.MonthDay;
import java.time.Period;
import java.time.Year;
import java.time.YearMonth;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public final class TemporalTypeAdapter extends TypeAdapter {
    /**
     * 0 is Year, 1 YearMonth, 2 Duration, 3 Instant, 4 LocalDate, 5 LocalTime, 6 MonthDay and 7
     * Period; any other value means Calendar.
     */
    public final byte kind;
    /**
     * write indexes the component array by position in this list, so the list must have no more
     * names than the kind has components.
     */
    public final List fieldNames;

    public TemporalTypeAdapter(String[] fieldNames, byte kind) {
        this.kind = kind;
        this.fieldNames = Arrays.asList(fieldNames);
    }

    @Override
    public final Object read(JsonReader reader) throws IOException {
        long[] fields;
        // token 9 is a JSON null
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        reader.beginObject();
        List names = fieldNames;
        // Absent fields read as 0: a LocalTime without its nano field still builds, but a
        // LocalDate without a month gets month 0 and LocalDate.of throws.
        fields = new long[names.size()];
        // token 4 ends the object
        while (reader.peek() != JsonToken.END_OBJECT) {
            // A name repeated in the input overwrites the earlier value, so the last one wins.
            int index = names.indexOf(reader.nextName());
            if (index >= 0) {
                fields[index] = reader.nextLong();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        switch (kind) {
            default:
                // The month is Calendar's zero-based month, and toIntExact throws
                // ArithmeticException for any field outside int range.
                return new GregorianCalendar(Math.toIntExact(fields[0]), Math.toIntExact(fields[1]), Math.toIntExact(fields[2]), Math.toIntExact(fields[3]), Math.toIntExact(fields[4]), Math.toIntExact(fields[5]));
            case 5:
                return LocalTime.of(Math.toIntExact(fields[0]), Math.toIntExact(fields[1]), Math.toIntExact(fields[2]), Math.toIntExact(fields[3]));
            case 7:
                return Period.of(Math.toIntExact(fields[0]), Math.toIntExact(fields[1]), Math.toIntExact(fields[2]));
            case 3:
                // Instant and Duration take the longs directly, so seconds beyond int range are
                // accepted and the factory normalises the nanosecond part.
                return Instant.ofEpochSecond(fields[0], fields[1]);
            case 6:
                return MonthDay.of(Math.toIntExact(fields[0]), Math.toIntExact(fields[1]));
            case 2:
                return Duration.ofSeconds(fields[0], fields[1]);
            case 0:
                return Year.of(Math.toIntExact(fields[0]));
            case 1:
                return YearMonth.of(Math.toIntExact(fields[0]), Math.toIntExact(fields[1]));
            case 4:
                return LocalDate.of(Math.toIntExact(fields[0]), Math.toIntExact(fields[1]), Math.toIntExact(fields[2]));
        }
    }

    @Override
    public final void write(JsonWriter writer, Object value) throws IOException {
        long[] v;
        if (value == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        switch (kind) {
            case 1:
                YearMonth ym = (YearMonth) value;
                v = new long[]{ym.getYear(), ym.getMonthValue()};
                break;
            case 2:
                Duration d = (Duration) value;
                v = new long[]{d.getSeconds(), d.getNano()};
                break;
            case 3:
                Instant i = (Instant) value;
                v = new long[]{i.getEpochSecond(), i.getNano()};
                break;
            case 4:
                LocalDate ld = (LocalDate) value;
                v = new long[]{ld.getYear(), ld.getMonthValue(), ld.getDayOfMonth()};
                break;
            case 5:
                LocalTime lt = (LocalTime) value;
                v = new long[]{lt.getHour(), lt.getMinute(), lt.getSecond(), lt.getNano()};
                break;
            case 6:
                MonthDay md = (MonthDay) value;
                v = new long[]{md.getMonthValue(), md.getDayOfMonth()};
                break;
            case 7:
                Period p = (Period) value;
                v = new long[]{p.getYears(), p.getMonths(), p.getDays()};
                break;
            default:
                Calendar c = (Calendar) value;
                // Calendar constants 1, 2, 5, 11, 12 and 13 are YEAR, MONTH, DAY_OF_MONTH,
                // HOUR_OF_DAY, MINUTE and SECOND; milliseconds and time zone are not written.
                v = new long[]{c.get(1), c.get(2), c.get(5), c.get(11), c.get(12), c.get(13)};
                break;
            case 0:
                v = new long[]{((Year) value).getValue()};
                break;
        }
        // Example: a LocalTime of 9:05:30 with names h, m, s, n is written as
        // {"h":9,"m":5,"s":30,"n":0}.
        for (int i2 = 0; i2 < fieldNames.size(); i2++) {
            writer.name((String) fieldNames.get(i2));
            writer.value(v[i2]);
        }
        writer.endObject();
    }
}
