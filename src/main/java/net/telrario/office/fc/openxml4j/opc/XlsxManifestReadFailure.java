package net.telrario.office.fc.openxml4j.opc;

import java.io.IOException;
import java.util.zip.ZipException;

import net.telrario.office.fc.dom4j.DocumentException;
import net.telrario.office.fc.openxml4j.exceptions.InvalidFormatException;

/**
 * Thrown when the workbook's {@code [Content_Types].xml} manifest could not be read.
 */
public final class XlsxManifestReadFailure extends IOException {

    public XlsxManifestReadFailure() {
        super("Unable to read the workbook's file type table");
    }

    /**
     * True only when the given throwable is this failure with no cause and
     * nothing suppressed.
     */
    public static boolean isIsolated(Throwable t) {
        // A null argument fails the instanceof test and yields false.
        return t instanceof XlsxManifestReadFailure
                && t.getCause() == null && t.getSuppressed().length == 0;
    }

    /**
     * Recognises a bare {@link ZipException} thrown from
     * {@code ZipFile$ZipFileInputStream.initDataOffset}, possibly wrapped in
     * {@link InvalidFormatException} or {@link DocumentException} layers.
     * Any suppressed exception along the chain rejects the match.
     */
    public static boolean isLocalHeaderFailure(Throwable t) {
        // Walk at most eight levels of the cause chain.
        for (int depth = 0; t != null && depth < 8; depth++, t = t.getCause()) {
            if (t.getSuppressed().length != 0) return false;
            // Exact class comparison: subclasses of ZipException never match, and one that has a
            // cause is not bare.
            if (t.getClass() == ZipException.class
                    && t.getCause() == null) {
                StackTraceElement[] stack = t.getStackTrace();
                return stack.length > 0
                        && "java.util.zip.ZipFile$ZipFileInputStream"
                                .equals(stack[0].getClassName())
                        && "initDataOffset".equals(stack[0].getMethodName());
            }
            // Any other layer, including subclasses of these two wrappers, ends the walk without a
            // match.
            if (t.getClass() != InvalidFormatException.class
                    && t.getClass() != DocumentException.class) {
                return false;
            }
        }
        // Reached when the chain ends or passes eight levels, so a longer or cyclic chain never
        // matches.
        return false;
    }
}
