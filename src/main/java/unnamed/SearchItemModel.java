/*
 * Copies a DocItem's row fields into a snapshot that can be compared across submitted lists.
 * sameItem matches two rows by id and path. equals also compares size, date, file name, title and
 * display name. hashCode hashes only id and path, which equals always compares, so it stays
 * consistent with equals.
 */
package unnamed;

import java.util.Objects;

import net.telrario.officereader.model.DocItem;

// What a document row shows, copied when the list is submitted, so a later diff can tell which rows changed.
public final class SearchItemModel {
    public final long id;
    public final String path;
    public final String fileName;
    public final String title;
    public final String displayName;
    public final long size;
    public final long dateModified;

    public SearchItemModel(DocItem item) {
        id = item.id;
        path = item.data;
        fileName = item.fileName;
        title = item.title;
        // The display name, size and date are captured through getters at construction. Later
        // changes to the DocItem do not alter this snapshot.
        displayName = item.getDisplayName();
        size = item.getSize();
        dateModified = item.getDateModified();
    }

    public boolean sameItem(SearchItemModel other) {
        // Two models with id 7 but different paths count as different items, not as one changed
        // item.
        return id == other.id && Objects.equals(path, other.path);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SearchItemModel)) {
            return false;
        }
        SearchItemModel m = (SearchItemModel) o;
        return sameItem(m) && size == m.size && dateModified == m.dateModified && Objects.equals(fileName, m.fileName)
                && Objects.equals(title, m.title) && Objects.equals(displayName, m.displayName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, path);
    }
}
