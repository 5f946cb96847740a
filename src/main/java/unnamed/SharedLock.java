package unnamed;

import java.util.concurrent.locks.ReentrantLock;

/** A lock shared by one family of conversions or sources, held as a static field. */
public final class SharedLock extends ReentrantLock {
}
