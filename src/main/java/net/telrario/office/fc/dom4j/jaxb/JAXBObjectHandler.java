/*
 * Callback that is given an element and may fail with any exception.
 */
package net.telrario.office.fc.dom4j.jaxb;

import net.telrario.office.fc.dom4j.Element;

public interface JAXBObjectHandler {
	void handleObject(Element paramElement) throws Exception;
}
