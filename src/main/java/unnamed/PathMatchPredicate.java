/*
 * Tests a DocItem by exact, case-sensitive equality between path and the item's data field.
 */
package unnamed;

import java.util.function.Predicate;

import net.telrario.officereader.model.DocItem;

// Matches documents at the given path.
public final class PathMatchPredicate implements Predicate<DocItem> {
    public final String path;
    public final byte kind;

    public PathMatchPredicate(String path, byte kind) {
        this.path = path;
        this.kind = kind;
    }

    @Override
    public boolean test(DocItem item) {
        // A null item or a null path gives false instead of throwing.
        return item != null && path != null && path.equals(item.data);
    }
}
