/* Makes the Delegate for a source object. */
package unnamed;

public interface DelegateFactory {
    Delegate create(Object source);
}
