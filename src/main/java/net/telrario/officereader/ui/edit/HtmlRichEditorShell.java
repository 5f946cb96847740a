/*
 * Returns one HTML page string: a head with a viewport and a style sheet built from the three
 * colour strings, and a body that holds the document HTML.
 */
package net.telrario.officereader.ui.edit;

import android.text.TextUtils;

/* Builds the rich HTML editor page: the document's HTML in an editable body, themed with the given colours. */
public final class HtmlRichEditorShell {
    private HtmlRichEditorShell() {
    }

    /**
     * contenteditable gets "true" or "false" from the boolean, and the description is HTML-encoded
     * into aria-label; a null body or description becomes empty.
     */
    public static String create(String bodyHtml, boolean readOnly, String description, String background, String text, String accent) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>html,body{margin:0;background:" + background + ";color:" + text + ";}"
                + "body{padding:16px;min-height:100vh;box-sizing:border-box;outline:none;word-wrap:break-word;}"
                + "a{color:" + accent + ";}img{max-width:100%;height:auto;}</style></head>"
                + "<body contenteditable=\"" + (!readOnly) + "\" role=\"textbox\" aria-multiline=\"true\" aria-label=\""
                + TextUtils.htmlEncode(description == null ? "" : description) + "\">"
                + (bodyHtml == null ? "" : bodyHtml) + "</body></html>";
    }
}
