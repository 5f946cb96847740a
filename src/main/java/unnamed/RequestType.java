// The kind of request a BaseResponse answers; named only as a type.
package unnamed;

public interface RequestType {
}
