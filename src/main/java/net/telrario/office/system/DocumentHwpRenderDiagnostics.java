/*
 * Builds a diagnostic suffix naming an HWP render failure's stage, error type and, when known,
 * value type, for failures classified as render failures.
 */
package net.telrario.office.system;

import java.util.Locale;

import net.telrario.office.util.HwpRenderException;

final class DocumentHwpRenderDiagnostics {
    private DocumentHwpRenderDiagnostics() {
    }

    public static String suffix(Throwable throwable) {
        HwpRenderException rendered = HwpRenderException.find(throwable);
        // Returns an empty suffix unless a render exception is found and the failure classifies as
        // RENDER.
        if (rendered == null || DocumentFailure.classify(throwable, false)
                != DocumentFailure.RENDER) return "";
        // Locale.ROOT keeps the lower-cased names the same under any default locale; an UNKNOWN
        // value type is left out.
        return "; hwp_render_stage=" + rendered.getStage().name().toLowerCase(Locale.ROOT)
                + "; hwp_render_error_type="
                + rendered.getErrorType().name().toLowerCase(Locale.ROOT)
                + (rendered.getValueType() == HwpRenderException.ValueType.UNKNOWN ? ""
                : "; hwp_render_value_type="
                + rendered.getValueType().name().toLowerCase(Locale.ROOT));
    }
}
