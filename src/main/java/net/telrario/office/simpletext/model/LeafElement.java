package net.telrario.office.simpletext.model;

/** A run of text with one set of character attributes. */
public class LeafElement extends AbstractElement {
    private final String text;

    public LeafElement(String text) {
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }
}
