package unnamed;

public abstract class ViewModelUtils {
  /** Returns the serializer itself if it already accepts null, else a wrapper that does. */
  public static final ValueSerializer ensureShared(ValueSerializer flow) {
    // A new wrapper is created on every call for a non-nullable serializer.
    return flow.getDescriptor().isNullable() ? flow : new NullableValueSerializer(flow);
  }

  /** Returns the owner's default creation extras, or the empty extras. */
  public static final CreationExtrasBase getCreationExtras(ViewModelOwner owner) {
    return (owner instanceof DefaultFactoryOwner)
        ? ((DefaultFactoryOwner) owner).getDefaultViewModelCreationExtras()
        : EmptyExtras.INSTANCE;
  }

  /** Returns the owner's default factory, or the shared default factory. */
  public static final ViewModelFactory getViewModelFactory(ViewModelOwner owner) {
    // Owners other than DefaultFactoryOwner all get the one shared factory instance.
    return (owner instanceof DefaultFactoryOwner)
        ? ((DefaultFactoryOwner) owner).getDefaultViewModelProviderFactory()
        : DefaultFactory.INSTANCE;
  }
}
