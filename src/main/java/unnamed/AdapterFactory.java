// A factory of JSON type adapters, bound to types by TypeAdapterEntry.
package unnamed;

public interface AdapterFactory {
}
