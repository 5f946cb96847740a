/*
 * Builds primary and secondary products from requests, with a cached flag.
 */
package unnamed;

public interface ProviderFactory {
  public PrimaryProduct createPrimary(PrimaryRequest id, boolean cached);
  public SecondaryProduct createSecondary(SecondaryRequest id, boolean cached);
}
