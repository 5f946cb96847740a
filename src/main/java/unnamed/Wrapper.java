/*
 * Holds a single Task given at construction and adds nothing else.
 */
package unnamed;

public final class Wrapper {
    public final Task delegate;

    public Wrapper(Task delegate) { this.delegate = delegate; }
}
