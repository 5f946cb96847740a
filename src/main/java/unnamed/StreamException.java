package unnamed;

import java.io.IOException;

/**
 * An IOException carrying a message.
 */
public final class StreamException extends IOException
{
    /**
     * Only a message is kept; no cause can be attached.
     */
    public StreamException(String message)
    {
        super(message);
    }
}
