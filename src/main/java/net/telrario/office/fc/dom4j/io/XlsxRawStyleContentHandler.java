/*
 * Rebuilds each element from its lexical qualified name alone, passing an empty namespace URI and
 * local name to the base handler. Namespace declarations become prefix-mapping events instead of
 * attributes. The prefixes each element declares are pushed on a stack when it starts and popped
 * when it ends, so their mappings close in reverse order.
 */
package net.telrario.office.fc.dom4j.io;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import net.telrario.office.fc.dom4j.DocumentFactory;
import net.telrario.office.util.DocumentReadLimitException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

final class XlsxRawStyleContentHandler extends SAXContentHandler {
	/**
	 * Holds one list per open element with the prefixes it declared; startElement pushes and
	 * endElement pops, so the two must stay paired.
	 */
	private final Deque declarations = new ArrayDeque();

	public XlsxRawStyleContentHandler(DocumentFactory documentFactory) {
		super(documentFactory);
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		super.endElement("", "", qName);
		List prefixes = (List) this.declarations.pop();
		// Ends the mappings last-declared first, e.g. xmlns:a then xmlns:b ends b, then a.
		for (int index = prefixes.size() - 1; index >= 0; index--) {
			super.endPrefixMapping((String) prefixes.get(index));
		}
	}

	public void startDocument() throws SAXException {
		// Drops any lists left by an earlier parse that never reached every endElement.
		this.declarations.clear();
		super.startDocument();
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes attributes)
			throws SAXException {
		if ((qName == null) || (qName.isEmpty())) {
			throw new SAXException("Missing lexical XML name");
		}

		AttributesImpl preserved = new AttributesImpl();
		List localPrefixes = null;
		int index = 0;
		while (index < attributes.getLength()) {
			String attributeQName = attributes.getQName(index);
			if ((attributeQName == null) || (attributeQName.isEmpty())) {
				throw new SAXException("Missing lexical XML attribute name");
			}

			if (("xmlns".equals(attributeQName)) || (attributeQName.startsWith("xmlns:"))) {
				if ("xmlns:".equals(attributeQName)) {
					throw new SAXException("Invalid namespace declaration");
				}
				// The prefix length is the name length minus the six characters of "xmlns:";
				// "xmlns:ab" gives 2, while bare "xmlns" gives -1 and passes.
				if (attributeQName.length() - 6 > 1024) {
					throw new SAXException("XML namespace limit exceeded",
							new DocumentReadLimitException(DocumentReadLimitException.Kind.XML_NAMESPACE_PREFIX,
									attributeQName.length() - 6, 1024L));
				}
				// Length 5 can only be bare "xmlns", which maps the empty prefix.
				String prefix = attributeQName.length() == 5 ? "" : attributeQName.substring(6);
				super.startPrefixMapping(prefix, attributes.getValue(index));
				if (localPrefixes == null) {
					localPrefixes = new ArrayList();
				}
				localPrefixes.add(prefix);
			} else {
				// Only ordinary attributes count toward the 256 limit, and the count reported is
				// the one that would exceed it.
				if (preserved.getLength() >= 256) {
					throw new SAXException("XML name/attribute limit exceeded",
							new DocumentReadLimitException(DocumentReadLimitException.Kind.XML_ATTRIBUTE_COUNT,
									preserved.getLength() + 1L, 256L));
				}

				preserved.addAttribute("", "", attributeQName, attributes.getType(index), attributes.getValue(index));
			}

			index++;
		}

		super.startElement("", "", qName, preserved);
		this.declarations.push(localPrefixes == null ? Collections.EMPTY_LIST : localPrefixes);
	}
}
