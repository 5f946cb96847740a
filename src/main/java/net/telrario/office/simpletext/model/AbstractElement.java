package net.telrario.office.simpletext.model;

/** A piece of the text model that spans a range of document offsets and carries attributes. */
public abstract class AbstractElement {
    protected long start;
    protected long end;
    protected final IAttributeSet attributes = new AttrManager.AttributeSet();

    public long getStartOffset() {
        return start;
    }

    public void setStartOffset(long start) {
        this.start = start;
    }

    public long getEndOffset() {
        return end;
    }

    public void setEndOffset(long end) {
        this.end = end;
    }

    public IAttributeSet getAttribute() {
        return attributes;
    }

    /** The plain text of this element. */
    public abstract String getText();
}
