/*
 * Binds the reader_tablet_footer_action layout, a LinearLayout with an icon and a text label. bind
 * takes the root as tabletQuickAction without a lookup, then resolves the icon and label by id. A
 * null lookup sends the missing resource name to FlagLogger.fail and throws NullPointerException.
 * Otherwise the
 * binding exposes the root, icon and label as final fields.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import net.telrario.officereader.R;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ReaderTabletFooterActionBinding implements ViewBinding {
    public final LinearLayout root;

    /**
     * Same object as root; bind assigns both from rootView.
     */
    public final LinearLayout tabletQuickAction;

    public final AppCompatImageView tabletQuickActionIcon;

    public final TextView tabletQuickActionLabel;

    public ReaderTabletFooterActionBinding(LinearLayout root, LinearLayout tabletQuickAction,
            AppCompatImageView tabletQuickActionIcon, TextView tabletQuickActionLabel) {
        this.root = root;
        this.tabletQuickAction = tabletQuickAction;
        this.tabletQuickActionIcon = tabletQuickActionIcon;
        this.tabletQuickActionLabel = tabletQuickActionLabel;
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }

    public static ReaderTabletFooterActionBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * With attachToParent true, a null parent breaks at addView, so attaching needs a real
     * container.
     */
    public static ReaderTabletFooterActionBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.reader_tablet_footer_action, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ReaderTabletFooterActionBinding bind(View rootView) {
        int id;
        missingId: {
            // This cast runs first and has no null check, so a rootView that is not a LinearLayout
            // throws before any id lookup.
            LinearLayout tabletQuickAction = (LinearLayout) rootView;

            id = R.id.tablet_quick_action_icon;
            AppCompatImageView tabletQuickActionIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (tabletQuickActionIcon == null) {
                break missingId;
            }

            id = R.id.tablet_quick_action_label;
            // The cast is only to TextView, so any TextView subclass used in the layout satisfies
            // it.
            TextView tabletQuickActionLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tabletQuickActionLabel == null) {
                break missingId;
            }

            return new ReaderTabletFooterActionBinding((LinearLayout) rootView, tabletQuickAction,
                    tabletQuickActionIcon, tabletQuickActionLabel);
        }
        String missingId = rootView.getResources().getResourceName(id);
        FlagLogger.fail("Missing required view with ID: ".concat(missingId));
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
