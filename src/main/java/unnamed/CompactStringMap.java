/*
 * Maps String keys to sorted runs of values, all stored in one Object array that holds the key
 * entries first and then every value run, with an int array of run boundaries. The no-argument
 * constructor gives an empty map. Larger maps come from merging two maps in one pass that walks
 * both key lists in compareTo order and, for a key present in both, merges the two value runs by
 * VALUE_ORDER. Each key entry's value is an EntryRangeView pointing back at this map and the key's
 * index.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Map from string keys to sorted runs of values, packed into one array: the key entries come
 * first, followed by the values. offsets[0] is the number of keys and offsets[k + 1] is the end
 * of the values of key k.
 */
public final class CompactStringMap extends AbstractMap {

    public static final EntryComparator COMPANION = new EntryComparator((byte) 0);

    /**
     * The entry set is itself an EntryRangeView, built with index -1 rather than a key index.
     */
    public final EntryRangeView entrySetView = new EntryRangeView(this, -1);

    /**
     * Caches for hashCode and toString, null until first computed and never cleared, so they rely
     * on entries and offsets not changing after construction.
     */
    public Integer cachedHash = null;

    public String cachedString = null;

    public final Object[] entries;
    public final int[] offsets;

    /**
     * Builds an empty map: offsets {0} reports zero keys, so entryAt returns null for every index;
     * shouldCompact(0, 0) is false, so the zero-length array is kept.
     */
    public CompactStringMap() {
        List list = Collections.EMPTY_LIST;
        Iterator iterator = list.iterator();
        if (iterator.hasNext()) {
            throw IteratorErrors.unexpected(iterator);
        }
        int size = list.size();
        Object[] storage = new Object[size];
        Iterator iterator1 = list.iterator();
        if (iterator1.hasNext()) {
            throw IteratorErrors.unexpected(iterator1);
        }
        int[] initialOffsets = {0};
        entries = shouldCompact(size, 0) ? Arrays.copyOf(storage, 0) : storage;
        offsets = initialOffsets;
    }

