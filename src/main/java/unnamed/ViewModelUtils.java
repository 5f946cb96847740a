package unnamed;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.viewmodel.CreationExtras;

public abstract class ViewModelUtils {
  /** Returns the serializer itself if it already accepts null, else a wrapper that does. */
  public static final ValueSerializer ensureShared(ValueSerializer flow) {
    // A new wrapper is created on every call for a non-nullable serializer.
    return flow.getDescriptor().isNullable() ? flow : new NullableValueSerializer(flow);
  }

  /** Returns the owner's default creation extras, or the empty extras. */
  public static final CreationExtras getCreationExtras(ViewModelStoreOwner owner) {
    return (owner instanceof HasDefaultViewModelProviderFactory)
        ? ((HasDefaultViewModelProviderFactory) owner).getDefaultViewModelCreationExtras()
        : CreationExtras.Empty.INSTANCE;
  }

  /** Builds a view model through its no-argument constructor. */
  public static final ViewModel createDefault(Class modelClass) {
    try {
      return (ViewModel) modelClass.getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException exception) {
      InstantiationErrors.fail("Cannot create an instance of ", modelClass, exception);
      return null;
    }
  }

  /** Returns the owner's default factory, or the shared default factory. */
  public static final ViewModelProvider.Factory getViewModelFactory(ViewModelStoreOwner owner) {
    // Owners without a default factory all get the one shared factory instance.
    return (owner instanceof HasDefaultViewModelProviderFactory)
        ? ((HasDefaultViewModelProviderFactory) owner).getDefaultViewModelProviderFactory()
        : ViewModelProvider.NewInstanceFactory.getInstance();
  }
}
