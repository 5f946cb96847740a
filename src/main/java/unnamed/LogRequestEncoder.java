/*
 * Singleton encoder that writes a log batch as a single logRequest field holding the batch's
 * request list. The batch must be a LogBatchImpl, since encode reads that class's requests list
 * directly.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;

public final class LogRequestEncoder implements Encoder {
    public static final LogRequestEncoder instance;
    public static final FieldName logRequestKey;

    static {
        instance = new LogRequestEncoder();
        FieldName field = FieldName.of("logRequest");
        logRequestKey = field;
    }

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        LogBatch batch = (LogBatch) obj;
        ValueWriter valueWriter = (ValueWriter) obj2;
        ArrayList requests = ((LogBatchImpl) batch).requests;
        valueWriter.add(logRequestKey, requests);
    }
}
