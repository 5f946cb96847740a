// The app's e-book model: metadata, resources by href, spine, table of contents and cover.
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.SpineReference;
import nl.siegmann.epublib.domain.TOCReference;

public final class Book2 implements Serializable {
    private static final long serialVersionUID = 1L;
    public final Metadata metadata = new Metadata();
    public final Resources resources = new Resources();
    public final ItemCollection spine = new ItemCollection();
    public final TableOfContents tableOfContents = new TableOfContents();
    /**
     * Refers to the same EpubResource object held in resources, or is null when the package has no
     * cover image.
     */
    public EpubResource coverImage;

    /** The spine's resources in reading order, each once. */
    public ArrayList<EpubResource> getContents() {
        // contains compares with equals over the whole list, so a resource listed twice in the
        // spine appears once, at its first position; null items are skipped.
        ArrayList<EpubResource> contents = new ArrayList<>();
        for (int i = 0; i < spine.items.size(); i++) {
            EpubResource resource = spine.getItemAt(i);
            if (resource != null && !contents.contains(resource)) contents.add(resource);
        }
        return contents;
    }

    public String getTitle() {
        // Metadata order decides: the first title with non-whitespace text wins, and null comes
        // back when there is none.
        for (String title : metadata.titles) {
            if (title != null && !title.trim().isEmpty()) return title;
        }
        return null;
    }

    /**
     * Builds the model from a parsed package. With a folder, each resource reads the file extracted
     * there under its href; otherwise it keeps the parsed bytes.
     */
    public static Book2 from(Book source, File folder) throws IOException {
        Book2 book = new Book2();
        book.metadata.titles.addAll(source.getMetadata().getTitles());
        for (Map.Entry<QName, String> property : source.getMetadata().getOtherProperties().entrySet()) {
            // Only the QName's local part is kept, so properties that share a local name in
            // different namespaces cannot be told apart.
            book.metadata.properties.add(property.getKey().getLocalPart() + " " + property.getValue());
        }
        // Maps each parsed resource to its copy, so the spine, the table of contents and the cover
        // all point at the same copies instead of making new ones.
        HashMap<Resource, EpubResource> byResource = new HashMap<>();
        for (Resource resource : source.getResources().getAll()) {
            EpubResource copy = folder != null
                    ? new FileEpubResource(resource.getId(), new File(folder, resource.getHref()),
                            resource.getHref(), resource.getMediaType(), resource.getInputEncoding())
                    : new EpubResource(resource.getId(), resource.getData(), resource.getHref(),
                            resource.getMediaType(), resource.getInputEncoding());
            copy.title = resource.getTitle();
            byResource.put(resource, copy);
            // Keyed by href; a later resource with the same href replaces the earlier value but
            // keeps the first one's place in the LinkedHashMap's order.
            book.resources.resourceMap.put(resource.getHref(), copy);
        }
        for (SpineReference reference : source.getSpine().getSpineReferences()) {
            // A spine reference whose resource is not among the package's resources gets a null
            // resource here.
            book.spine.items.add(new CollectionEntry(byResource.get(reference.getResource())));
        }
        addReferences(source.getTableOfContents().getTocReferences(), book.tableOfContents.references, byResource);
        book.coverImage = source.getCoverImage() != null ? byResource.get(source.getCoverImage()) : null;
        return book;
    }

    private static void addReferences(List<TOCReference> references, List<NavItem> target,
                                      HashMap<Resource, EpubResource> byResource) {
        for (TOCReference reference : references) {
            // The fragment id is kept so an entry can point inside a resource; the resource is
            // null when it is missing from byResource.
            NavItem item = new NavItem(reference.getTitle(), byResource.get(reference.getResource()),
                    reference.getFragmentId());
            // Children are filled before the item is added to its parent, depth first, recursing
            // once per nesting level.
            addReferences(reference.getChildren(), item.children, byResource);
            target.add(item);
        }
    }

    public static final class Metadata implements Serializable {
        private static final long serialVersionUID = 1L;
        public final ArrayList<String> titles = new ArrayList<>();
        /** Other package properties as "name value", e.g. "fixed-layout true". */
        public final ArrayList<String> properties = new ArrayList<>();
    }

    public static final class Resources implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Href to resource, in the order the parsed package listed its resources.
         */
        public final LinkedHashMap<String, EpubResource> resourceMap = new LinkedHashMap<>();
    }
}
