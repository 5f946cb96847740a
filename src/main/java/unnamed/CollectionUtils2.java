/*
 * Static list and size helpers: newBuilder makes a WorkIdList constructed with 10 and compact
 * freezes it, while listOf, arrayListOf and immutableCopy turn empty input into the shared
 * EmptyImmutableList and small input into fixed-size or singleton lists. It also holds the
 * overflow throwers and the null-or-empty checks.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class CollectionUtils2 {

    /**
     * Marks the builder read-only after checkMutable and returns it, or returns the shared EMPTY
     * list when its size is 0.
     */
    public static WorkIdList compact(WorkIdList builder) {
        builder.checkMutable();
        builder.readOnly = true;
        WorkIdList workIdList;
        if (builder.size > 0) {
            workIdList = builder;
        } else {
            workIdList = WorkIdList.EMPTY;
        }
        return workIdList;
    }

    public static WorkIdList newBuilder() {
        return new WorkIdList(10);
    }

    /**
     * True when value lies in 0 to 2^bits, both ends included; for example, bits 3 allows 0
     * through 8.
     */
    public static boolean fitsInBits(int bits, long value) {
        if (0 <= value && value <= 1L << bits) {
            return true;
        } else {
            return false;
        }
    }

    public static List singleton(Object t) {
        List list = Collections.singletonList(t);
        list.getClass();
        return list;
    }

    public static List listOf(Object... elements) {
        if (elements.length > 0) {
            return Arrays.asList(elements);
        } else {
            return EmptyImmutableList.INSTANCE;
        }
    }

    public static ArrayList arrayListOf(Object... elements) {
        ArrayList arrayList;
        if (elements.length != 0) {
            arrayList = new ArrayList(new ArrayAsList(elements));
        } else {
            arrayList = new ArrayList();
        }
        return arrayList;
    }

    /**
     * A list of two or more elements is returned as is, not copied; sizes 0 and 1 map to the
     * shared empty list and to a singleton.
     */
    public static final List immutableCopy(List list) {
        int i = list.size();
        switch (i) {
            case 0:
                return EmptyImmutableList.INSTANCE;
            case 1:
                return singleton(list.get(0));
            default:
                return list;
        }
    }

    public static void throwCountOverflow() {
        throw new ArithmeticException("Count overflow has happened.");
    }

    public static void throwIndexOverflow() {
        throw new ArithmeticException("Index overflow has happened.");
    }


    /**
     * Treats null as empty, so callers need no separate null check.
     */
    public static boolean isEmpty(java.util.Collection collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmptyText(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
