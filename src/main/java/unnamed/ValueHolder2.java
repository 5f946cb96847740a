/*
 * An immutable holder for a single ValueWrapper2 reference, set once at construction.
 */
package unnamed;

public final class ValueHolder2
{
    public final ValueWrapper2 value;
    
    public ValueHolder2(final ValueWrapper2 valueWrapper)
    {
        value=valueWrapper;
    }
}
