/*
 * Binds the reading_theme_follow_row layout, which has a merge root, to an action button, an icon,
 * a summary LinearLayout and current and status texts. A merge layout has no root view of its own,
 * so inflate adds its children straight into the caller's parent and then binds that parent. As a
 * result, root is the parent the caller supplied rather than a view from this layout. bind looks
 * up the five children by id; on the first missing one it reports the name through FlagLogger.fail
 * and throws NullPointerException.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.button.MaterialButton;

import net.telrario.officereader.R;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ReadingThemeFollowRowBinding implements ViewBinding {
    /**
     * Typed as plain View because it is whatever container the row was merged into.
     */
    public final View root;

    public final MaterialButton readingThemeFollowAction;

    public final TextView readingThemeFollowCurrent;

    public final AppCompatImageView readingThemeFollowIcon;

    public final TextView readingThemeFollowStatus;

    public final LinearLayout readingThemeFollowSummary;

    public ReadingThemeFollowRowBinding(View root, MaterialButton readingThemeFollowAction,
            TextView readingThemeFollowCurrent, AppCompatImageView readingThemeFollowIcon,
            TextView readingThemeFollowStatus, LinearLayout readingThemeFollowSummary) {
        this.root = root;
        this.readingThemeFollowAction = readingThemeFollowAction;
        this.readingThemeFollowCurrent = readingThemeFollowCurrent;
        this.readingThemeFollowIcon = readingThemeFollowIcon;
        this.readingThemeFollowStatus = readingThemeFollowStatus;
        this.readingThemeFollowSummary = readingThemeFollowSummary;
    }

    @Override
    public View getRoot() {
        return root;
    }

    /**
     * There is no attachToParent flag and no parent-less overload, because attaching always
     * happens here.
     */
    public static ReadingThemeFollowRowBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // This layout is a <merge> root, so it can only be inflated into an existing parent.
        if (parent == null) {
            FlagLogger.fail("parent");
            return null;
        }

        // The two-argument inflate attaches to parent, which places the merged children inside it.
        // The view it returns is parent itself, so the result is ignored and parent is bound
        // directly.
        inflater.inflate(R.layout.reading_theme_follow_row, parent);
        return bind(parent);
    }

    public static ReadingThemeFollowRowBinding bind(View rootView) {
        int id;
        // Lookups search under rootView, which after a merge is the parent. The check order
        // (action, current, icon, status, summary) decides which id is named when several are
        // absent.
        missingId: {
            id = R.id.reading_theme_follow_action;
            MaterialButton readingThemeFollowAction = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (readingThemeFollowAction == null) {
                break missingId;
            }

            id = R.id.reading_theme_follow_current;
            TextView readingThemeFollowCurrent = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (readingThemeFollowCurrent == null) {
                break missingId;
            }

            id = R.id.reading_theme_follow_icon;
            AppCompatImageView readingThemeFollowIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (readingThemeFollowIcon == null) {
                break missingId;
            }

            id = R.id.reading_theme_follow_status;
            TextView readingThemeFollowStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (readingThemeFollowStatus == null) {
                break missingId;
            }

            id = R.id.reading_theme_follow_summary;
            LinearLayout readingThemeFollowSummary = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (readingThemeFollowSummary == null) {
                break missingId;
            }

            // rootView is passed without a cast, so bind accepts any view type as the root; only
            // the child casts can throw.
            return new ReadingThemeFollowRowBinding(rootView, readingThemeFollowAction,
                    readingThemeFollowCurrent, readingThemeFollowIcon, readingThemeFollowStatus,
                    readingThemeFollowSummary);
        }
        String missingId = rootView.getResources().getResourceName(id);
        FlagLogger.fail("Missing required view with ID: ".concat(missingId));
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
