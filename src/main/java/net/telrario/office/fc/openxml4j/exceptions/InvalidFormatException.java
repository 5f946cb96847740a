/*
 * Checked exception for a document that breaks the package specification; the two-argument form
 * attaches its cause through initCause.
 */
package net.telrario.office.fc.openxml4j.exceptions;

/**
 * Exception occurs if input document don't respect the specification of the document.
 */
public final class InvalidFormatException extends OpenXML4JException
{

	public InvalidFormatException(String message, Throwable cause)
	{
		super(message);
		this.initCause(cause);
	}

	public InvalidFormatException(String message)
	{
		super(message);
	}
	
}
