// An observer kept in an ObserverRegistry; told when the registry's value changes.
package unnamed;

public interface RegistryObserver {
    void onChanged(Object value);
}
