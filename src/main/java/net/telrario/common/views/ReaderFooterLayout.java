/*
 * Reshapes a footer of clickable icon-and-label items between a stacked layout and a compact
 * landscape row, and shows or hides a tablet quick action. After inflation, findFooterItems walks
 * the view tree to record each item and its parent layout, then applyConfiguration restyles them.
 * The same call runs again on attach and on configuration change, and both of those then run the
 * refresh runnable. onMeasure records the width it is offered, rechecks the tablet action and, in
 * landscape, caps label widths. onLayout fits each item's highlight around its icon and label.
 * isLandscape, set by applyConfiguration, gates the extra work in both passes.
 */
package net.telrario.common.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.telrario.officereader.R;

import unnamed.FooterItem;
import unnamed.FooterPadding;
import unnamed.RippleTintDrawable;
import unnamed.ActionRefreshListener;

public class ReaderFooterLayout extends LinearLayout {

    /**
     * Filled by findFooterItems; applyConfiguration, onMeasure and onLayout iterate over these
     * entries.
     */
    public final ArrayList<FooterItem> footerItems = new ArrayList<>();
    /**
     * Parent layouts of found items, with one entry per layout; their vertical padding is zeroed
     * in landscape.
     */
    public final ArrayList<FooterPadding> paddingItems = new ArrayList<>();

    public static final int DEFAULT_MODE = 0;
    public boolean isLandscape;
    /**
     * Width offered by the last measure pass, or -1 when it was unspecified or no pass has run
     * yet; updateTabletActionVisibility treats -1 as unknown.
     */
    public int availableWidth = -1;

    public LinearLayout tabletActionView;
    public boolean tabletActionEnabled;
    public boolean isTablet;
    public Runnable tabletActionRefreshListener;
    /**
     * While this is true, visibility changes post no further refresh.
     */
    public boolean refreshPosted;
    public Configuration lastConfiguration;



    public ReaderFooterLayout(Context context) {
        this(context, null);
    }

    public ReaderFooterLayout(Context context, AttributeSet attrs) {
            super(context, attrs, 0);
    }


    /**
     * Switches the footer items between the stacked and the landscape row layout.
     * @param configuration configuration to apply
     */
    public final void applyConfiguration(Configuration configuration) {
        lastConfiguration = new Configuration(configuration);
        // Both the smallest width and the current width must reach 600dp. For example, a tablet at
        // 600x960dp in portrait counts, while a phone with a 411dp smallest width does not count
        // even in landscape.
        isTablet = configuration.smallestScreenWidthDp >= 600 && configuration.screenWidthDp >= 600;
        updateTabletActionVisibility();
        applyTabletActionTint();

        final boolean landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        isLandscape = landscape;
        // Fixed landscape sizes in pixels: a 56dp row height and 20dp icons, for example 112px and
        // 40px at density 2.
        int minHeight = dpToPx(56);
        int iconSize = dpToPx(20);

        // In landscape, parent layouts lose their top and bottom padding but keep start and end
        // padding; otherwise the stored padding values are put back.
        for (FooterPadding paddingState : paddingItems) {
            paddingState.layout.setPaddingRelative(paddingState.paddingStart, landscape ? 0 : paddingState.paddingTop, paddingState.paddingEnd, landscape ? 0 : paddingState.paddingBottom);
        }

        for (FooterItem itemState : footerItems) {
            TextView labelView = itemState.label;
            View iconView = itemState.icon;
            LinearLayout itemView = itemState.container;
            Drawable background = itemState.background;
            // Ripple backgrounds are recolored from resolveColor on every call, in both
            // orientations.
            if (background instanceof RippleDrawable) {
                ((RippleDrawable) background).setColor(RippleTintDrawable.resolveColor(this.getContext()));
            }

            // In landscape the item swaps its stored background for a lazily created
            // RippleTintDrawable, whose bounds onLayout later fits around the icon and label.
            if (this.isLandscape) {
                if (itemState.highlight == null) {
                    itemState.highlight = new RippleTintDrawable(this.getContext());
                }
                itemState.highlight.setColor(RippleTintDrawable.resolveColor(this.getContext()));
                background = itemState.highlight;
            }
            // The background is replaced only when it differs. The outgoing one first jumps to its
            // current state so no pressed or ripple animation is left running.
            if (itemView.getBackground() != background) {
                if (itemView.getBackground() != null) {
                    itemView.getBackground().jumpToCurrentState();
                }
                itemView.setBackground(background);
            }
            // HORIZONTAL puts icon and label side by side.
            itemView.setOrientation(this.isLandscape ? LinearLayout.HORIZONTAL : itemState.orientation);
            itemView.setBaselineAligned(this.isLandscape ? false : itemState.baselineAligned);

            itemView.setMinimumHeight(this.isLandscape ? minHeight : itemState.minHeight);

            itemView.setPaddingRelative(itemState.paddingStart, this.isLandscape ? 0 : itemState.paddingTop, itemState.paddingEnd, this.isLandscape ? 0 : itemState.paddingBottom);
            // New params are copied from the current ones so margins, weight and gravity carry
            // over while only width and height change.
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams((LinearLayout.LayoutParams) iconView.getLayoutParams());
            iconParams.width = this.isLandscape ? iconSize : itemState.iconWidth;
            iconParams.height = this.isLandscape ? iconSize : itemState.iconHeight;
            iconView.setLayoutParams(iconParams);
            // Starting from the stored labelParams means leaving landscape restores the original
            // width, weight and margins.
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(itemState.labelParams);
            if (this.isLandscape) {
                // Zero weight stops the label from stretching across the row.
                labelParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                labelParams.weight = 0.0f;
                labelParams.topMargin = 0;
                labelParams.setMarginStart(dpToPx(6));
            }
            labelView.setLayoutParams(labelParams);
            labelView.setMaxLines(this.isLandscape ? 1 : itemState.maxLines);
            // This is the stored cap; onMeasure may lower it further in landscape.
            labelView.setMaxWidth(itemState.maxWidth);
        }

        this.requestLayout();
    }

