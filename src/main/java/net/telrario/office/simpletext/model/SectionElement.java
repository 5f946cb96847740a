/*
 * Holds paragraphs in order and joins their text with newlines.
 */
package net.telrario.office.simpletext.model;

import java.util.ArrayList;
import java.util.List;

/** Rich text made of paragraphs, such as a section or a styled cell's text. */
public class SectionElement extends AbstractElement {
    private final List<ParagraphElement> paragraphs = new ArrayList<>();

    public void appendParagraph(ParagraphElement paragraph) {
        paragraphs.add(paragraph);
        // The end offset grows to the furthest paragraph end seen and never shrinks. The start
        // offset is left unchanged.
        end = Math.max(end, paragraph.getEndOffset());
    }

    public List<ParagraphElement> getParagraphs() {
        return paragraphs;
    }

    public String getText() {
        StringBuilder sb = new StringBuilder();
        for (ParagraphElement p : paragraphs) {
            // A newline goes between paragraphs, with none at the end: paragraphs "a" and "b" give
            // "a\nb".
            if (sb.length() > 0) sb.append('\n');
            sb.append(p.getText());
        }
        return sb.toString();
    }
}
