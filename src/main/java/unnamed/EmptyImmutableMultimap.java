/*
 * An immutable multimap whose EMPTY instance is built on an empty map with size 0. readResolve
 * swaps any deserialized copy for EMPTY, and both map views return the same backing map.
 */
package unnamed;

import java.util.Map;

public final class EmptyImmutableMultimap extends FrozenMultimap {
    private static final long serialVersionUID = 0L;
    public static final EmptyImmutableMultimap EMPTY = new EmptyImmutableMultimap(RegularFrozenMap.EMPTY, 0);

    public EmptyImmutableMultimap(RegularFrozenMap map, int size) {
        super(map, size);
    }

    private Object readResolve() {
        return EMPTY;
    }

    @Override
    public final Map asMap() {
        return map;
    }

    @Override
    public final FrozenMap asFrozenMap() {
        return map;
    }

}
