package unnamed;

/** The outcome a callback receives (a result, failure or error); listeners hand it on unchanged. */
public class CallbackResult {
}
