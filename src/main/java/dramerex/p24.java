/* Starts error reports (shrunk name): a() gives a fresh report builder. */
package dramerex;

public class p24 {
    public static ExceptionReportBuilder a() {
        return new ExceptionReportBuilder();
    }
}
