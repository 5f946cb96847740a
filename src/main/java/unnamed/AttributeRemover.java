/*
 * Consumer that takes an Integer index and, on the wrapped schema extension type, deletes the
 * attribute group at that index when mode is 0, or the attribute at that index for any other mode.
 */
package unnamed;

import java.util.function.Consumer;

import org.apache.xmlbeans.impl.xb.xsdschema.impl.ExtensionTypeImpl;

public final class AttributeRemover implements Consumer {
    public final byte mode;
    public final ExtensionTypeImpl target;

    public AttributeRemover(ExtensionTypeImpl type, byte mode) {
        this.mode = mode;
        this.target = type;
    }

    @Override
    public final void accept(Object obj) {
        // Unboxing throws NullPointerException on null and ClassCastException on a non-Integer
        // argument.
        int index = (Integer) obj;
        switch (this.mode) {
            case 0: {
                this.target.removeAttributeGroup(index);
                break;
            }
            default:
                this.target.removeAttribute(index);
        }
    }
}