    /**
     * Collects clickable LinearLayouts holding an icon and a label, and their parent layouts.
     * @param parent group to search recursively
     */
    public final void findFooterItems(ViewGroup parent) {
        // A clickable LinearLayout counts as an item only if it has direct ImageView and TextView
        // children whose params are LinearLayout params; when several children match, the last of
        // each kind wins. Any other ViewGroup is searched recursively, and so is a clickable
        // LinearLayout that fails the check.
        for (int index = 0; index < parent.getChildCount(); ++index) {
            View child = parent.getChildAt(index);
            if (child instanceof ViewGroup) {
                ViewGroup childGroup = (ViewGroup) child;
                LinearLayout itemContainer = null;
                if (child instanceof LinearLayout && child.isClickable()) {
                    ImageView iconView = null;
                    TextView labelView = null;
                    for (int childIndex = 0; childIndex < childGroup.getChildCount(); ++childIndex) {
                        View contentView = childGroup.getChildAt(childIndex);
                        if (contentView instanceof ImageView) {
                            iconView = (ImageView) contentView;
                        }

                        if (contentView instanceof TextView) {
                            labelView = (TextView) contentView;
                        }
                    }

                    itemContainer = (LinearLayout) child;
                    if (iconView != null && labelView != null && iconView.getLayoutParams() instanceof LinearLayout.LayoutParams && labelView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        FooterItem item = new FooterItem(itemContainer, iconView, labelView);
                        footerItems.add(item);
                        // The parent is recorded for padding changes only if it is a LinearLayout,
                        // and only once, so sibling items share one FooterPadding entry.
                        if (parent instanceof LinearLayout) {
                            LinearLayout linearLayout = (LinearLayout) parent;
                            boolean add = true;
                            for (FooterPadding footerPadding : paddingItems) {
                                if (footerPadding.layout == linearLayout) {
                                    add = false;
                                    break;
                                }
                            }
                            if (add) {
                                FooterPadding paddingItem = new FooterPadding(linearLayout);
                                paddingItems.add(paddingItem);
                            }
                        }

                        // A recognised item is not searched any deeper.
                        continue;
                    }
                }

                findFooterItems(childGroup);
            }
        }
    }



