/* The settled state of a task as handed to its listeners: the value it completed with. */
package unnamed;

public final class CompletionSnapshot {
    public final Object value;

    public CompletionSnapshot(Object value) {
        this.value = value;
    }
}
