package unnamed;

/**
 * Primary and secondary task accessors.
 */
public interface ValueSource
{
    AbstractFutureTask getPrimary();
    
    AbstractFutureTask getSecondary();
}
