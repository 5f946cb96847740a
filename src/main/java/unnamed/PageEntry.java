// One image entry of a comic archive: its item index in the archive and its path.
package unnamed;

public final class PageEntry {
    public final int index;
    public final String path;

    public PageEntry(int index, String path) {
        this.index = index;
        this.path = path;
    }
}
