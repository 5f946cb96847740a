// The display size of a drawing (kind 27: a Word inline or anchored drawing) in pixels, from its extent in EMU
// (9525 EMU to a pixel); null when the drawing states none.
package unnamed;

import java.util.function.Supplier;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class ImageSizeProvider implements Supplier<ImageSize> {
    public final byte kind;
    public final Element drawing;

    public ImageSizeProvider(byte kind, Element drawing) {
        this.kind = kind;
        this.drawing = drawing;
    }

    @Override
    public ImageSize get() {
        NodeList extents = drawing.getElementsByTagNameNS("*", "extent");
        for (int i = 0; i < extents.getLength(); i++) {
            Element extent = (Element) extents.item(i);
            try {
                long cx = Long.parseLong(extent.getAttribute("cx"));
                long cy = Long.parseLong(extent.getAttribute("cy"));
                if (cx > 0 && cy > 0 && cx / 9525 <= 32767 && cy / 9525 <= 32767) {
                    return new ImageSize((int) Math.max(1, Math.round(cx / 9525d)), (int) Math.max(1, Math.round(cy / 9525d)));
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }
}
