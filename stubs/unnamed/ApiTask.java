// Stand-in for a Play services task; it is already complete with the failure it was made with.
package unnamed;

import java.util.concurrent.Executor;

public final class ApiTask {
    public final Exception failure;

    public ApiTask(Exception failure) {
        this.failure = failure;
    }

    public ApiTask addOnSuccessListener(Executor executor, AvailabilitySuccessListener listener) {
        return this;
    }

    public ApiTask addOnFailureListener(AvailabilityFailureListener listener) {
        listener.onFailure(failure);
        return this;
    }
}
