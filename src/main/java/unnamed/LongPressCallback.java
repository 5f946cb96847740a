package unnamed;

/** Receives the word found under a long press and selects it in the gesture handler's view. */
public final class LongPressCallback {
    public final byte kind;
    public final PdfGestureHandler handler;

    public LongPressCallback(byte kind, PdfGestureHandler handler) {
        this.kind = kind;
        this.handler = handler;
    }

    public void onWordSelected(PdfCharHit word) {
        handler.pdfView.selectWord(word);
    }
}
