/*
 * Wraps a failure's throwable as a serializable value whose equality and hash follow the wrapped
 * throwable.
 */
package unnamed;

import java.io.Serializable;

public final class ThrowableHolder implements Serializable {
    public final Throwable exception;

    public ThrowableHolder(Throwable throwable) {
        // getClass on null throws, so a null throwable is rejected here.
        throwable.getClass();
        this.exception = throwable;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ThrowableHolder))
            return false;
        return Equality.areEqual(this.exception, ((ThrowableHolder) other).exception);
    }

    @Override
    public int hashCode() {
        return this.exception.hashCode();
    }

    @Override
    public String toString() {
        return "Failure(" + this.exception + ")";
    }
}
