/*
 * Creates view models by kind. Kind 0 delegates to a generic creator for the requested class, kind
 * 1 builds a flag model set to true, and any other kind returns a default model regardless of
 * class.
 */
package unnamed;

public final class ViewModelFactory implements ViewModelCreationExtras {
    public static final ViewModelFactory DEFAULT_FACTORY = new ViewModelFactory((byte) 0);
    public final byte kind;

    public ViewModelFactory(byte kind) {
        this.kind = kind;
    }

    @Override
    public DocumentTarget create(Class modelClass) {
        switch (this.kind) {
            case 0:
                return (DocumentTarget) ViewModelUtils.createDefault(modelClass);
            case 1:
                return new FlagViewModel(true);
            default:
                return new DefaultViewModel();
        }
    }
}
