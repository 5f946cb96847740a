/* A named span that a TraceTimer times. */
package dramerex;

public final class TraceSpan {
    public final String name;

    public TraceSpan(String name) {
        this.name = name;
    }
}
