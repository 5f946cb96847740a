// What ProviderFactory.createSecondary builds; named only as a type.
package unnamed;

public class SecondaryProduct {
}
