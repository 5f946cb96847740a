// Makes a new random session id (32 hex digits, no dashes).
package unnamed;

import java.util.UUID;

public final class SessionIdGenerator {
    public String generate(Object previous) {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
