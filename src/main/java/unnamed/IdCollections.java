/*
 * Copies an int array of menu item ids into a new boxed list, keeping their order and any
 * duplicates.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

// Menu item id lists.
public final class IdCollections {

    public static List<Integer> asList(int[] ids) {
        List<Integer> list = new ArrayList<>(ids.length);
        for (int id : ids) list.add(id);
        return list;
    }
}
