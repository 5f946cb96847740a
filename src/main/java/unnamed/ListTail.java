package unnamed;

import java.util.List;

/** Removes elements from the end of a list. */
public final class ListTail {
    private ListTail() {
    }

    /** Removes up to count elements from the end. */
    public static void remove(int count, List<?> list) {
        for (int i = 0; i < count && !list.isEmpty(); i++) list.remove(list.size() - 1);
    }
}
