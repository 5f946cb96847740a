package androidx.work.impl.model;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;

/**
 * Extension functions for the {@link DependencyDao} class.
 */
public final class DependencyDaoKt {

    /**
     * Gets all work ids that depend, directly or transitively, on the given work by following
     * `DependencyDao.getDependentWorkIds`.
     *
     * @param dependencyDao The {@link DependencyDao} to query dependencies.
     * @param id The ID of the current {@link androidx.work.WorkRequest}.
     * @return List of work IDs.
     */
    public static final List<String> getAllDependentWork(DependencyDao dependencyDao, String id) {
        // An id reachable along several paths is kept once, in the order it was first visited.
        Set<String> allDependentWorkIds = new LinkedHashSet<>();

        List<String> queue = new ArrayList<>(dependencyDao.getDependentWorkIds(id));
        while (!queue.isEmpty()) {
            // Taking from the end makes the walk depth-first.
            String nextId = CollectionsKt.removeLast(queue);
            allDependentWorkIds.add(nextId);

            // Already-visited ids are not filtered here, so shared descendants are queried again.
            queue.addAll(dependencyDao.getDependentWorkIds(nextId));
        }
        return CollectionsKt.toList(allDependentWorkIds);
    }
}
