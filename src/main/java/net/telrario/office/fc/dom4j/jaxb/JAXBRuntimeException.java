/*
 * Unchecked exception that carries another throwable as its cause.
 */
package net.telrario.office.fc.dom4j.jaxb;

class JAXBRuntimeException extends RuntimeException {
	public JAXBRuntimeException(Throwable cause) {
		super(cause);
	}
}
