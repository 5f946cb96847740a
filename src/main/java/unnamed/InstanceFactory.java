/* Creates an instance, optionally from a holder of complex values. Implementers name one form; each calls the other. */
package unnamed;

public interface InstanceFactory {
    default Object create() {
        return create(null);
    }

    default Object create(HolderSource source) {
        return create();
    }
}
