/* Hands a completion snapshot to one listener. */
package unnamed;

public interface ListenerInvoker {
    void invoke(Object listener, CompletionSnapshot snapshot);
}
