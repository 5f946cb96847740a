/*
 * Tests objects against a set of removed paths: only a StarItem whose fileFullPath is in paths
 * matches, so null and objects of any other type never match.
 */
package unnamed;

import java.util.Set;
import java.util.function.Predicate;

import net.telrario.officereader.model.StarItem;

// Matches starred entries whose path is among the removed ones.
public final class ItemRemovePredicate implements Predicate<Object> {
    public final Set<String> paths;
    public final byte kind;

    public ItemRemovePredicate(Set<String> paths, byte kind) {
        this.paths = paths;
        this.kind = kind;
    }

    @Override
    public boolean test(Object item) {
        return item instanceof StarItem && paths.contains(((StarItem) item).fileFullPath);
    }
}
