/*
 * Static helpers that copy an Iterable into a fresh ArrayList or an insertion-ordered
 * LinkedHashSet, join two sequences, pick the first or an indexed element, remove by predicate and
 * join items into text. toList is the one copying loop, and copyToList and snapshot both call it,
 * so all three give the same kind of list. No method keeps state between calls, and each one walks
 * its input once in iteration order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.Predicate;

/** Copies and small queries over collections, so callers can iterate while the source changes. */
public final class CollectionUtils {
    /**
     * No instances; every member is static.
     */
    private CollectionUtils() {
    }

    /**
     * The returned list is filled by iteration, so later changes to items do not show in it.
     */
    public static <T> List<T> toList(Iterable<? extends T> items) {
        ArrayList<T> list = new ArrayList<>();
        for (T item : items) {
            list.add(item);
        }
        return list;
    }

    /**
     * Same result as toList and snapshot, an ArrayList in iteration order.
     */
    public static <T> List<T> copyToList(Iterable<? extends T> items) {
        return toList(items);
    }

    public static <T> List<T> snapshot(Iterable<? extends T> items) {
        return toList(items);
    }

    /**
     * Duplicates by equals keep their first position: iterating b, a, b gives the set b, a.
     */
    public static <T> Set<T> toSet(Iterable<? extends T> items) {
        LinkedHashSet<T> set = new LinkedHashSet<>();
        for (T item : items) {
            set.add(item);
        }
        return set;
    }

    public static <T> Set<T> newSet() {
        return new LinkedHashSet<>();
    }

    /**
     * Neither argument is changed: the items of first come before the items of second in a new
     * list.
     */
    public static <T> ArrayList<T> plus(Collection<? extends T> first, Iterable<? extends T> second) {
        ArrayList<T> list = new ArrayList<>(first);
        for (T item : second) {
            list.add(item);
        }
        return list;
    }

    /**
     * Null comes back both for an index outside 0..size-1 and for a null element stored at a valid
     * index.
     */
    public static <T> T getOrNull(int index, List<? extends T> list) {
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    public static <T> T firstOrNull(Iterable<? extends T> items) {
        Iterator<? extends T> it = items.iterator();
        return it.hasNext() ? it.next() : null;
    }

    public static <T> T first(Iterable<? extends T> items) {
        Iterator<? extends T> it = items.iterator();
        if (!it.hasNext()) {
            throw new NoSuchElementException("Collection is empty.");
        }
        return it.next();
    }

    /**
     * Removal goes through the iterator, so items must support Iterator.remove; true means at
     * least one item passed the filter.
     */
    public static <T> boolean removeAll(Iterable<? extends T> items, Predicate<? super T> filter) {
        boolean removed = false;
        for (Iterator<? extends T> it = items.iterator(); it.hasNext(); ) {
            if (filter.test(it.next())) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    /** The items' texts joined by the separator, between prefix and postfix (null counts as empty). */
    public static String joinToString(Iterable<?> items, CharSequence separator, CharSequence prefix,
                                      CharSequence postfix, int limit, CharSequence truncated, int mask) {
        StringBuilder sb = new StringBuilder(prefix == null ? "" : prefix);
        boolean first = true;
        int count = 0;
        for (Object item : items) {
            if (!first) {
                sb.append(separator);
            }
            // A limit of 0 or less means no cap. With items a, b, c, separator ", ", limit 2 and
            // truncated "...", the third pass appends the separator and then the marker, giving
            // "a, b, ...".
            if (limit > 0 && count == limit) {
                sb.append(truncated == null ? "" : truncated);
                break;
            }
            sb.append(item);
            first = false;
            count++;
        }
        return sb.append(postfix == null ? "" : postfix).toString();
    }
}
