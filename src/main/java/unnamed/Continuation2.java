/* A suspended computation's continuation: its context and the call that resumes it with a result. */
package unnamed;

public interface Continuation2 {
    ResourceScope getContext();

    void resumeWith(Object result);
}
