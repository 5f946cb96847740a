/* An entry of a book's item collection (such as its spine): the resource it refers to. */
package unnamed;

public class CollectionEntry {
    public EpubResource resource;

    public CollectionEntry(EpubResource resource) {
        this.resource = resource;
    }
}
