/*
 * Binds the breadcrumbs_tab layout: a LinearLayout root containing a FrameLayout named cardview,
 * arrow and home icons, and a text view. inflate creates the tree and passes it to bind. bind
 * requires all four children and throws NullPointerException after reporting the first one it
 * cannot find.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.ralderen.views.CustomCompatTextView;

import net.telrario.officereader.R;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class BreadcrumbsTabBinding implements ViewBinding {
    public final LinearLayout rootView;

    /**
     * Declared as FrameLayout, so only FrameLayout methods are available through this field.
     */
    public final FrameLayout cardview;

    public final AppCompatImageView ivArrow;

    public final AppCompatImageView ivHome;

    public final CustomCompatTextView tvContent;

    public BreadcrumbsTabBinding(LinearLayout rootView, FrameLayout cardview,
            AppCompatImageView ivArrow, AppCompatImageView ivHome,
            CustomCompatTextView tvContent) {
        this.rootView = rootView;
        this.cardview = cardview;
        this.ivArrow = ivArrow;
        this.ivHome = ivHome;
        this.tvContent = tvContent;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static BreadcrumbsTabBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static BreadcrumbsTabBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // attachToRoot false keeps the return value as the inflated tab itself. It is attached by
        // hand only when requested.
        View view = inflater.inflate(R.layout.breadcrumbs_tab, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * The lookup order is cardview, iv_arrow, iv_home, tv_content. Every child cast is to a
     * concrete class, and the root is cast to LinearLayout, so a layout that changes any of these
     * classes throws ClassCastException rather than returning null.
     */
    public static BreadcrumbsTabBinding bind(View rootView) {
        int id;
        id = R.id.cardview;
        FrameLayout cardview = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
        if (cardview != null) {
            id = R.id.iv_arrow;
            AppCompatImageView ivArrow = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivArrow != null) {
                id = R.id.iv_home;
                AppCompatImageView ivHome = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
                if (ivHome != null) {
                    id = R.id.tv_content;
                    CustomCompatTextView tvContent = (CustomCompatTextView) ViewBindings.findChildViewById(rootView, id);
                    if (tvContent != null) {
                        return new BreadcrumbsTabBinding((LinearLayout) rootView, cardview, ivArrow, ivHome, tvContent);
                    }
                }
            }
        }
        // id holds the first ID that was not found. For example, if the card and arrow exist but
        // iv_home is missing, the message names iv_home.
        String missingId = rootView.getResources().getResourceName(id);
        FlagLogger.report("Missing required view with ID: ".concat(missingId));
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
