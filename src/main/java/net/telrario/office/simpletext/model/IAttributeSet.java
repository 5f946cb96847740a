package net.telrario.office.simpletext.model;

/** The attributes of a run or paragraph, by attribute id. */
public interface IAttributeSet {
    void setAttribute(short id, int value);

    /** The value, or Integer.MIN_VALUE when the attribute is not set. */
    int getAttribute(short id);
}
