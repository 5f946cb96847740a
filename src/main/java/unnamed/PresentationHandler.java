/*
 * A SAX handler for presentation.xml that records the relationship id of the first sldId element
 * that has one. It then ends the parse by throwing PreviewLimitReachedException with truncated
 * false, so the rest of the part is never read.
 */
package unnamed;

import java.util.function.BooleanSupplier;

import net.telrario.officereader.ui.tablet.OoxmlPartHandler;
import net.telrario.officereader.ui.tablet.TabletOfficePreviewReader;

import org.xml.sax.Attributes;

/** Reads ppt/presentation.xml up to the first slide id and keeps its relationship id. */
public final class PresentationHandler extends OoxmlPartHandler {
    public String slideRelId;

    public PresentationHandler(BooleanSupplier cancel) {
        super(cancel);
    }

    @Override
    protected void onStart(String namespace, String name, Attributes attributes) throws PreviewLimitReachedException {
        if ("sldId".equals(name)) {
            slideRelId = TabletOfficePreviewReader.getRelationshipId(attributes);
            // An sldId without a relationship id leaves slideRelId null, and the parse moves on to
            // the next sldId.
            if (slideRelId != null) {
                throw new PreviewLimitReachedException(false);
            }
        }
    }
}
