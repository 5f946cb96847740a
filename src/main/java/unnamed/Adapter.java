/*
 * Turns a FactoryDescriptor into a FactoryNode through its single adapt method.
 */
package unnamed;

public interface Adapter {
    FactoryNode adapt(FactoryDescriptor descriptor);
}
