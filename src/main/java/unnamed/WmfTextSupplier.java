/*
 * Lazily produces one value from a WmfExtTextOut record, with the byte kind choosing which. Kinds
 * 0–2 return fields a, d and c directly, kind 3 decodes the record's text, and every other kind
 * returns field f.
 */
package unnamed;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

import org.apache.poi.hemf.record.emf.HemfText;
import org.apache.poi.hwmf.record.HwmfText;

public final class WmfTextSupplier implements Supplier {
    public final byte kind;
    public final HwmfText.WmfExtTextOut textOut;

    public WmfTextSupplier(HwmfText.WmfExtTextOut out, byte kind) {
        this.kind = kind;
        this.textOut = out;
    }

    @Override
    public final Object get() {
        byte kind = this.kind;
        HwmfText.WmfExtTextOut textOut = this.textOut;
        switch (kind) {
            case 0: return textOut.a;
            case 1: return textOut.d;
            case 2: return textOut.c;
            case 3:
                try {
                    // Wide EMF text records are decoded as UTF-16LE, and all others use the
                    // charset supplied by the record's g supplier.
                    return textOut.h(textOut instanceof HemfText.EmfExtTextOutW ?
                            StandardCharsets.UTF_16LE : (Charset) textOut.g.get());
                } catch (IOException ignored) {
                    // A decoding IOException yields an empty string instead of propagating.
                    return "";
                }
            default: return textOut.f;
        }
    }
}
