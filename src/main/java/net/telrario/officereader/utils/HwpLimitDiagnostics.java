/*
 * Turns a status JSON object reported for an HWP document into a DocumentReadLimitException. Only
 * a status whose code is "LIMIT", whose limitKind is a known string, and whose limitObserved and
 * limitMaximum are whole numbers passing a per-kind consistency rule gets the detailed (kind,
 * observed, maximum) form. Every other input, null included, falls back to the generic "HWP safety
 * limit exceeded" message, so malformed status never raises a different error. toWholeLong and
 * isValidLimitPair are the two filters applied to the numbers.
 */
package net.telrario.officereader.utils;

import net.telrario.office.util.DocumentReadLimitException;

import org.json.JSONObject;

public final class HwpLimitDiagnostics {
    /**
     * Accepts any Number by going through double. NaN, infinity, values below -1, values above the
     * upper bound and fractions give null; the bound keeps the cast within long range. Examples:
     * 5.0 gives 5, 5.5 gives null, -2 gives null, the string "5" gives null. -1 is the lowest
     * value kept because isValidLimitPair requires it for several kinds.
     */
    public static Long toWholeLong(Object value) {
        if (!(value instanceof Number)) {
            return null;
        }
        double number = ((Number) value).doubleValue();
        if (!Double.isFinite(number)
                || number < -1
                || number > 9_007_199_254_740_991d
                || number != Math.rint(number)) {
            return null;
        }
        return (long) number;
    }

    public static DocumentReadLimitException fromStatus(JSONObject status) {
        // opt returns null for a missing key, so a status without code also takes the generic
        // path.
        if (status == null || !"LIMIT".equals(status.opt("code"))) {
            return new DocumentReadLimitException("HWP safety limit exceeded");
        }
        Object kindValue = status.opt("limitKind");
        if (!(kindValue instanceof String)) {
            return new DocumentReadLimitException("HWP safety limit exceeded");
        }
        DocumentReadLimitException.Kind kind;
        // Maps each wire name one-to-one onto an enum constant; an unknown name returns the
        // generic exception instead of throwing.
        switch ((String) kindValue) {
            case "hwp_input_bytes":
                kind = DocumentReadLimitException.Kind.HWP_INPUT_BYTES;
                break;
            case "hwp_page_count":
                kind = DocumentReadLimitException.Kind.HWP_PAGE_COUNT;
                break;
            case "hwp_page_count_invalid":
                kind = DocumentReadLimitException.Kind.HWP_PAGE_COUNT_INVALID;
                break;
            case "hwp_page_geometry_invalid":
                kind = DocumentReadLimitException.Kind.HWP_PAGE_GEOMETRY_INVALID;
                break;
            case "hwp_input_length_header":
                kind = DocumentReadLimitException.Kind.HWP_INPUT_LENGTH_HEADER;
                break;
            case "hwp_input_length_mismatch":
                kind = DocumentReadLimitException.Kind.HWP_INPUT_LENGTH_MISMATCH;
                break;
            case "hwp_renderer_closed":
                kind = DocumentReadLimitException.Kind.HWP_RENDERER_CLOSED;
                break;
            case "hwp_export_pages":
                kind = DocumentReadLimitException.Kind.HWP_EXPORT_PAGES;
                break;
            case "hwp_page_dimension_ceil":
                kind = DocumentReadLimitException.Kind.HWP_PAGE_DIMENSION_CEIL;
                break;
            case "hwp_page_aspect_ratio_ceil":
                kind = DocumentReadLimitException.Kind.HWP_PAGE_ASPECT_RATIO_CEIL;
                break;
            case "hwp_page_svg_bytes":
                kind = DocumentReadLimitException.Kind.HWP_PAGE_SVG_BYTES;
                break;
            case "hwp_page_nodes":
                kind = DocumentReadLimitException.Kind.HWP_PAGE_NODES;
                break;
            case "hwp_page_svg_invalid":
                kind = DocumentReadLimitException.Kind.HWP_PAGE_SVG_INVALID;
                break;
            case "hwp_wasm_bytes":
                kind = DocumentReadLimitException.Kind.HWP_WASM_BYTES;
                break;
            case "hwp_resident_nodes":
                kind = DocumentReadLimitException.Kind.HWP_RESIDENT_NODES;
                break;
            case "hwp_resident_pages":
                kind = DocumentReadLimitException.Kind.HWP_RESIDENT_PAGES;
                break;
            case "hwp_resident_svg_bytes":
                kind = DocumentReadLimitException.Kind.HWP_RESIDENT_SVG_BYTES;
                break;
            case "hwp_export_nodes":
                kind = DocumentReadLimitException.Kind.HWP_EXPORT_NODES;
                break;
            case "hwp_export_svg_bytes":
                kind = DocumentReadLimitException.Kind.HWP_EXPORT_SVG_BYTES;
                break;
            default:
                return new DocumentReadLimitException("HWP safety limit exceeded");
        }
        Long observed = toWholeLong(status.opt("limitObserved"));
        Long maximum = toWholeLong(status.opt("limitMaximum"));
        // A pair that breaks its kind's rule is downgraded to the generic message rather than
        // reported with misleading numbers.
        if (observed == null
                || maximum == null
                || !isValidLimitPair(kind, observed, maximum)) {
            return new DocumentReadLimitException("HWP safety limit exceeded");
        }
        return new DocumentReadLimitException(kind, observed, maximum);
    }

