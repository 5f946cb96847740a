/*
 * TimestampAdapter that reports type code 8 and turns epoch milliseconds into a java.util.Date.
 */
package unnamed;

import java.util.Date;

public final class DateTypeAdapter extends TimestampAdapter {
    @Override // unnamed.TimestampAdapter
    public final int getTypeCode() {
        return 8;
    }

    @Override // unnamed.TimestampAdapter
    public final Date toDate(long millis) {
        return new Date(millis);
    }

    public DateTypeAdapter(AdapterConfig config) {
        super(config);
    }
}
