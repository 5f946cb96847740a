/*
 * Maps an input class paired with a requested primitive class to a registered constructor, then
 * builds the primitive from the input. The constructor copies both maps from a
 * PrimitiveSetBuilder, so later changes to the builder's maps do not reach this registry.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.util.HashMap;

public final class PrimitiveRegistry {

    public final HashMap entries;
    public final HashMap otherEntries;

    public PrimitiveRegistry(PrimitiveSetBuilder primitiveSetBuilder) {
        this.entries = new HashMap(primitiveSetBuilder.entries);
        this.otherEntries = new HashMap(primitiveSetBuilder.otherEntries);
    }

    public final Object getPrimitive(PrimitiveInput input, Class primitive) {
        try {
            // Lookup uses the input's exact runtime class, so a subclass of a registered input
            // type finds no entry.
            PrimitiveKey wrapper = new PrimitiveKey(input.getClass(), primitive);
            var entries = this.entries;
            if (!entries.containsKey(wrapper)) {
                // A missing pair raises GeneralSecurityException naming the key. It is rethrown
                // unchecked, together with any failure from the factory.
                throw new GeneralSecurityException(CodeUtils.concatThree("No PrimitiveConstructor for ", String.valueOf(wrapper), " available, see https://developers.google.com/tink/faq/registration_errors"));
            }
            PrimitiveEntry value = (PrimitiveEntry) entries.get(wrapper);
            return value.factory.create(input);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
