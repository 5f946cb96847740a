// A Word document read for editing: the DOM, its text, image and table elements, their positions, and the flow marks.
package unnamed;

import java.util.IdentityHashMap;
import java.util.List;

public final class WordEditContext {
    public Object document;
    public Object texts;
    public Object images;
    public Object tables;
    public Object order;
    public Object flow;
    public Object paragraphIndexes;
    public Object runIndexes;
    public Object tableIndexes;

    /** Each element's position in the list, by identity. */
    public static IdentityHashMap<Object, Integer> indexElements(List<?> elements) {
        IdentityHashMap<Object, Integer> indexes = new IdentityHashMap<>();
        for (int i = 0; i < elements.size(); i++) indexes.put(elements.get(i), i);
        return indexes;
    }
}
