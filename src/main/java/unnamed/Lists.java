/* List helpers. */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;

public abstract class Lists {
    /** A new list with the elements in iteration order. */
    public static ArrayList toList(Iterable values) {
        if (values instanceof Collection) {
            return new ArrayList((Collection) values);
        }
        ArrayList list = new ArrayList();
        for (Object value : values) {
            list.add(value);
        }
        return list;
    }
}
