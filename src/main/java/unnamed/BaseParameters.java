// Base of the key parameters: whether they are private, and their source.
package unnamed;

public abstract class BaseParameters {
    public final boolean isPrivate;
    public final ParameterSource source;

    public BaseParameters(boolean isPrivate, ParameterSource source) {
        this.isPrivate = isPrivate;
        this.source = source;
    }
}
