package unnamed;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

/**
 * The read-only face of an observable value that view models hand out to their screens:
 * observe it (lifecycle-bound or forever), stop observing, read its current value.
 * {@link MutableState} (an AndroidX LiveData) implements it.
 */
public interface ObservableState<T> {

    void observe(LifecycleOwner owner, Observer<? super T> observer);

    void observeForever(Observer<? super T> observer);

    void removeObserver(Observer<? super T> observer);

    void removeObservers(LifecycleOwner owner);

    T getValue();

    boolean hasObservers();
}
