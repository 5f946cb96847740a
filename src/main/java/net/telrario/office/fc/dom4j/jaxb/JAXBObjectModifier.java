/*
 * Callback that takes an element and returns an element in its place.
 */
package net.telrario.office.fc.dom4j.jaxb;

import net.telrario.office.fc.dom4j.Element;

public interface JAXBObjectModifier {
	Element modifyObject(Element paramElement) throws Exception;
}
