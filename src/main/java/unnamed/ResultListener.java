// A task's result listener: the kind tells how the result reaches its target (TaskCompletion makes kind 5 for itself).
package unnamed;

public final class ResultListener {
    public final byte kind;
    public final Object target;

    public ResultListener(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
