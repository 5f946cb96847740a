package unnamed;

import net.telrario.officereader.ui.edit.RtfEmbeddedImage;
import net.telrario.officereader.ui.edit.RtfImagePreviewRenderer;
import net.telrario.officereader.ui.edit.RtfViewerObjectPreviews;

/** The preview renderer the RTF viewer hands to RtfViewerObjectPreviews (kind 14): PNG bytes from RtfImagePreviewRenderer. */
public final class PreviewOptions implements RtfViewerObjectPreviews.Renderer {
    public final byte kind;

    public PreviewOptions(byte kind) {
        this.kind = kind;
    }

    @Override
    public byte[] render(RtfEmbeddedImage image) {
        return RtfImagePreviewRenderer.render(image);
    }
}
