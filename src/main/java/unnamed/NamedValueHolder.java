/*
 * A ValueHolderBase that forwards its fragment context and label text unchanged.
 */
package unnamed;

public final class NamedValueHolder extends ValueHolderBase {

  public NamedValueHolder(Fragment2 fragmentContext, String labelText) {
    super(fragmentContext, labelText);
  }
}
