// The request that ProviderFactory.createPrimary turns into a PrimaryProduct; named only as a type.
package unnamed;

public class PrimaryRequest {
}
