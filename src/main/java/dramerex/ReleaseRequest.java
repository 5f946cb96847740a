// The request that ViewBinder.release takes; named only as a type.
package dramerex;

public class ReleaseRequest {
}
