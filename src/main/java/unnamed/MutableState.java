// An observable value (AndroidX MutableLiveData) that may also be set from a worker thread with set();
// its read-only face is ObservableState.
package unnamed;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

public class MutableState<T> extends MutableLiveData<T> implements ObservableState<T> {
    public MutableState() {
        super();
    }

    public MutableState(T value) {
        super(value);
    }

    // Callers also set the value from worker threads (EmlViewModel's load): there it is posted to the main thread.
    @Override
    public void setValue(T value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.setValue(value);
        } else {
            postValue(value);
        }
    }

    // On the main thread the value changes at once; elsewhere it is posted to the main thread (setValue).
    public void set(T value) {
        setValue(value);
    }
}
