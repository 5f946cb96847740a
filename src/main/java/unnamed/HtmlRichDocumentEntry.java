/*
 * Immutable holder of a name, a type and content, with the string content converted to bytes by
 * HtmlRichDocument.toBytes at construction.
 */
package unnamed;

import net.telrario.officereader.ui.edit.HtmlRichDocument;

public final class HtmlRichDocumentEntry {

    public final String name;
    public final String type;
    public final byte[] data;

    public HtmlRichDocumentEntry(final String name, final String type, final String s) {
        this.name = name;
        this.type = type;
        this.data = HtmlRichDocument.toBytes(s);
    }
}
