/*
 * An unchecked exception that only passes a message and cause through to RuntimeException.
 */
package unnamed;

public final class WrappedRuntimeException2 extends RuntimeException
{
    public WrappedRuntimeException2(String message, Throwable cause)
    {
        super(message,cause);
    }
}
