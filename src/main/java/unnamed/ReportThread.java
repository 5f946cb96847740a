// A thread as a crash report lists it (ThreadSnapshot holds its name, importance and frames).
package unnamed;

public abstract class ReportThread {
}
