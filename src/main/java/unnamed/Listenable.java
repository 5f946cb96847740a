// Marks a task whose completion others may follow.
package unnamed;

public interface Listenable {
}
