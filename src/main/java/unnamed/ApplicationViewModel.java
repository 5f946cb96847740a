package unnamed;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

/** The app's view model that knows its Application (AndroidX AndroidViewModel). */
public class ApplicationViewModel extends AndroidViewModel {
    public ApplicationViewModel(Application application) {
        super(application);
    }
}
