// Holds the logger of a class, made on first use.
package unnamed;

import java.util.logging.Logger;

public final class LoggerHolder {
    public final String name;
    public final byte kind;
    public volatile Logger logger;

    public LoggerHolder(Class<?> owner, byte kind) {
        this.name = owner.getName();
        this.kind = kind;
    }

    /**
     * Not locked: racing threads may each look the logger up by name and store it. The volatile
     * field makes the stored reference visible to other threads.
     */
    public Logger get() {
        Logger current = this.logger;
        if (current == null) {
            current = Logger.getLogger(this.name);
            this.logger = current;
        }
        return current;
    }
}