    public final int dpToPx(int dp) {
        // For example, 6dp at density 2.625 gives 15.75, which rounds to 16px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Applies the menu icon color to the tablet quick action.
     */
    public final void applyTabletActionTint() {
        // Does nothing until tabletActionView is assigned; the icon and label are looked up by id
        // on each call.
        if (tabletActionView == null) {
            return;
        }
        int color = getContext().getColor(R.color.colorMenuItemIcon);

        ImageView iconView = tabletActionView.findViewById(R.id.tablet_quick_action_icon);

        iconView.setImageTintList(ColorStateList.valueOf(color));

        TextView labelView = tabletActionView.findViewById(R.id.tablet_quick_action_label);

        labelView.setTextColor(color);
    }

    /**
     * Shows the tablet quick action only on wide tablet layouts.
     */
    public final void updateTabletActionVisibility() {
        if (tabletActionView == null) {
            return;
        }
        // The action is hidden unless it is enabled on a tablet. A known width under 600dp also
        // hides it, but an unknown width (-1) does not.
        int visibility = View.GONE;
        if (this.tabletActionEnabled && this.isTablet) {
            // At density 2, 600dp is 1200px, so an offered width of 1080px hides the action, while
            // 1280px shows it.
            visibility = this.availableWidth >= 0 && this.availableWidth < this.dpToPx(600) ? View.GONE : View.VISIBLE;
        }

        // The visibility is set, and a refresh posted, only when the visibility actually changes,
        // so repeated measure passes do nothing here.
        if (tabletActionView.getVisibility() != visibility) {
            tabletActionView.setVisibility(visibility);
            if (!refreshPosted && tabletActionRefreshListener != null) {
                refreshPosted = true;
                post(new ActionRefreshListener((byte) 5, this));
            }
        }

    }


    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        Configuration resolvedConfiguration = new Configuration(configuration);
        // The smallest width from the resources' current configuration replaces the one passed in,
        // but only when it is positive.
        Configuration deviceConfiguration = this.getResources().getConfiguration();
        int metricsSmallestWidth = deviceConfiguration.smallestScreenWidthDp;
        if (metricsSmallestWidth > 0) {
            resolvedConfiguration.smallestScreenWidthDp = metricsSmallestWidth;
        }
        applyConfiguration(resolvedConfiguration);
        // The runnable runs after restyling, so it sees the updated isTablet value and action
        // visibility.
        if (this.tabletActionRefreshListener != null) {
            this.tabletActionRefreshListener.run();
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyConfiguration(this.getResources().getConfiguration());
        if (tabletActionRefreshListener != null) {
            tabletActionRefreshListener.run();
        }
    }

    public void setTabletActionRefreshListener(Runnable listener) {
        this.tabletActionRefreshListener = listener;
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // Items are collected once the inflated children exist, and are then styled for the
        // current configuration.
        findFooterItems(this);
        applyConfiguration(this.getResources().getConfiguration());
    }



    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Highlight bounds matter only in landscape, where each item uses its highlight as its
        // background.
        if (!isLandscape) {
            return;
        }
        for (FooterItem itemState : footerItems) {
            LinearLayout itemView = itemState.container;
            Rect bounds = itemState.highlightBounds;
            TextView labelView = itemState.label;
            View iconView = itemState.icon;
            // A zero-sized item is skipped so no empty highlight bounds are set.
            if (itemView.getVisibility() != View.GONE && itemState.highlight != null) {
                int width = itemView.getWidth();
                int height = itemView.getHeight();
                // A zero-sized item, for example one that has not been laid out yet, gets no
                // bounds.
                if (width <= 0 || height <= 0) {
                    continue;
                }
                // The union of the icon and label boxes, in the item's coordinates, is widened by
                // 12dp on each side and clamped to the item.
                int left = Math.min(iconView.getLeft(), labelView.getLeft());
                int right = Math.max(iconView.getRight(), labelView.getRight());
                int top = Math.min(iconView.getTop(), labelView.getTop());
                int bottom = Math.max(iconView.getBottom(), labelView.getBottom());


                // The highlight is at least 36dp tall but no taller than the item, and is centred
                // vertically. For example, with a 112px item at density 2 and 40px of content, the
                // height is max(72,40)=72 and the top is (112-72)/2=20, so the highlight spans 20
                // to 92.
                int minTop = Math.min(height, Math.max(dpToPx(36), bottom - top));
                int centerY = (height - minTop) / 2;
                bounds.set(Math.max(0, left - dpToPx(12)), centerY, Math.min(width, right + dpToPx(12)), centerY + minTop);
                itemState.highlight.setBoundsWithin(bounds, width, height);
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Visibility is settled before measuring so the action's new state is counted in this same
        // pass.
        availableWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? -1 : MeasureSpec.getSize(widthMeasureSpec);
        updateTabletActionVisibility();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!isLandscape) {
            return;
        }
        boolean remeasureNeeded = false;
        for (FooterItem itemState : footerItems) {
            LinearLayout itemView = itemState.container;
            View iconView = itemState.icon;
            TextView labelView = itemState.label;
            if (itemView.getVisibility() == View.GONE) {
                continue;
            }

            LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) iconView.getLayoutParams();
            LinearLayout.LayoutParams labelParams = (LinearLayout.LayoutParams) labelView.getLayoutParams();
            // The space left for the label is the measured item width minus horizontal padding,
            // icon width and both views' side margins, floored at 0. For example, 300-24-24-40-12
            // = 200, so a stored maxWidth of 260 becomes 200.
            int availableLabelWidth = Math.max(0, itemView.getMeasuredWidth() - itemView.getPaddingLeft() - itemView.getPaddingRight() - iconView.getMeasuredWidth() - iconParams.leftMargin - iconParams.rightMargin - labelParams.leftMargin - labelParams.rightMargin);
            int targetMaxWidth = Math.min(itemState.maxWidth, availableLabelWidth);
            if (labelView.getMaxWidth() != targetMaxWidth) {
                labelView.setMaxWidth(targetMaxWidth);
                remeasureNeeded = true;
            }
        }

        // A second measure runs only when some label's cap changed, so the row reflects the new
        // label widths.
        if (remeasureNeeded) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
