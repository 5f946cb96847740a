package unnamed;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Adds nothing to z11$a; the constructor only passes the outer instance up.
 */
public final class ScopedHandler extends GeneratedMessageLite.Builder {

	public ScopedHandler(GeneratedMessageLite outer) {
		super(outer);
	}
}
