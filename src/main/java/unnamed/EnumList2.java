/*
 * A read-only list view that maps each int of the source list to an EnumType on every get, without
 * copying.
 */
package unnamed;

import java.util.AbstractList;

public final class EnumList2 extends AbstractList {
    public final ObjectList source;
    public final EnumConverter converter;

    public EnumList2(ObjectList source, EnumConverter converter) {
        this.source = source;
        this.converter = converter;
    }

    @Override
    public final Object get(int index) {
        // The source must be an IntArrayView and the converter an EnumVerifier, or the casts
        // throw.
        int type = ((IntArrayView) this.source).getInt(index);
        EnumVerifier verifier = (EnumVerifier) this.converter;
        verifier.getClass();
        EnumType enumValue = EnumType.fromValue(type);
        // Codes with no EnumType map to UNKNOWN, so get never returns null.
        return enumValue == null ? EnumType.UNKNOWN : enumValue;
    }

    @Override
    public final int size() {
        return this.source.size();
    }
}
