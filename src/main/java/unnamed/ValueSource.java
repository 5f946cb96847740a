package unnamed;

/**
 * Adds primary and secondary task accessors to BaseSource.
 */
public interface ValueSource extends BaseSource
{
    AbstractFutureTask getPrimary();
    
    AbstractFutureTask getSecondary();
}
