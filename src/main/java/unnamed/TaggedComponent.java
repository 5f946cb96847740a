/* A component picked by its kind number. */
package unnamed;

public final class TaggedComponent {
    public final int kind;

    public TaggedComponent(int kind) {
        this.kind = kind;
    }
}
