package unnamed;

/** Follows the links tapped in a PDF. */
public interface LinkHandler {
    void handleLinkEvent(LinkTapEvent event);
}
