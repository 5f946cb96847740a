/*
 * Base for home list pages: once a list's binding and DocType are handed over and the fragment is
 * resumed, it starts a LayoutWatcher on the list root whose callback reports the list to the
 * HomeListPresentationHost activity. The watcher is stopped on pause and on view destruction, and
 * watchLayout restarts it from onResume.
 */
package net.telrario.officereader.ui.fragments;

import net.telrario.officereader.databinding.FgDocsBinding;
import net.telrario.officereader.model.DocType;

import unnamed.GlobalLayoutRunner;
import unnamed.LayoutWatcher;

public abstract class HomeListFragment extends BaseFragment {

    public final GlobalLayoutRunner layoutListener = new GlobalLayoutRunner((byte) 3, this);

    public FgDocsBinding binding;
    public DocType docType;
    public LayoutWatcher layoutWatcher;
    public boolean layoutListening;
    public boolean resolved;

    @Override
    public void onDestroyView() {
        if (layoutWatcher != null) {
            layoutWatcher.stop();
        }
        layoutWatcher = null;

        if (layoutListening) {
            layoutListening = false;
            binding.getRoot().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }

        binding = null;
        resolved = false;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if (layoutWatcher != null) {
            layoutWatcher.stop();
        }
        layoutWatcher = null;

        if (layoutListening) {
            layoutListening = false;
            binding.getRoot().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        watchLayout();
    }

    public final void onHomeListResolved(DocType doctype, FgDocsBinding binding) {
        // Ignored once resolved is set or when the activity is not a HomeListPresentationHost; the
        // cast in watchLayout's callback depends on this check.
        if (resolved || !(getActivity() instanceof HomeListPresentationHost)) {
            return;
        }
        resolved = true;
        this.binding = binding;
        this.docType = doctype;
        watchLayout();
    }

    public final void watchLayout() {
        // Each guard keeps at most one watcher: a missing binding, a running watcher, a registered
        // global layout listener or a non-resumed state makes this a no-op, and onResume tries
        // again.
        if (binding == null || layoutWatcher != null || layoutListening || !isResumed()) {
            return;
        }
        layoutWatcher = LayoutWatcher.start(binding.getRoot(),
                () -> ((HomeListPresentationHost) getActivity())
                        .onHomeListPresented(docType));
    }
}
