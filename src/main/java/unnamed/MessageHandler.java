// A handler of one type of message that the ads SDK's web content sends (the SDK is not served): handle gets the message's fields.
package unnamed;

import java.util.Map;

public interface MessageHandler {
    int getType();

    Object handle(Map map, SuspendContinuation continuation);
}
