/*
 * Handles a pull-to-refresh on a DocFragment: it turns the fragment's swipe spinner on, then asks
 * the fragment's view model to reload documents of the fragment's doc type for its activity.
 */
package net.telrario.officereader.ui.fragments;

import net.telrario.officereader.ui.SwipeRefreshLayoutHelper;

import unnamed.RefreshCallback;

public final class DocRefreshListener implements RefreshCallback {
    
    public final DocFragment docFragment;
    
    public DocRefreshListener(DocFragment docFragment) {
        this.docFragment = docFragment;
    }
    
    @Override
    public final void onRefresh() {
        SwipeRefreshLayoutHelper.refresh(this.docFragment.binding.swipeRefreshLayout, true);
        this.docFragment.viewModel.load(this.docFragment.activity, this.docFragment.docType);
    }
}
