/* The base of the app's view model factories: builds a model through its no-argument constructor. */
package unnamed;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public abstract class ViewModelFactoryBase implements ViewModelProvider.Factory {
    @Override
    public ViewModel create(Class modelClass) {
        return ViewModelUtils.createDefault(modelClass);
    }

    public ViewModel create(Class modelClass, CreationExtras extras) {
        return create(modelClass);
    }
}
