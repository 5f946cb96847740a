/* Builder of an error report: setCause(cause) sets the exception, build() builds the report. */
package dramerex;

public class ExceptionReportBuilder {
    public Throwable cause;

    public void setCause(Throwable cause) {
        this.cause = cause;
    }

    public ExceptionReport build() {
        return new ExceptionReport(cause);
    }
}
