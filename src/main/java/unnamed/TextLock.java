package unnamed;

import java.util.concurrent.locks.ReentrantLock;

/** The lock text-to-PDF conversions share. */
public final class TextLock extends ReentrantLock {
}
