package unnamed;

// The tag name of an HtmlElement, as written and lower-cased.
public final class HtmlTag {
    public final String qualifiedName;
    public final String localName;

    public HtmlTag(String qualifiedName, String localName) {
        this.qualifiedName = qualifiedName;
        this.localName = localName;
    }
}
