/*
 * A plain state holder: three public booleans, all false until set.
 */
package unnamed;

/**
 * Three boolean flags.
 */
public final class OptionFlags implements StyleState
{
    public boolean enabled;
    public boolean pending;
    public boolean done;
}
