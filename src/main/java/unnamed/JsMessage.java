package unnamed;

/**
 * A text (or bytes) handed between the app and its pages: a web message's payload, an editor
 * draft's edits with whether they need the presentation editor, or a looked-up file name.
 * NOT_FOUND and MULTIPLE are the lookups that found no file or more than one.
 */
public final class JsMessage {
    public static final JsMessage NOT_FOUND = new JsMessage((String) null, false);
    public static final JsMessage MULTIPLE = new JsMessage((String) null, false);

    public final String edits;
    public final boolean requiresPowerPoint;
    public final byte[] bytes;
    /** Set by schema checks: whether the payload passed, and why not. */
    public boolean valid;
    public String message;

    public JsMessage(String edits, boolean requiresPowerPoint) {
        this.edits = edits;
        this.requiresPowerPoint = requiresPowerPoint;
        this.bytes = null;
    }

    public JsMessage(String data) {
        this(data, false);
    }

    public JsMessage(byte[] data) {
        this.edits = null;
        this.requiresPowerPoint = false;
        this.bytes = data;
    }

    public String getData() {
        return edits;
    }
}
