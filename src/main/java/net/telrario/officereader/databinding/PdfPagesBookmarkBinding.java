/*
 * Binds the pdf_pages_bookmark row, a LinearLayout holding an action icon, an action title and a
 * page label, to typed fields. The inflate overloads create the row and pass it to bind, which
 * fetches the three children in order. If any lookup comes back null, bind logs through FlagLogger
 * and throws NullPointerException, so callers never receive a null binding.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.kennyc.bottomsheet.widget.CompatLineHeightTextView;

import net.telrario.officereader.R;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PdfPagesBookmarkBinding implements ViewBinding {
    public final LinearLayout root;

    public final AppCompatImageView bottomSheetActionIcon;

    public final CompatLineHeightTextView bottomSheetActionTitle;

    public final CompatLineHeightTextView pdfPagesBookmarkPage;

    public PdfPagesBookmarkBinding(LinearLayout root, AppCompatImageView bottomSheetActionIcon,
            CompatLineHeightTextView bottomSheetActionTitle,
            CompatLineHeightTextView pdfPagesBookmarkPage) {
        this.root = root;
        this.bottomSheetActionIcon = bottomSheetActionIcon;
        this.bottomSheetActionTitle = bottomSheetActionTitle;
        this.pdfPagesBookmarkPage = pdfPagesBookmarkPage;
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }

    public static PdfPagesBookmarkBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PdfPagesBookmarkBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The row is inflated detached, borrowing parent only for its layout params. When
        // attachToParent is true the same parent is added to, so it must not be null then.
        View root = inflater.inflate(R.layout.pdf_pages_bookmark, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PdfPagesBookmarkBinding bind(View rootView) {
        int id;
        // Lookups run icon, then title, then page. If both the title and the page are absent, id
        // still holds bottom_sheet_action_title when the break fires, so only that name appears in
        // the message.
        missingId: {
            id = R.id.bottom_sheet_action_icon;
            AppCompatImageView bottomSheetActionIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (bottomSheetActionIcon == null) {
                break missingId;
            }

            id = R.id.bottom_sheet_action_title;
            CompatLineHeightTextView bottomSheetActionTitle = (CompatLineHeightTextView) ViewBindings.findChildViewById(rootView, id);
            if (bottomSheetActionTitle == null) {
                break missingId;
            }

            id = R.id.pdf_pages_bookmark_page;
            CompatLineHeightTextView pdfPagesBookmarkPage = (CompatLineHeightTextView) ViewBindings.findChildViewById(rootView, id);
            if (pdfPagesBookmarkPage == null) {
                break missingId;
            }

            // The cast requires the root to be a LinearLayout; a view of another type passed to
            // bind throws ClassCastException here, after all three lookups have succeeded.
            return new PdfPagesBookmarkBinding((LinearLayout) rootView, bottomSheetActionIcon,
                    bottomSheetActionTitle, pdfPagesBookmarkPage);
        }
        String missingId = rootView.getResources().getResourceName(id);
        FlagLogger.fail("Missing required view with ID: ".concat(missingId));
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
