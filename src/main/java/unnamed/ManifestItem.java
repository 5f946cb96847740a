/* One item of an EPUB package manifest. */
package unnamed;

public final class ManifestItem {
    public final String id;
    public final String href;
    public final String mediaType;
    public final boolean coverImage;

    /**
     * Stores each value as given without checks, so id, href and mediaType may be null; coverImage
     * comes from the caller.
     */
    public ManifestItem(String id, String href, String mediaType, boolean coverImage) {
        this.id = id;
        this.href = href;
        this.mediaType = mediaType;
        this.coverImage = coverImage;
    }
}
