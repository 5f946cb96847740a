/*
 * Declares accessors for a default ViewModelProvider.Factory and its CreationExtras.
 */
package unnamed;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

public interface DefaultViewModelProvider {
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory();

    public CreationExtras getDefaultViewModelCreationExtras();
}
