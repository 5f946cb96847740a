// Turns stored epoch milliseconds into a date value of one type (its type code tells which).
package unnamed;

import java.util.Date;

public abstract class TimestampAdapter {
    public final AdapterConfig config;

    public TimestampAdapter(AdapterConfig config) {
        this.config = config;
    }

    public abstract int getTypeCode();

    public abstract Date toDate(long millis);
}
