/*
 * Turns a JSON render status into an HwpRenderException that names the stage, error kind and value
 * kind of a failed render. The single static method reads three optional string fields,
 * renderStage, renderErrorType and renderValueType, and maps each on its own to an enum constant.
 * Any field that cannot be matched becomes that enum's UNKNOWN, so a partial status still gives a
 * usable exception. The exception is returned, not thrown, so the caller chooses whether to throw
 * it.
 */
package net.telrario.officereader.utils;

import net.telrario.office.util.HwpRenderException;

import org.json.JSONObject;

public final class HwpRenderDiagnostics {
    /**
     * Never fails on bad input: a null status yields an exception whose three fields are all
     * UNKNOWN.
     */
    public static HwpRenderException fromStatus(JSONObject status) {
        // opt returns null for a missing key, so an absent field and a null status both reach the
        // UNKNOWN branch below.
        Object stage = status == null ? null : status.opt("renderStage");
        HwpRenderException.Stage renderStage;
        // instanceof is false for null and for non-string values, so {"renderStage": 3} gives
        // Stage.UNKNOWN rather than a ClassCastException.
        if (!(stage instanceof String)) {
            renderStage = HwpRenderException.Stage.UNKNOWN;
        } else {
            // String switch compares with equals, so matching is exact and case-sensitive:
            // "Page_Render" or " page_render" fall to default and become UNKNOWN.
            switch ((String) stage) {
                case "input_load":
                    renderStage = HwpRenderException.Stage.INPUT_LOAD;
                    break;
                case "renderer_init":
                    renderStage = HwpRenderException.Stage.RENDERER_INIT;
                    break;
                case "document_open":
                    renderStage = HwpRenderException.Stage.DOCUMENT_OPEN;
                    break;
                case "page_count":
                    renderStage = HwpRenderException.Stage.PAGE_COUNT;
                    break;
                case "page_setup":
                    renderStage = HwpRenderException.Stage.PAGE_SETUP;
                    break;
                case "page_render":
                    renderStage = HwpRenderException.Stage.PAGE_RENDER;
                    break;
                case "preview_render":
                    renderStage = HwpRenderException.Stage.PREVIEW_RENDER;
                    break;
                case "export":
                    renderStage = HwpRenderException.Stage.EXPORT;
                    break;
                default:
                    renderStage = HwpRenderException.Stage.UNKNOWN;
                    break;
            }
        }
        // Decoded on its own terms, so a known stage with a bad error type still keeps its stage;
        // for example {"renderStage":"page_render","renderErrorType":7} gives PAGE_RENDER and
        // ErrorType.UNKNOWN.
        Object errorType = status == null ? null : status.opt("renderErrorType");
        HwpRenderException.ErrorType renderErrorType;
        if (!(errorType instanceof String)) {
            renderErrorType = HwpRenderException.ErrorType.UNKNOWN;
        } else {
            switch ((String) errorType) {
                case "range_error":
                    renderErrorType = HwpRenderException.ErrorType.RANGE_ERROR;
                    break;
                case "type_error":
                    renderErrorType = HwpRenderException.ErrorType.TYPE_ERROR;
                    break;
                case "wasm_runtime":
                    renderErrorType = HwpRenderException.ErrorType.WASM_RUNTIME;
                    break;
                case "error":
                    renderErrorType = HwpRenderException.ErrorType.ERROR;
                    break;
                case "non_error":
                    renderErrorType = HwpRenderException.ErrorType.NON_ERROR;
                    break;
                default:
                    renderErrorType = HwpRenderException.ErrorType.UNKNOWN;
                    break;
            }
        }
        // Same null, missing and non-string handling as the two fields above.
        Object valueType = status == null ? null : status.opt("renderValueType");
        HwpRenderException.ValueType renderValueType;
        if (!(valueType instanceof String)) {
            renderValueType = HwpRenderException.ValueType.UNKNOWN;
        } else {
            // The first eight strings are the results JavaScript's typeof operator can give;
            // "null" is matched as a separate case of its own.
            switch ((String) valueType) {
                case "undefined":
                    renderValueType = HwpRenderException.ValueType.UNDEFINED;
                    break;
                case "object":
                    renderValueType = HwpRenderException.ValueType.OBJECT;
                    break;
                case "boolean":
                    renderValueType = HwpRenderException.ValueType.BOOLEAN;
                    break;
                case "number":
                    renderValueType = HwpRenderException.ValueType.NUMBER;
                    break;
                case "bigint":
                    renderValueType = HwpRenderException.ValueType.BIGINT;
                    break;
                case "string":
                    renderValueType = HwpRenderException.ValueType.STRING;
                    break;
                case "symbol":
                    renderValueType = HwpRenderException.ValueType.SYMBOL;
                    break;
                case "function":
                    renderValueType = HwpRenderException.ValueType.FUNCTION;
                    break;
                case "null":
                    renderValueType = HwpRenderException.ValueType.NULL;
                    break;
                default:
                    renderValueType = HwpRenderException.ValueType.UNKNOWN;
                    break;
            }
        }
        // The three values are independent, so any mix of known and UNKNOWN constants can reach
        // the constructor.
        return new HwpRenderException(renderStage, renderErrorType, renderValueType);
    }
}
