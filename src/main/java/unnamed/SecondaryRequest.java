// The request that ProviderFactory.createSecondary turns into a SecondaryProduct; named only as a type.
package unnamed;

public class SecondaryRequest {
}
