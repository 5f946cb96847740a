/*
 * Handles messages of type 29 by logging the map's "string" entry after a fixed prefix, printing
 * "null" when it is absent, then returning kotlin Unit.
 */
package unnamed;

import java.util.Map;

public final class LogMessageHandler implements MessageHandler {
    @Override
    public final int getType() {
        return 29;
    }

    @Override
    public final Object handle(Map map, SuspendContinuation continuation) {
        LogSink sink = dramerex.AdsLogger.sink;
        dramerex.AdsLogger.log("Received log message: " + map.get("string"), null);
        return kotlin.Unit.INSTANCE;
    }
}
