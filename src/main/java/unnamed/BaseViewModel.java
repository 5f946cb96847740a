package unnamed;

import androidx.lifecycle.ViewModel;

/** The base of the page-export model: AndroidX's ViewModel. */
public class BaseViewModel extends ViewModel {
}
