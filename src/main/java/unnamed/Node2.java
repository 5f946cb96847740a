// A node of the app's hash tables; getDelegate gives the node that it links to, or null.
package unnamed;

public interface Node2 {
    Node2 getDelegate();
}
