/* A PDF link found under a tap. */
package unnamed;

public final class LinkHit {
    public final Object link;

    public LinkHit(Object link) {
        this.link = link;
    }
}
