// What ProviderFactory.createPrimary builds; named only as a type.
package unnamed;

public class PrimaryProduct {
}
