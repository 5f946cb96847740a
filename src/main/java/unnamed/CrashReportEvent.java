// A part of a crash report event (Execution is one); nothing is called on it.
package unnamed;

public abstract class CrashReportEvent {
}
