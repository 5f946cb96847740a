/* Makes the model loader for one kind of model, given the registry of all loaders. Implementers name one form; each calls the other. */
package unnamed;

public interface LoaderSource {
    default LoaderFactory createLoader(LoaderRegistry registry) {
        return createResourceLoader(registry);
    }

    default LoaderFactory createResourceLoader(LoaderRegistry registry) {
        return createLoader(registry);
    }
}
