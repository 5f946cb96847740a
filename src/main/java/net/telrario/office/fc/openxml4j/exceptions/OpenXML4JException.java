package net.telrario.office.fc.openxml4j.exceptions;

/**
 * All openxml4j specific exceptions are instances of this class.
 * 
 *
 */
public class OpenXML4JException extends Exception {

	/**
	 * Checked base type; subclasses choose how a cause is attached.
	 */
	public OpenXML4JException(String msg) {
        super(msg);
    }
}
