/*
 * LabeledException that passes its message and byte tag straight to the superclass.
 */
package unnamed;

public final class TaggedException extends LabeledException {
    public TaggedException(String message, byte tag) {
        super(message, tag);
    }
}
