/*
 * Gson adapter that converts java.sql.Time to and from 12-hour text in the pattern hh:mm:ss a. A
 * JSON null maps to a null Time, and a null Time is written as null. FACTORY supplies a new
 * adapter only for the exact Time class.
 */
package unnamed;

import java.io.IOException;
import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

public final class TimeSqlAdapter
        extends TypeAdapter {
    /**
     * SimpleDateFormat is not thread-safe, so each use is inside synchronized(this). Built from a
     * pattern alone, it uses the default locale and time zone.
     */
    public final SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss a");

    private TimeSqlAdapter() {
    }

    /**
     * The int is ignored; FACTORY passes 0.
     */
    public TimeSqlAdapter(int ignored) {
        this();
    }

    @Override public final Object read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        String s = reader.nextString();
        Date d;
        synchronized (this) {
            TimeZone originalTimeZone = format.getTimeZone();
            try {
                // The pattern has no date fields, so the parsed value carries only a time of day
                // in the format's zone. Text that does not parse becomes a WrappedIOException that
                // names the JSON path.
                d = format.parse(s);
                return new Time(d.getTime());
            }
            catch (ParseException e) {
                throw new WrappedIOException("Failed parsing '" + s + "' as SQL Time; at path "
                        + reader.getPath(), e);
            }
            finally {
                // The zone saved before parsing is put back whether parsing succeeds or fails.
                format.setTimeZone(originalTimeZone);
            }
        }
    }

    @Override public final void write(JsonWriter writer, Object value)
            throws IOException {
        Time time = (Time) value;
        if (time == null) {
            writer.nullValue();
            return;
        }
        String timeString;
        synchronized (this) {
            timeString = format.format(time);
        }
        writer.value(timeString);
    }

    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override public final TypeAdapter create(Gson gson, TypeToken typeToken) {
            // Only an exact raw-type match qualifies; for any other type this returns null and
            // Gson looks for another adapter.
            if (typeToken.getRawType() == Time.class) {
                return new TimeSqlAdapter(0);
            }
            return null;
        }
    };
}
