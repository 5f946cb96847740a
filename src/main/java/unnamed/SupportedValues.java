/*
 * Holds an immutable array of three gz2 values, built once when the class loads after checking
 * that none of them is null.
 */
package unnamed;

public abstract class SupportedValues {

  public static final ImmutableArray SUPPORTED;

  static {
    Object[] values = {dramerex.gz2.r, dramerex.gz2.n, dramerex.gz2.p};
    ListIteratorBase emptyIterator = ImmutableCollectionBase.EMPTY_ITERATOR;
    ArrayChecks.checkElementsNotNull(3, values);
    SUPPORTED = ImmutableCollectionBase.fromArray(3, values);
  }

}
