/*
 * Reads an OOXML package's root relationships (_rels/.rels) for the target of its main
 * (officeDocument) part, transitional or strict; null when there is none, when it is external, or
 * when two relationships disagree.
 */
package unnamed;

import org.xml.sax.Attributes;

public final class RelationshipsHandler extends ProbeXmlHandler {
    public static final String TRANSITIONAL_TYPE =
            "http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument";
    public static final String STRICT_TYPE =
            "http://purl.oclc.org/ooxml/officeDocument/relationships/officeDocument";

    public String officeDocumentTarget;
    public boolean conflict;

    @Override
    public void startElement(String namespace, String localName, String qName, Attributes attributes) {
        String name = localName == null || localName.isEmpty() ? qName : localName;
        if (!"Relationship".equals(name)) return;
        String type = attributes.getValue("Type");
        String target = attributes.getValue("Target");
        if (type == null || target == null) return;
        type = type.trim();
        if (!TRANSITIONAL_TYPE.equals(type) && !STRICT_TYPE.equals(type)) return;
        if ("External".equalsIgnoreCase(trimmed(attributes.getValue("TargetMode")))) return;
        target = target.trim();
        if (conflict || (officeDocumentTarget != null && !officeDocumentTarget.equals(target))) {
            conflict = true;
            officeDocumentTarget = null;
        } else {
            officeDocumentTarget = target;
        }
    }

    private static String trimmed(String value) {
        return value == null ? null : value.trim();
    }
}
