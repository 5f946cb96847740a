/*
 * Tests an entry by exact string match of its fileFullPath against the set. Objects that are not
 * RecentItem never match.
 */
package unnamed;

import java.util.Set;
import java.util.function.Predicate;

import net.telrario.officereader.model.RecentItem;

// Matches recent entries whose path is among the removed ones.
public final class RecentPathPredicate implements Predicate<Object> {
    public final Set<String> paths;
    public final byte kind;

    public RecentPathPredicate(Set<String> paths, byte kind) {
        this.paths = paths;
        this.kind = kind;
    }

    @Override
    public boolean test(Object item) {
        return item instanceof RecentItem && paths.contains(((RecentItem) item).fileFullPath);
    }
}
