/* Starts error reports (shrunk name): a() gives a fresh report builder. */
package dramerex;

public class ExceptionReports {
    public static ExceptionReportBuilder a() {
        return new ExceptionReportBuilder();
    }
}
