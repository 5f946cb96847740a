/*
 * Reads and writes java.sql.Date values as text in the "MMM d, yyyy" pattern; instances come only
 * from FACTORY. A single SimpleDateFormat is shared, and since that class is not thread-safe,
 * every read and write locks the adapter.
 */
package unnamed;

import java.io.IOException;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public final class SqlDateTypeAdapter
        extends iw6 {
    public static final jw6 FACTORY = new jw6() {
        @Override
        public final iw6 a(p33 gson, sx6 typeToken) {
            // Matches the exact class only, so any other type, including a subclass of
            // java.sql.Date, gets null.
            return typeToken.a == Date.class ?
                    new SqlDateTypeAdapter() : null;
        }
    };
    public final SimpleDateFormat format;

    private SqlDateTypeAdapter() {
        // The format uses the default locale and time zone, so month names follow the device's
        // settings.
        format = new SimpleDateFormat("MMM d, yyyy");
    }

    @Override
    public Object b(lt3 value) {
        // Token kind 9 goes to the null branch below. Any other token is read as a string such as
        // "Jan 5, 2020".
        if (value.x() != 9) {
            String dateString = value.v();
            synchronized (this) {
                TimeZone originalTimeZone = format.getTimeZone(); // Save original time zone
                try {
                    java.util.Date date = format.parse(dateString);
                    // Keeps only the millisecond value, which is the parsed day's midnight in the
                    // format's time zone.
                    return new Date(date.getTime());
                } catch (ParseException e) {
                    throw new mt3("Failed parsing '" + dateString + "' as SQL Date; at path " + value.j(), e);
                } finally {
                    format.setTimeZone(originalTimeZone); // Restore the original time zone
                }
            }
        }

        value.t(); // Consume 'null' token

        return null;
    }

    @Override
    public void c(tt3 out, Object value) throws IOException {
        Date date = (Date) value;
        if (date != null) {
            String dateFormatAsString;
            synchronized (this) {
                dateFormatAsString = format.format(date);
            }
            out.r(dateFormatAsString);
        } else {
            // A null date is written through out.i rather than as text.
            out.i();
        }
    }
}
