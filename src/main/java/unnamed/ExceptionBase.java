/* Common supertype of the crash report's exception records (ExceptionRecord, Signal); value classes with no shared state. */
package unnamed;

public abstract class ExceptionBase {
}
