/*
 * Gives typed access to the activity_xlsx_text_preview layout: a toolbar and a scroll view around
 * a single text view, all under a LinearLayout root. inflate creates the tree and delegates to
 * bind. bind looks up the three children and builds the binding only if all exist; otherwise it
 * reports the missing ID.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import net.telrario.officereader.R;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityXlsxTextPreviewBinding implements ViewBinding {
    public final LinearLayout rootView;

    public final TextView xlsxPlainTextContent;

    public final ScrollView xlsxPlainTextScroll;

    public final Toolbar xlsxPlainTextToolbar;

    public ActivityXlsxTextPreviewBinding(LinearLayout rootView,
            TextView xlsxPlainTextContent, ScrollView xlsxPlainTextScroll,
            Toolbar xlsxPlainTextToolbar) {
        this.rootView = rootView;
        this.xlsxPlainTextContent = xlsxPlainTextContent;
        this.xlsxPlainTextScroll = xlsxPlainTextScroll;
        this.xlsxPlainTextToolbar = xlsxPlainTextToolbar;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityXlsxTextPreviewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityXlsxTextPreviewBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the inflated view, not the parent, is returned. It is attached
        // below only when the caller asks for that.
        View view = inflater.inflate(R.layout.activity_xlsx_text_preview, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * The children are checked in the order content, scroll, toolbar, and a missing one stops the
     * search. The root is cast to LinearLayout, so a layout with a different top-level class
     * throws ClassCastException.
     */
    public static ActivityXlsxTextPreviewBinding bind(View rootView) {
        int id;
        id = R.id.xlsx_plain_text_content;
        TextView xlsxPlainTextContent = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (xlsxPlainTextContent != null) {
            id = R.id.xlsx_plain_text_scroll;
            ScrollView xlsxPlainTextScroll = (ScrollView) ViewBindings.findChildViewById(rootView, id);
            if (xlsxPlainTextScroll != null) {
                id = R.id.xlsx_plain_text_toolbar;
                Toolbar xlsxPlainTextToolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
                if (xlsxPlainTextToolbar != null) {
                    return new ActivityXlsxTextPreviewBinding((LinearLayout) rootView, xlsxPlainTextContent, xlsxPlainTextScroll, xlsxPlainTextToolbar);
                }
            }
        }
        // id names whichever lookup failed. For example, if the content and scroll views exist but
        // the toolbar does not, the message names xlsx_plain_text_toolbar.
        String missingId = rootView.getResources().getResourceName(id);
        FlagLogger.report("Missing required view with ID: ".concat(missingId));
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
