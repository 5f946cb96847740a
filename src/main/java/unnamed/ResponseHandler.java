// The callback that an AdRequestHandler answers through; it declares no member of its own.
package unnamed;

public interface ResponseHandler {
}
