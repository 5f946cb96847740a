/*
 * Single-method contract: execute runs a piece of work and hands back an Object result.
 */
package unnamed;

public interface Executable
{
    Object execute();
}
