// One entry of an e-book's table of contents: title, target resource and fragment, and its sub-entries.
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class NavItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public EpubResource resource;
    public String title;
    public String fragmentId;
    public List<NavItem> children = new ArrayList<>();

    public NavItem(String title, EpubResource resource, String fragmentId) {
        this.title = title;
        this.resource = resource;
        this.fragmentId = fragmentId;
    }

    /** The resource's href, with "#fragment" when the entry points inside it. */
    public String getCompleteHref() {
        String href = resource == null ? null : resource.href;
        if (fragmentId == null || fragmentId.trim().isEmpty()) return href;
        return (href == null ? "" : href) + "#" + fragmentId;
    }
}
