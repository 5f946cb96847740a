/*
 * Immutable holder that ties a Class to the Accessor passed in with it.
 */
package unnamed;

/**
 * Pairs a class with its handler.
 */
public final class ClassAdapterPair {

    public final Class type;
    public final Accessor handler;

    public ClassAdapterPair(Class type, Accessor handler){
        this.handler = handler;
        this.type = type;
    }

}
