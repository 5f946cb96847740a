/*
 * Exposes an XML schema extension type's indexed array setters as a BiConsumer that takes an
 * Integer index and a value. Mode 0 sets an attribute group reference; every other mode sets an
 * attribute.
 */
package unnamed;

import java.util.function.BiConsumer;

import org.apache.xmlbeans.impl.xb.xsdschema.Attribute;
import org.apache.xmlbeans.impl.xb.xsdschema.AttributeGroupRef;
import org.apache.xmlbeans.impl.xb.xsdschema.impl.ExtensionTypeImpl;

public final class ExtensionSetter implements BiConsumer {
    public final byte mode;
    public final ExtensionTypeImpl target;

    public ExtensionSetter(ExtensionTypeImpl target, byte mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void accept(Object index, Object value) {
        byte mode = this.mode;
        ExtensionTypeImpl target = this.target;
        // The value is cast to the type the chosen setter expects, so a value of the wrong type
        // fails with ClassCastException.
        int i = (Integer) index;
        // mode selects which array setter the index and value are forwarded to
        switch (mode) {
            case 0:
                target.setAttributeGroupArray(i, (AttributeGroupRef) value);
                break;
            default:
                target.setAttributeArray(i, (Attribute) value);
                break;
        }
    }
}