    /**
     * Writes into arrays sized for the case of no shared keys, with key slots for a.size() +
     * b.size() entries and room for both maps' values. Example: a = {x: [p, r]} and b = {x: [q,
     * r], y: [s]}, with p < q < r under VALUE_ORDER, give x: [p, q, r] and y: [s], with the shared
     * r kept once.
     */
    public CompactStringMap(CompactStringMap a, CompactStringMap b) {
        int size = a.size();
        // Value runs are written just past the reserved key slots, and valuesIdx stays the next
        // write position.
        int valuesIdx = b.size() + size;
        int valuesLength = a.offsets[a.size()] + b.offsets[b.size()];
        int offsetsLength = valuesIdx + 1;
        Object[] entries = new Object[valuesLength];
        int[] offsets = new int[offsetsLength];
        offsets[0] = valuesIdx;
        Map.Entry aEntry = a.entryAt(0);
        Map.Entry bEntry = b.entryAt(0);
        int bIdx = 0;
        int aIdx = 0;
        int mapIdx = 0;

        merge: while (aEntry != null || bEntry != null) {
            int nextMapIdx = mapIdx + 1;
            if (aEntry != null) {
                if (bEntry != null) {
                    int cmp = ((String) aEntry.getKey()).compareTo((String) bEntry.getKey());
                    if (cmp == 0) {
                        // Same key in both maps: merge the two sorted value runs.
                        bIdx++;
                        aIdx++;
                        String key = (String) aEntry.getKey();
                        entries[mapIdx] = new AbstractMap.SimpleImmutableEntry<>(key, new EntryRangeView(this, mapIdx));
                        EntryRangeView a1 = (EntryRangeView) aEntry.getValue();
                        EntryRangeView b1 = (EntryRangeView) bEntry.getValue();
                        int ai = 0;
                        int bi = 0;
                        // ai and bi count the values taken from each run; once both runs are used
                        // up, the run's end is recorded and the outer loop moves to the next key.
                        while (true) {
                            int aEnd = a1.end();
                            CompactStringMap aMap = a1.map;
                            if (ai >= aEnd - a1.start() && bi >= b1.end() - b1.start()) {
                                offsets[nextMapIdx] = valuesIdx;
                                aEntry = a.entryAt(aIdx);
                                bEntry = b.entryAt(bIdx);
                                mapIdx = nextMapIdx;
                                continue merge;
                            }
                            int cmp1;
                            // An exhausted run forces the choice, with cmp1 = 1 taking from b and
                            // -1 taking from a; only when both runs still have values does
                            // VALUE_ORDER decide.
                            if (ai == a1.end() - a1.start()) {
                                cmp1 = 1;
                            } else if (bi == b1.end() - b1.start()) {
                                cmp1 = -1;
                            } else {
                                cmp1 = 0;
                            }
                            int current;
                            if (cmp1 == 0) {
                                EntryComparator comparator = CompactStringMaps.VALUE_ORDER;
                                Object aValue = aMap.entries[a1.start() + ai];
                                current = ai;
                                Object bValue = b1.map.entries[b1.start() + bi];
                                cmp1 = comparator.compare(aValue, bValue);
                            } else {
                                current = ai;
                            }
                            Object value;
                            if (cmp1 < 0) {
                                ai = current + 1;
                                value = aMap.entries[a1.start() + current];
                            } else {
                                int nextBi = bi + 1;
                                value = b1.map.entries[b1.start() + bi];
                                bi = nextBi;
                                // On equal values b's copy is written and a's is skipped, so a
                                // value present in both runs appears once.
                                if (cmp1 == 0) {
                                    ai = current + 1;
                                } else {
                                    ai = current;
                                }
                            }
                            entries[valuesIdx] = value;
                            valuesIdx++;
                        }
                    }
                    if (cmp >= 0) {
                        bIdx++;
                        valuesIdx = appendEntry(bEntry, mapIdx, valuesIdx, entries, offsets);
                        bEntry = b.entryAt(bIdx);
                    } else {
                        aIdx++;
                        valuesIdx = appendEntry(aEntry, mapIdx, valuesIdx, entries, offsets);
                        aEntry = a.entryAt(aIdx);
                    }
                } else {
                    aIdx++;
                    valuesIdx = appendEntry(aEntry, mapIdx, valuesIdx, entries, offsets);
                    aEntry = a.entryAt(aIdx);
                }
            } else {
                bIdx++;
                valuesIdx = appendEntry(bEntry, mapIdx, valuesIdx, entries, offsets);
                bEntry = b.entryAt(bIdx);
            }
            mapIdx = nextMapIdx;
        }

        // Fewer keys than reserved: move the values down to directly follow the keys.
        int oldValuesStart = offsets[0];
        // dh counts the key slots left unused because shared keys were written once; in the
        // example 3 slots were reserved and 2 used, so dh = 1 and every offset drops by 1.
        int dh = oldValuesStart - mapIdx;
        if (dh != 0) {
            for (int i = 0; i <= mapIdx; ++i) {
                offsets[i] -= dh;
            }
            int end = offsets[mapIdx];
            int dl = end - mapIdx;
            Object[] newEntries;
            // The values move left within the same array unless compaction pays off;
            // System.arraycopy handles the overlapping ranges.
            if (shouldCompact(valuesLength, end)) {
                newEntries = new Object[end];
                System.arraycopy(entries, 0, newEntries, 0, mapIdx);
            } else {
                newEntries = entries;
            }
            System.arraycopy(entries, oldValuesStart, newEntries, mapIdx, dl);
            entries = newEntries;
        }
        this.entries = entries;
        int usedOffsets = offsets[0] + 1;
        this.offsets = shouldCompact(offsetsLength, usedOffsets) ? Arrays.copyOf(offsets, usedOffsets) : offsets;
    }

    /**
     * True when l is over 16 and n is below 90 percent of l: with l = 20, n = 17 gives 180 > 170
     * and compacts, while n = 18 gives 180 > 180, which is false.
     */
    public static boolean shouldCompact(int l, int n) {
        return l > 16 && l * 9 > n * 10;
    }

    /**
     * Copies a source entry's whole value run to valuesIdx, writes a new key entry at mapIdx that
     * views this map, records the run end in offsets[mapIdx + 1] and returns it as the next write
     * position.
     */
    public final int appendEntry(Map.Entry entry, int mapIdx, int valuesIdx, Object[] entries, int[] offsets) {
        EntryRangeView v1 = (EntryRangeView) entry.getValue();
        int count = v1.end() - v1.start();
        System.arraycopy(v1.map.entries, v1.start(), entries, valuesIdx, count);
        String key = (String) entry.getKey();
        entries[mapIdx] = new AbstractMap.SimpleImmutableEntry<>(key, new EntryRangeView(this, mapIdx));
        int end = valuesIdx + count;
        offsets[mapIdx + 1] = end;
        return end;
    }

    /**
     * Returns null once i reaches the key count; the merge constructor treats that null as the end
     * of a map.
     */
    public final Map.Entry entryAt(int i) {
        if (i < offsets[0]) {
            return (Map.Entry) entries[i];
        }
        return null;
    }

    @Override
    public final Set entrySet() {
        return entrySetView;
    }

    @Override
    public final int hashCode() {
        Integer hash = this.cachedHash;
        if (hash == null) {
            hash = super.hashCode();
            this.cachedHash = hash;
        }
        return hash;
    }

    @Override
    public final String toString() {
        String string = this.cachedString;
        if (string == null) {
            string = super.toString();
            this.cachedString = string;
        }
        return string;
    }
}
