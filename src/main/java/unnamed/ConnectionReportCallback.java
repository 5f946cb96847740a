/* Told when connecting to a service failed, with the failure result. */
package unnamed;

public interface ConnectionReportCallback {
    void onConnectionFailed2(Activity2 result);
}
