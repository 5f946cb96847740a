// The request a CachedResponse answers; named only as a type.
package unnamed;

public class Request implements RequestType {
}
