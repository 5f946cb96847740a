/* A source of one value through get (the shared providers LazyHolder and SharedValueProvider). */
package unnamed;

public interface Supplier2 {
    Object get();
}
