// The PDF view's pending long-press lookup: whether it is enabled, its generation counter (an AtomicInteger) and the PDFView it runs on.
package unnamed;

public final class LongPressTask {
    public boolean enabled;
    public Object generation;
    public Object view;
}
