// The request that ViewBinder.prepare and refresh take; named only as a type.
package dramerex;

public class BindRequest {
}
