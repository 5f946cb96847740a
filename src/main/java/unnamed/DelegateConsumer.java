/* A consumer that other dispatchers hand values on to. */
package unnamed;

import java.util.function.Consumer;

public interface DelegateConsumer extends Consumer {
}
