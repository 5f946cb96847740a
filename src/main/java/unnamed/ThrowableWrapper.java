/*
 * Holds a Throwable together with the integer index handed to the superclass constructor.
 */
package unnamed;

public final class ThrowableWrapper extends IndexedBase
{
    public final Throwable cause;

    public ThrowableWrapper(final int index, final Throwable cause) {
        super(index);
        this.cause = cause;
    }
}
