// Reading limits of documents: a value past its maximum fails the read with a DocumentReadLimitException of that kind.
package unnamed;

import net.telrario.office.util.DocumentReadLimitException;

public final class Limits {
    private Limits() {
    }

    public static void enforce(DocumentReadLimitException.Kind kind, long observed, long maximum)
            throws DocumentReadLimitException {
        if (observed > maximum) {
            throw new DocumentReadLimitException(kind, observed, maximum);
        }
    }

    // The caller has already found observed past maximum.
    public static void reject(DocumentReadLimitException.Kind kind, long observed, long maximum)
            throws DocumentReadLimitException {
        throw new DocumentReadLimitException(kind, observed, maximum);
    }

    public static void check(DocumentReadLimitException.Kind kind, long observed, long maximum)
            throws DocumentReadLimitException {
        if (observed > maximum) {
            throw new DocumentReadLimitException(kind, observed, maximum);
        }
    }

    public static void exceeded(DocumentReadLimitException.Kind kind, long observed, long maximum)
            throws DocumentReadLimitException {
        throw new DocumentReadLimitException(kind, observed, maximum);
    }
}
