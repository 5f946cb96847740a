/* The host of a run-once action: prepared before its fallback runs. */
package unnamed;

public interface ActionHost {
    void prepare();
}
