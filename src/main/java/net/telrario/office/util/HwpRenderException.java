/*
 * Reports an HWP renderer failure as an unchecked exception with a fixed message and no cause.
 * Each instance is tagged with the pipeline stage, the kind of error raised and the kind of value
 * involved. Null enum arguments become UNKNOWN, so the getters never return null, and find locates
 * such an exception within the first 32 links of a cause chain.
 */
package net.telrario.office.util;

public final class HwpRenderException extends IllegalStateException {
	public enum Stage {
		UNKNOWN,
		RENDERER_INIT,
		INPUT_LOAD,
		DOCUMENT_OPEN,
		PAGE_COUNT,
		PAGE_SETUP,
		PAGE_RENDER,
		PREVIEW_RENDER,
		EXPORT
	}

	public enum ErrorType {
		UNKNOWN,
		NON_ERROR,
		ERROR,
		TYPE_ERROR,
		RANGE_ERROR,
		WASM_RUNTIME
	}

	public enum ValueType {
		UNKNOWN,
		STRING,
		NUMBER,
		BOOLEAN,
		BIGINT,
		SYMBOL,
		OBJECT,
		FUNCTION,
		NULL,
		UNDEFINED
	}

	private final Stage stage;
	private final ErrorType errorType;
	private final ValueType valueType;

	public HwpRenderException(Stage stage, ErrorType errorType) {
		this(stage, errorType, ValueType.UNKNOWN);
	}

	public HwpRenderException(Stage stage, ErrorType errorType, ValueType valueType) {
		super("HWP renderer failed", null);
		this.stage = stage == null ? Stage.UNKNOWN : stage;
		this.errorType = errorType == null ? ErrorType.UNKNOWN : errorType;
		this.valueType = valueType == null ? ValueType.UNKNOWN : valueType;
	}

	public static HwpRenderException find(Throwable throwable) {
		Throwable current = throwable;
		// Stops after 32 links so a cyclic cause chain cannot loop forever; returns null when no
		// match is found.
		for (int depth = 0; current != null && depth < 32; depth++) {
			if (current instanceof HwpRenderException) {
				return (HwpRenderException) current;
			}
			current = current.getCause();
		}
		return null;
	}

	public Stage getStage() {
		return stage;
	}

	public ErrorType getErrorType() {
		return errorType;
	}

	public ValueType getValueType() {
		return valueType;
	}
}
