/* The result of connecting to a service: an error code, 0 for success. */
package unnamed;

public class Activity2 {
    public final int errorCode;

    public Activity2(int errorCode) {
        this.errorCode = errorCode;
    }
}
