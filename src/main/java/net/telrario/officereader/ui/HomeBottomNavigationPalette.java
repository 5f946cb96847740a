/*
 * Recolours the home bottom navigation for the selected tab. Tabs 1 to 4 use one tab-specific
 * colour-state resource for both icon and text tints, paired with the legacy indicator colour. Any
 * other index uses the home palette's separate icon, text and indicator colours.
 */
package net.telrario.officereader.ui;

import android.content.Context;
import android.content.res.ColorStateList;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import net.telrario.officereader.R;

import unnamed.CompatPermissions;

public final class HomeBottomNavigationPalette {
    public static void apply(BottomNavigationView bottomNavigationView, int tabIndex) {
        Context context = bottomNavigationView.getContext();
        int foregroundRes = foregroundRes(tabIndex);
        // Zero marks the absence of a tab colour, because foregroundRes returns 0 for every index
        // outside 1–4.
        boolean primary = foregroundRes == 0;
        // Tab 2 tints both icons and text with the excel foreground list, while tab 0 or 5 falls
        // back to home_bottom_nav_icon and home_bottom_nav_text.
        int colorStateListRes = primary ? R.color.home_bottom_nav_icon : foregroundRes;
        int textColorStateListRes = primary ? R.color.home_bottom_nav_text : foregroundRes;
        bottomNavigationView.setItemIconTintList(CompatPermissions.getColorStateList(context, colorStateListRes));
        bottomNavigationView.setItemTextColor(CompatPermissions.getColorStateList(context, textColorStateListRes));
        bottomNavigationView.setItemActiveIndicatorColor(ColorStateList.valueOf(context.getColor(
                primary ? R.color.home_bottom_nav_indicator : R.color.home_bottom_nav_legacy_indicator)));
    }

    /**
     * Maps a tab index to its foreground colour-state resource id, or to 0 when the tab has none.
     */
    private static int foregroundRes(int tabIndex) {
        int foregroundRes;
        if (tabIndex == 1) {
            foregroundRes = R.color.bnv_tab_item_word_foreground;
        } else if (tabIndex == 2) {
            foregroundRes = R.color.bnv_tab_item_excel_foreground;
        } else if (tabIndex == 3) {
            foregroundRes = R.color.bnv_tab_item_ppoint_foreground;
        } else if (tabIndex == 4) {
            foregroundRes = R.color.bnv_tab_item_pdf_foreground;
        } else {
            foregroundRes = 0;
        }
        return foregroundRes;
    }
}
