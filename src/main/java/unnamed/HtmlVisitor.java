package unnamed;

// Visits the nodes of an HtmlDocument depth first: head on the way in, tail on the way out.
public interface HtmlVisitor {
    void head(HtmlNode node, int depth);

    default void tail(HtmlNode node, int depth) {
    }
}
