package unnamed;

/** Told when the PDF text selection appears (true) or goes (false). */
public interface LoadingCallback {
    void finishLoading(boolean load);
}
