/*
 * Condenses a VML geometry failure into the offending property, reason, observed value,
 * denominator and component index. For PARSE or RENDER failures, from fills these in from a
 * VmlGeometryException. addTo writes them into DiagnosticFields and suffix appends them to a
 * message, each with its own rule for unknown numbers. safeForLogging replaces such an error with
 * a RuntimeException carrying this suffix plus the limit suffix.
 */
package net.telrario.office.system;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import net.telrario.office.util.VmlGeometryException;

import unnamed.DiagnosticFields;

/** VML geometry fields for diagnostics. */
final class DocumentVmlGeometryDiagnostics {

    /**
     * NaN marks unknown doubles and -1 marks an unknown component.
     */
    static final DocumentVmlGeometryDiagnostics NONE =
            new DocumentVmlGeometryDiagnostics("unknown", "unknown",
                    Double.NaN, Double.NaN, -1);

    final String property;
    final String reason;
    final double observed;
    final double denominator;
    final int component;

    private DocumentVmlGeometryDiagnostics(String property, String reason,
            double observed, double denominator, int component) {
        this.property = property;
        this.reason = reason;
        this.observed = observed;
        this.denominator = denominator;
        this.component = component;
    }

    public static DocumentVmlGeometryDiagnostics from(Throwable error,
            boolean office2007Plus) {
        DocumentFailure category =
                DocumentFailure.classify(error, office2007Plus);
        // Other categories give NONE even when a VmlGeometryException is present.
        if (category != DocumentFailure.PARSE
                && category != DocumentFailure.RENDER) {
            return NONE;
        }
        VmlGeometryException geometryError = VmlGeometryException.find(error);
        if (geometryError == null) return NONE;
        // Null enums become "unknown"; any other constant becomes its lower-cased name.
        return new DocumentVmlGeometryDiagnostics(
                geometryError.getProperty() == null
                        ? "unknown"
                        : geometryError.getProperty().name()
                        .toLowerCase(Locale.ROOT),
                geometryError.getReason() == null
                        ? "unknown"
                        : geometryError.getReason().name()
                        .toLowerCase(Locale.ROOT),
                geometryError.getObserved(), geometryError.getDenominator(),
                geometryError.getComponent());
    }

    public static Throwable safeForLogging(Throwable error,
            boolean office2007Plus) {
        if (VmlGeometryException.find(error) == null) return error;
        // No cause is attached. If from's suffix is empty, the message is only the fixed text and
        // any limit fields.
        Throwable safe = new RuntimeException("Office VML geometry failed"
                + from(error, office2007Plus).suffix()
                + DocumentLimitDiagnostics.from(error).suffix());
        // Keeps at most the first 24 frames.
        safe.setStackTrace(Arrays.copyOf(error.getStackTrace(),
                Math.min(24, error.getStackTrace().length)));
        return safe;
    }

    public DiagnosticFields addTo(DiagnosticFields diagnostics) {
        diagnostics.putString("document_vml_geometry_property", property);
        HashMap values = diagnostics.values;
        diagnostics.putString("document_vml_geometry_reason", reason);
        diagnostics.putInt(component, "document_vml_geometry_component");
        // Non-finite values are stored as "-1.0", because the conditional's type is double and the
        // int -1 is widened before Double.toString.
        values.put("document_vml_geometry_observed",
                Double.toString(Double.isFinite(observed) ? observed : -1));
        values.put("document_vml_geometry_denominator",
                Double.toString(Double.isFinite(denominator) ? denominator : -1));
        return diagnostics;
    }

    /** Formats the geometry fields as a message suffix. */
    public String suffix() {
        if (this == NONE) return "";
        StringBuilder out = new StringBuilder()
                .append("; vml_geometry_property=").append(property)
                .append("; vml_geometry_reason=").append(reason);
        // suffix leaves unknown numbers out instead of printing sentinels: a negative component
        // and NaN or infinite values are skipped. Example: component -1, observed 2.5 and
        // denominator NaN produce only the property, the reason and "; vml_geometry_observed=2.5".
        if (component >= 0) out.append("; vml_geometry_component=").append(component);
        if (Double.isFinite(observed)) {
            out.append("; vml_geometry_observed=").append(observed);
        }
        if (Double.isFinite(denominator)) {
            out.append("; vml_geometry_denominator=").append(denominator);
        }
        return out.toString();
    }
}
