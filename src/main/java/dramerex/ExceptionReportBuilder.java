/* Builder of an error report (shrunk name): a(cause) sets the exception, e() builds the report. */
package dramerex;

public class ExceptionReportBuilder {
    public Throwable cause;

    public void a(Throwable cause) {
        this.cause = cause;
    }

    public ExceptionReport e() {
        return new ExceptionReport(cause);
    }
}
