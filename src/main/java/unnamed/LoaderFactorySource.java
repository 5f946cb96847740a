/* Makes the model loader for one kind of model, given the registry of all loaders. */
package unnamed;

public interface LoaderFactorySource {
    LoaderFactory newStreamEncoder(LoaderRegistry registry);
}
