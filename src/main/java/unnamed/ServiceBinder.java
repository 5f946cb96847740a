/* The one-service-binding-at-a-time flag: cleared while a binding is up, set again once it is unbound or fails. */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ServiceBinder {
    public static final AtomicBoolean bindingAvailable = new AtomicBoolean(true);
}
