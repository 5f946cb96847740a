/* The arguments an ArgsProvider is asked with. */
package unnamed;

public interface ProviderArgs {
}
