/*
 * Captures the arguments of one slide render call so that Supplier.get can run it later. Kind 0
 * calls SlideDrawKit.renderSlide, and any other kind calls renderSlideArea; both receive the same
 * ten stored values in the same order. All fields are final, so every get repeats the same call
 * with the same arguments.
 */
package unnamed;

import java.util.function.Supplier;

import net.telrario.office.pg.control.PGEditor;
import net.telrario.office.pg.model.PGModel;
import net.telrario.office.pg.model.PGSlide;
import net.telrario.office.pg.view.SlideDrawKit;

public final class SlideDrawSupplier implements Supplier
{
    /**
     * 0 selects renderSlide; every other value selects renderSlideArea.
     */
    public final byte kind;
    public final SlideDrawKit kit;
    public final PGModel model;
    public final PGEditor editor;
    public final PGSlide slide;
    public final int offsetX;
    public final int offsetY;
    public final int zoomWidth;
    public final int zoomHeight;
    public final int viewWidth;
    public final int viewHeight;
    
    public SlideDrawSupplier(final SlideDrawKit kit, final PGModel model, final PGEditor editor, final PGSlide slide, final int offsetX, final int offsetY, final int zoomWidth, final int zoomHeight, final int viewWidth, final int viewHeight, final byte kind) {
        this.kind = kind;
        this.kit = kit;
        this.model = model;
        this.editor = editor;
        this.slide = slide;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.zoomWidth = zoomWidth;
        this.zoomHeight = zoomHeight;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }
    
    @Override
    public final Object get() {
        // Rendering happens on each get, not at construction.
        switch (this.kind) {
            default: {
                return SlideDrawKit.renderSlideArea(this.kit, this.model, this.editor, this.slide, this.offsetX, this.offsetY, this.zoomWidth, this.zoomHeight, this.viewWidth, this.viewHeight);
            }
            case 0: {
                return SlideDrawKit.renderSlide(this.kit, this.model, this.editor, this.slide, this.offsetX, this.offsetY, this.zoomWidth, this.zoomHeight, this.viewWidth, this.viewHeight);
            }
        }
    }
}
