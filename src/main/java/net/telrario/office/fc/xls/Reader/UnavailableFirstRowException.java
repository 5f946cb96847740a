/*
 * Marks a worksheet load that could not establish its first row, and tells whether a thrown
 * failure amounts to only that condition. The constructor passes fixed values to
 * WorksheetCoordinateException.
 */
package net.telrario.office.fc.xls.Reader;

import net.telrario.office.fc.dom4j.DocumentException;
import net.telrario.office.util.WorksheetCoordinateException;

import org.xml.sax.SAXException;

final class UnavailableFirstRowException extends WorksheetCoordinateException {
    public UnavailableFirstRowException() {
        super(Stage.ROW, Reason.ROW_UNPROVEN, -1, -1,
                Presence.ABSENT, Presence.ABSENT, Evidence.NO, Evidence.NO, 1);
    }

    /**
     * Follows at most eight cause links, passing only through exact DocumentException and
     * SAXException classes. Suppressed exceptions, other types, or a SAXException whose cause and
     * wrapped exception differ give false.
     */
    public static boolean isOnlyFailure(Throwable failure) {
        for (int depth = 0; failure != null && depth < 8; depth++) {
            if (failure.getSuppressed().length != 0) return false;
            if (failure instanceof UnavailableFirstRowException) return failure.getCause() == null;
            if (failure.getClass() == DocumentException.class) failure = failure.getCause();
            else if (failure.getClass() == SAXException.class) {
                SAXException saxFailure = (SAXException) failure;
                Throwable primary = saxFailure.getCause();
                if (primary != null && saxFailure.getException() != null && saxFailure.getException() != primary) return false;
                failure = primary != null ? primary : saxFailure.getException();
            } else return false;
        }
        return false;
    }
}
