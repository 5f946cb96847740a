// The component that FreshInstanceProvider builds anew on every request.
package unnamed;

public final class f13 {
}
