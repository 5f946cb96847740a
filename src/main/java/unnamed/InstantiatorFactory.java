package unnamed;

/**
 * Creates {@link Instantiator}s for given classes.
 */
public interface InstantiatorFactory {

	/**
	 * Returns an instantiator for the specified class.
	 *
	 * @param type The class
	 * @return The instantiator
	 */
	Instantiator newInstantiatorOf(Class type);
}
