package unnamed;

import androidx.lifecycle.ViewModel;

/** The base of the app's view models (editor state, EPUB content, new-file form): AndroidX's ViewModel. */
public class EditorArgs extends ViewModel {
}
