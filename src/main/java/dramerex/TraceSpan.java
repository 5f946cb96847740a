/* A named span that a TraceTimer times (shrunk name). */
package dramerex;

public final class TraceSpan {
    public final String name;

    public TraceSpan(String name) {
        this.name = name;
    }
}