    private static boolean isValidLimitPair(
            DocumentReadLimitException.Kind kind, long observed, long maximum) {
        switch (kind) {
            case HWP_INPUT_LENGTH_HEADER:
            case HWP_RENDERER_CLOSED:
            case HWP_PAGE_GEOMETRY_INVALID:
            case HWP_PAGE_SVG_INVALID:
                // Kinds with no measurement must carry -1 for both numbers; (-1, -1) passes, (0,
                // -1) fails.
                return observed == -1 && maximum == -1;
            case HWP_INPUT_LENGTH_MISMATCH:
                // A length mismatch needs a non-negative observed length and no maximum.
                return observed >= 0 && maximum == -1;
            case HWP_PAGE_COUNT_INVALID:
                // An invalid page count may report -1 or 0 pages, with no maximum.
                return (observed == -1 || observed == 0) && maximum == -1;
            case HWP_EXPORT_PAGES:
                // The maximum must lie in 1..2000 and be exceeded; (2500, 2000) passes, (1500,
                // 2000) fails.
                return maximum >= 1 && maximum <= 2000 && observed > maximum;
            // Every other kind has one fixed ceiling that maximum must equal exactly, and observed
            // must exceed it. Example: HWP_INPUT_BYTES needs maximum 104857600 (100 MiB), so
            // (104857601, 104857600) passes while (200, 100) fails.
            default:
                long expected;
                switch (kind) {
                    case HWP_INPUT_BYTES:
                        expected = 100L * 1024 * 1024;
                        break;
                    case HWP_WASM_BYTES:
                        expected = 256L * 1024 * 1024;
                        break;
                    case HWP_PAGE_COUNT:
                        expected = 2_000;
                        break;
                    case HWP_PAGE_DIMENSION_CEIL:
                        expected = 20_000;
                        break;
                    case HWP_PAGE_ASPECT_RATIO_CEIL:
                        expected = 20;
                        break;
                    case HWP_PAGE_SVG_BYTES:
                        expected = 8L * 1024 * 1024;
                        break;
                    case HWP_PAGE_NODES:
                        expected = 40_000;
                        break;
                    case HWP_RESIDENT_PAGES:
                        expected = 8;
                        break;
                    case HWP_RESIDENT_SVG_BYTES:
                        expected = 36L * 1024 * 1024;
                        break;
                    case HWP_RESIDENT_NODES:
                        expected = 60_000;
                        break;
                    case HWP_EXPORT_SVG_BYTES:
                        expected = 24L * 1024 * 1024;
                        break;
                    case HWP_EXPORT_NODES:
                        expected = 160_000;
                        break;
                    // A kind without a listed ceiling is never accepted.
                    default:
                        return false;
                }
                return maximum == expected && observed > maximum;
        }
    }
}
