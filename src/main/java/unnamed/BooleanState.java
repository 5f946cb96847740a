/* Observable state of a background job; values set off the main thread are posted to it. */
package unnamed;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

public class BooleanState extends MutableLiveData {
    @Override
    public void setValue(Object value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.setValue(value);
        } else {
            postValue(value);
        }
    }
}
