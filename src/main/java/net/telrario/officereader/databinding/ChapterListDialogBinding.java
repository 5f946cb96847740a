/*
 * Binds the chapter_list_dialog layout: a close button, a RecyclerView of rows and a title under a
 * LinearLayout root. inflate creates the tree and delegates to bind. bind requires the three
 * children and throws NullPointerException after reporting the first missing ID.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.kennyc.bottomsheet.widget.CompatLineHeightTextView;

import net.telrario.officereader.R;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ChapterListDialogBinding implements ViewBinding {
    public final MaterialButton chapterListClose;

    public final LinearLayout rootView;

    public final RecyclerView chapterListRows;

    public final CompatLineHeightTextView chapterListTitle;

    /**
     * Always the same object as rootView, because bind passes the cast root for both constructor
     * arguments.
     */
    public final LinearLayout chapterListRoot;

    public ChapterListDialogBinding(LinearLayout rootView,
            MaterialButton chapterListClose, LinearLayout chapterListRoot,
            RecyclerView chapterListRows,
            CompatLineHeightTextView chapterListTitle) {
        this.rootView = rootView;
        this.chapterListClose = chapterListClose;
        this.chapterListRoot = chapterListRoot;
        this.chapterListRows = chapterListRows;
        this.chapterListTitle = chapterListTitle;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ChapterListDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ChapterListDialogBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.chapter_list_dialog, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * The close button is looked up first, and the root is cast to LinearLayout only after that
     * succeeds. A root of another class therefore throws ClassCastException only when a close
     * button is present.
     */
    public static ChapterListDialogBinding bind(View rootView) {
        int id;
        id = R.id.chapter_list_close;
        MaterialButton chapterListClose = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
        if (chapterListClose != null) {
            // The root view itself is the chapter list root
            LinearLayout chapterListRoot = (LinearLayout) rootView;
            // The root cast does not change id, so a failure from here on reports the ID of the
            // lookup that failed.
            id = R.id.chapter_list_rows;
            RecyclerView chapterListRows = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (chapterListRows != null) {
                id = R.id.chapter_list_title;
                CompatLineHeightTextView chapterListTitle = (CompatLineHeightTextView) ViewBindings.findChildViewById(rootView, id);
                if (chapterListTitle != null) {
                    return new ChapterListDialogBinding(chapterListRoot, chapterListClose, chapterListRoot, chapterListRows, chapterListTitle);
                }
            }
        }
        // For example, if the close button and rows are found but chapter_list_title is not, id
        // names chapter_list_title. After the report, bind throws.
        String missingId = rootView.getResources().getResourceName(id);
        FlagLogger.report("Missing required view with ID: ".concat(missingId));
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
