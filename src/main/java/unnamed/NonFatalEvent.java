package unnamed;

/** A logged non-fatal error as the crash reporter hands it to its persistence. */
public final class NonFatalEvent {
}
