/* Starts error reports: newBuilder() gives a fresh report builder. */
package dramerex;

public class ExceptionReports {
    public static ExceptionReportBuilder newBuilder() {
        return new ExceptionReportBuilder();
    }
}
