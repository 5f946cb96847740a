/*
 * Carries only a detail message, passed unchanged to BaseDecodeException.
 */
package unnamed;

public final class MessageException extends BaseDecodeException
{
	public MessageException(final String detailMessage)
	{
		super(detailMessage);
	}
}
