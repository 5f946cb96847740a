/*
 * Reads an OOXML package's [Content_Types].xml for the kind of its main part: 1-4 Word (docx, docm,
 * dotx, dotm), 5-8 Excel (xlsx, xlsm, xltx, xltm), 9-14 PowerPoint (pptx, pptm, potx, potm, ppsx,
 * ppsm); 0 when there is none or more than one.
 */
package unnamed;

import org.xml.sax.Attributes;

/**
 * documentKind holds the kind from the matching Override entries seen so far. conflict latches
 * once two different kinds appear, and from then on documentKind stays 0.
 */
public final class ContentTypesHandler extends ProbeXmlHandler {
    public static final String[] MAIN_TYPES = {
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml",
            "application/vnd.ms-word.document.macroEnabled.main+xml",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.template.main+xml",
            "application/vnd.ms-word.template.macroEnabledTemplate.main+xml",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml",
            "application/vnd.ms-excel.sheet.macroEnabled.main+xml",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.template.main+xml",
            "application/vnd.ms-excel.template.macroEnabled.main+xml",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation.main+xml",
            "application/vnd.ms-powerpoint.presentation.macroEnabled.main+xml",
            "application/vnd.openxmlformats-officedocument.presentationml.template.main+xml",
            "application/vnd.ms-powerpoint.template.macroEnabled.main+xml",
            "application/vnd.openxmlformats-officedocument.presentationml.slideshow.main+xml",
            "application/vnd.ms-powerpoint.slideshow.macroEnabled.main+xml",
    };
    public int documentKind;
    public boolean conflict;

    @Override
    public void startElement(String namespace, String localName, String qName, Attributes attributes) {
        String name = localName == null || localName.isEmpty() ? qName : localName;
        // Only Override entries name a single part; Default entries, which map extensions, are
        // skipped.
        if (!"Override".equals(name)) return;
        String type = attributes.getValue("ContentType");
        String part = attributes.getValue("PartName");
        if (type == null || part == null) return;
        for (int i = 0; i < MAIN_TYPES.length; i++) {
            // The type is trimmed but compared case-sensitively against each known main type.
            if (!MAIN_TYPES[i].equals(type.trim())) continue;
            // kind is the 1-based position in MAIN_TYPES: the spreadsheet sheet type at index 4
            // gives 5 (xlsx).
            int kind = i + 1;
            // The main part must sit where its application expects it.
            if (!part.trim().equals("/" + OfficeUtils.getMainPartPath(kind))) return;
            // For example, a Word main part (1) followed by a sheet main part (5) finds 1 != 5, so
            // it sets conflict and resets to 0; any later entry keeps 0. A repeat of the same kind
            // leaves the kind unchanged.
            if (conflict || (documentKind != 0 && documentKind != kind)) {
                conflict = true;
                documentKind = 0;
            } else {
                documentKind = kind;
            }
            // A type matches at most one entry, so the loop stops at the first hit, whether or not
            // the part path fit.
            return;
        }
    }
}
