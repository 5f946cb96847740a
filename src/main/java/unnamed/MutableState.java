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

    // On the main thread the value changes at once; elsewhere it is posted to the main thread.
    public void set(T value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setValue(value);
        } else {
            postValue(value);
        }
    }
}
