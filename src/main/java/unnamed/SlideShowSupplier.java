/*
 * Supplier over a slide show, where the kind byte picks the result. Kind 0 returns an unmodifiable
 * view of a list held by the slide show's implementation, loading that list on first use. Any
 * other kind returns whatever b0() returns.
 */
package unnamed;

import java.io.IOException;
import java.util.Collections;
import java.util.function.Supplier;

import org.apache.poi.hslf.exceptions.CorruptPowerPointFileException;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hslf.usermodel.HSLFSlideShowImpl;

public final class SlideShowSupplier implements Supplier {

    public final byte kind;
    public final HSLFSlideShow slideShow;

    public SlideShowSupplier(HSLFSlideShow slideShow, byte kind) {
        this.kind = kind;
        this.slideShow = slideShow;
    }

    @Override
    public final Object get() {
        byte b = this.kind;
        HSLFSlideShow hSLFSlideShow = this.slideShow;
        switch (b) {
            case 0:
                HSLFSlideShowImpl e = hSLFSlideShow.f;
                // c0() runs only while the list is still null, so later calls reuse the loaded
                // list.
                if (e.i == null) {
                    try {
                        if (false) {
                            throw (IOException) null;
                        }
                        e.c0();
                    } catch (IOException e2) {
                        // A read failure surfaces as an unchecked CorruptPowerPointFileException
                        // that carries the original message.
                        throw new CorruptPowerPointFileException(e2.getMessage(), 0);
                    }
                }
                return Collections.unmodifiableList(e.i);
            default:
                return hSLFSlideShow.b0();
        }
    }
}
