package net.telrario.office.fc.openxml4j.exceptions;

/**
 * All openxml4j specific runtime exceptions are instances of this class.
 * This is the base class for all unchecked exceptions in framework.
 *
 */
public class OpenXML4JRuntimeException extends RuntimeException {

	/**
	 * Unchecked base type for this framework's runtime failures.
	 */
	public OpenXML4JRuntimeException(String msg) {
        super(msg);
    }
    
    /**
     * Keeps the underlying exception as the cause.
     */
    public OpenXML4JRuntimeException(String msg, Throwable e) {
    	super(msg, e);
    }
}
