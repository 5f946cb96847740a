/* Marker interface of a remote service binder; declares nothing. */
package unnamed;

public interface RemoteService {
}
