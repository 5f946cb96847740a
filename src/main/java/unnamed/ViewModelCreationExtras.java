/* A factory of the app's view models (AndroidX's ViewModelProvider.Factory). */
package unnamed;

import androidx.lifecycle.ViewModelProvider;

public interface ViewModelCreationExtras extends ViewModelProvider.Factory {
}
