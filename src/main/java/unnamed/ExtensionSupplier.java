/*
 * Returns one particle of an XML Schema extension type on demand, with a byte chosen at
 * construction selecting which getter get calls.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.xmlbeans.impl.xb.xsdschema.ExtensionType;

public final class ExtensionSupplier implements Supplier
{
    public final byte index;
    public final ExtensionType extension;

    public ExtensionSupplier(ExtensionType extensionType, byte index) {
        this.index = index;
        this.extension = extensionType;
    }

    @Override
    public final Object get() {
        return switch (this.index) {
            case 0 -> this.extension.getAll();
            case 1 -> this.extension.getSequence();
            case 2 -> this.extension.getChoice();
            // Every index other than 0, 1 or 2 falls through to the group.
            default -> this.extension.getGroup();
        };
    }
}
