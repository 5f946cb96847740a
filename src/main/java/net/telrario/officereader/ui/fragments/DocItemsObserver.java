package net.telrario.officereader.ui.fragments;

import androidx.lifecycle.Observer;

import java.util.ArrayList;

import net.telrario.officereader.ui.SwipeRefreshLayoutHelper;

/**
 * Takes the scanned documents of a type tab into its list: the spinner stops, an empty result shows
 * the empty view, anything else is sorted and shown.
 */
public final class DocItemsObserver implements Observer<ArrayList> {
    public final DocFragment fragment;

    public DocItemsObserver(DocFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(ArrayList items) {
        DocFragment f = fragment;
        if (f.docsBinding == null) {
            return;
        }
        SwipeRefreshLayoutHelper.refresh(f.docsBinding.swipeRefreshLayout, false);
        f.docItems = items == null ? new ArrayList() : new ArrayList(items);
        f.setEmptyViewVisible(f.docItems.isEmpty());
        f.refreshAdapter();
    }
}
