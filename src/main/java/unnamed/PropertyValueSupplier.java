/*
 * Supplies one value from an EscherSimpleProperty, chosen by kind. Kind 0 returns what T() gives,
 * and any other kind returns field d.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.ddf.EscherSimpleProperty;

public final class PropertyValueSupplier implements Supplier {
    public final byte kind;
    public final EscherSimpleProperty property;

    public PropertyValueSupplier(EscherSimpleProperty escherSimpleProperty, byte b2) {
        this.kind = b2;
        this.property = escherSimpleProperty;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                return this.property.T();
            default:
                return this.property.d;
        }
    }
}
