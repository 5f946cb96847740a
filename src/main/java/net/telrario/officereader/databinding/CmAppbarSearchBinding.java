/*
 * Binds cm_appbar_search's app bar. bind looks up eleven views by the ids in one array and throws
 * at the first missing one. The private constructor then takes the views back out by index and
 * casts them to their field types. inflate builds the tree from the layout and hands the root to
 * bind.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;

import com.ferfalk.simplesearchview.SimpleSearchViewExt;

import net.telrario.officereader.R;

/**
 * Binding of the search screen's app bar (layout cm_appbar_search): the search field and the row
 * of file category toggles.
 */
public final class CmAppbarSearchBinding implements ViewBinding {
    public final AppBarLayout rootView;
    public final SimpleSearchViewExt searchviewext;
    public final View toggleContainer;
    public final MaterialButton toggleAll;
    public final MaterialButton toggleWord;
    public final MaterialButton toggleExcel;
    public final MaterialButton togglePowerpoint;
    public final MaterialButton toggleOtherOfficeFiles;
    public final MaterialButton togglePdf;
    public final MaterialButton toggleEbook;
    public final MaterialButton toggleText;
    public final MaterialButton toggleOther;

    /**
     * views follows the order of ids in bind: index 0 is the search view, 1 the container, and 2
     * to 10 the toggles from all to other. A change to one list must be made to both, or a field
     * gets the wrong view or a ClassCastException.
     */
    private CmAppbarSearchBinding(AppBarLayout rootView, View[] views) {
        this.rootView = rootView;
        searchviewext = (SimpleSearchViewExt) views[0];
        toggleContainer = views[1];
        toggleAll = (MaterialButton) views[2];
        toggleWord = (MaterialButton) views[3];
        toggleExcel = (MaterialButton) views[4];
        togglePowerpoint = (MaterialButton) views[5];
        toggleOtherOfficeFiles = (MaterialButton) views[6];
        togglePdf = (MaterialButton) views[7];
        toggleEbook = (MaterialButton) views[8];
        toggleText = (MaterialButton) views[9];
        toggleOther = (MaterialButton) views[10];
    }

    @NonNull
    @Override
    public AppBarLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CmAppbarSearchBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.cm_appbar_search, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CmAppbarSearchBinding bind(@NonNull View rootView) {
        int[] ids = {R.id.searchviewext, R.id.toggle_container, R.id.toggle_all, R.id.toggle_word, R.id.toggle_excel,
                R.id.toggle_powerpoint, R.id.toggle_other_office_files, R.id.toggle_pdf, R.id.toggle_ebook,
                R.id.toggle_text, R.id.toggle_other};
        View[] views = new View[ids.length];
        // The check sits inside the loop, so lookup stops at the first null and later ids are not
        // searched.
        for (int i = 0; i < ids.length; i++) {
            views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
            if (views[i] == null) {
                throw new NullPointerException("Missing required view with ID: "
                        .concat(rootView.getResources().getResourceName(ids[i])));
            }
        }
        // The root cast and the per-index casts in the constructor are the only type checks.
        return new CmAppbarSearchBinding((AppBarLayout) rootView, views);
    }
}
