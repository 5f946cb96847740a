package unnamed;

/** A clock of the analytics transport, read in milliseconds. */
public interface TimeSource {
    long getTime();
}
