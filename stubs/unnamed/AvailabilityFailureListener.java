// Stand-in listener for a failed module-availability request; the failure is logged.
package unnamed;

public final class AvailabilityFailureListener {
    public final byte kind;

    public AvailabilityFailureListener(byte kind) {
        this.kind = kind;
    }

    public void onFailure(Exception e) {
        ErrorLogger.log(e);
    }
}
