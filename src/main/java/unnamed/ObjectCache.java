/*
 * Pairs one shared static TypeMapping, built over Object.class with a single entry, with a
 * ReferencePool for each instance and an AtomicReference that starts out holding null.
 */
package unnamed;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public final class ObjectCache {
    public static final TypeMapping EMPTY = new TypeMapping(Object.class, Object.class, Object.class, Collections.singletonList(new MappingEntry(Object.class, Object.class, Object.class, Collections.emptyList(), new EncodingStrategy((byte) 4), null)), null);
    public final ReferencePool lock = new ReferencePool(0);
    public final AtomicReference holder = new AtomicReference();
}
