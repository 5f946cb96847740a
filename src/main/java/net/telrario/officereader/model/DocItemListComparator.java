/*
 * Decides whether two lists of DocItem hold the same documents, counting duplicates but ignoring
 * order. Each item is reduced to a DocItemKey of path, file name, display name, modification time
 * and size. The first list's keys are counted in a HashMap, and the second list's keys use up
 * those counts.
 */
package net.telrario.officereader.model;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import unnamed.ErrorFactory;

public final class DocItemListComparator {

    private DocItemListComparator() {
    }

    // Compares both lists as multisets of document keys, ignoring order.
    public static boolean haveSameDocuments(List<DocItem> first, List<DocItem> second) {
        if (first == second) return true;
        if (first == null || second == null || first.size() != second.size()) return false;
        if (first.isEmpty()) return true;

        int size = first.size();
        // Presizes the map so the first list's keys fit under the 0.75 load factor without
        // rehashing. For example, 10 items give 10/0.75 = 13 after the int cast, plus 1 = 14, and
        // the 1073741824 cap keeps the value in int range.
        HashMap<DocItemKey, Integer> counts = new HashMap<>(size < 3 ? 4 : Math.min(1073741824, (int) (size / 0.75F) + 1));
        for (DocItem docItem : first) {
            DocItemKey key = new DocItemKey(docItem);
            Integer count = counts.get(key);
            counts.put(key, count == null ? 1 : count.intValue() + 1);
        }
        for (DocItem docItem : second) {
            DocItemKey key = new DocItemKey(docItem);
            Integer count = counts.get(key);
            // A key that is missing or already used up means the second list has an item the first
            // lacks; for example, [A,A,B] against [A,B,B] fails on the second B.
            if (count == null) return false;
            if (count.intValue() == 1) {
                counts.remove(key);
                continue;
            }
            counts.put(key, count.intValue() - 1);
        }
        // Since the sizes are equal, an empty map here means every count was matched exactly.
        return counts.isEmpty();
    }

    /**
     * Value key for the comparison. id, title and mimeType are left out, so items that differ only
     * in those count as the same document; the hash combines the same five fields that equals
     * compares.
     */
    public static final class DocItemKey {
        private final String dataPath;
        private final String fileName;
        private final String displayName;
        private final long dateModified;
        private final long size;

        public DocItemKey(DocItem docItem) {
            // A null DocItem becomes an all-null, zero key, so null entries in the two lists match
            // each other.
            if (docItem == null) {
                this.dataPath = null;
                this.fileName = null;
                this.displayName = null;
                this.dateModified = 0;
                this.size = 0;
                return;
            }
            this.dataPath = docItem.data;
            this.fileName = docItem.fileName;
            this.displayName = docItem.getDisplayName();
            this.dateModified = docItem.getDateModified();
            this.size = docItem.getSize();
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof DocItemKey)) return false;

            DocItemKey otherDocItem = (DocItemKey) other;
            return this.dateModified == otherDocItem.dateModified && this.size == otherDocItem.size && Objects.equals(this.dataPath, otherDocItem.dataPath) && Objects.equals(this.fileName, otherDocItem.fileName) && Objects.equals(this.displayName, otherDocItem.displayName);
        }

        @Override
        public int hashCode() {
            int result = Objects.hashCode(this.dataPath);
            return ErrorFactory.hashStep((Objects.hashCode(this.displayName) + ((Objects.hashCode(this.fileName) + (result * 31)) * 31)) * 31, 31, this.dateModified) + Long.hashCode(this.size);
        }
    }
}
