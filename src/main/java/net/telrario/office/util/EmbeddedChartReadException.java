/*
 * Wraps the failure behind an unreadable embedded chart in an unchecked exception, keeping it as
 * the cause. find walks at most 32 causes deep and returns the first instance or null.
 */
package net.telrario.office.util;

/** A chart embedded in a legacy workbook could not be read. */
public class EmbeddedChartReadException extends RuntimeException {
    public EmbeddedChartReadException(Throwable cause) {
        super("Embedded chart could not be read", cause);
    }

    public static EmbeddedChartReadException find(Throwable throwable) {
        for (int depth = 0; throwable != null && depth < 32; depth++, throwable = throwable.getCause()) {
            if (throwable instanceof EmbeddedChartReadException) return (EmbeddedChartReadException) throwable;
        }
        return null;
    }
}
