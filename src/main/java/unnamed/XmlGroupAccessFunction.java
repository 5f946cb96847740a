/*
 * Turns a GroupImpl into a Function from an index to a child element. Depending on the tag, it
 * either reads the element at that index from one of the group's arrays or inserts a new element
 * there and returns it. The tag is fixed at construction, so one instance always performs the same
 * kind of access. Tags 0 to 10 select specific operations, and any other value inserts a new
 * sequence.
 */
package unnamed;

import java.util.function.Function;

import org.apache.xmlbeans.impl.xb.xsdschema.impl.GroupImpl;

/**
 * Maps an index to one of GroupImpl's array getters or inserters, chosen by tag.
 */
public final class XmlGroupAccessFunction implements Function {
    public final byte tag;
    public final GroupImpl parent;

    public XmlGroupAccessFunction(final GroupImpl parent, final byte tag) {
        this.tag = tag;
        this.parent = parent;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object apply(final Object value) {
        final Object all;

        // The argument must be an Integer; any other type throws ClassCastException, and null
        // throws NullPointerException on unboxing.
        final int i = (Integer) value;
        switch (this.tag) {
            case 0: {
                all = this.parent.getGroupArray(i);
                break;
            }
            case 1: {
                all = this.parent.getAllArray(i);
                break;
            }
            case 2: {
                all = this.parent.insertNewAll(i);
                break;
            }
            case 3: {
                all = this.parent.getChoiceArray(i);
                break;
            }
            case 4: {
                all = this.parent.insertNewChoice(i);
                break;
            }
            case 5: {
                all = this.parent.getElementArray(i);
                break;
            }
            case 6: {
                all = this.parent.insertNewElement(i);
                break;
            }
            case 7: {
                all = this.parent.getAnyArray(i);
                break;
            }
            case 8: {
                all = this.parent.insertNewAny(i);
                break;
            }
            case 9: {
                all = this.parent.insertNewGroup(i);
                break;
            }
            case 10:
                all = this.parent.getSequenceArray(i);
                break;
            default:
                all = this.parent.insertNewSequence(i);
        }
        return all;
    }
}
