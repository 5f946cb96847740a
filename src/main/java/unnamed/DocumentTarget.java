package unnamed;

import androidx.lifecycle.ViewModel;

/** The base of the document editors' view models (large text, notebook): AndroidX's ViewModel. */
public class DocumentTarget extends ViewModel {
}
