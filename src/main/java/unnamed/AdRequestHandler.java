/*
 * Contract for handlers run with data, an argument map and a callback. Its defaults unwrap to the
 * handler itself, report no debug mode and no tag, and reject null paths.
 */
package unnamed;

import java.util.Map;

public interface AdRequestHandler {
    default void checkString(String path) {
        path.getClass();
    }

    default AdRequestHandler unwrap() {
        return this;
    }
    default boolean isDebug() {
        return false;
    }
    default String getTag() {
        return null;
    }

    Object execute(dramerex.d61 data, Map args, ResponseHandler callback);

    int getVersion();
}
