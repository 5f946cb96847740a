/*
 * Declares accessors for a default ViewModelProvider.Factory and its CreationExtras.
 */
package unnamed;

public interface DefaultViewModelProvider {
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory();

    public CreationExtras getDefaultViewModelCreationExtras();
}
