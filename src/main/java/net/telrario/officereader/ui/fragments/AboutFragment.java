/*
 * Builds and maintains the About screen. onViewCreated inflates an upgrade banner and rows for
 * preferences, feedback, rating, the viewer auto-hide switch and family apps, and keeps the
 * bindings of the rows whose text changes later. updateState then fills those rows from
 * OptionService (purchase state, theme, language, auto-hide and review status), and it runs again
 * on resume and after a purchase. The context from onAttach and the bindings from onCreateView are
 * cleared in onDetach and onDestroyView, so updateState checks both before it touches any view.
 * showRateApp starts an in-app review request for an Activity and hands the outcome to
 * AboutTaskCompletionListener.
 */
package net.telrario.officereader.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Locale;

import net.telrario.officereader.R;
import net.telrario.officereader.databinding.AboutAutoHideBarsSwitchBinding;
import net.telrario.officereader.databinding.AboutPlusBannerBinding;
import net.telrario.officereader.databinding.AboutRowBinding;
import net.telrario.officereader.databinding.FragmentAboutBinding;
import net.telrario.officereader.services.LocaleLangService;
import net.telrario.officereader.services.OptionService;
import net.telrario.officereader.ui.AboutMenuVisibilitySwitch;
import net.telrario.officereader.utils.AppCheckUtil;

import unnamed.AboutClickListener;
import unnamed.AboutPreferenceListener;
import unnamed.AboutRowClickListener;
import unnamed.AboutTaskCompletionListener;
import unnamed.AutoHideCheckListener;
import unnamed.RowRunnableListener;
import unnamed.ToastUtils;

public class AboutFragment extends Fragment {
    /**
     * These are the result keys under which the parent fragment manager delivers theme and
     * language picker results to the listeners registered in onViewCreated.
     */
    private static final String THEME_PICKER_RESULT_KEY = "theme_picker_result";
    private static final String LANGUAGE_PICKER_RESULT_KEY = "language_picker_result";

    /**
     * Set in onAttach and cleared in onDetach; null means detached, and then updateState and
     * onPurchaseSuccess skip their work.
     */
    public Context context;

    public FragmentAboutBinding binding;

    /**
     * Bindings are kept only for the rows whose subtitle or visibility updateState rewrites; they
     * are assigned in onViewCreated and nulled in onDestroyView, so they are valid only while the
     * view exists.
     */
    public AboutRowBinding themeRow;
    public AboutRowBinding languageRow;
    public AboutMenuVisibilitySwitch autoHideSwitch;
    public AboutRowBinding rateRow;

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentAboutBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Drops every view reference so nothing holds the destroyed hierarchy; a later updateState
        // sees binding as null and returns.
        super.onDestroyView();

        themeRow = null;
        languageRow = null;
        autoHideSwitch = null;
        rateRow = null;
        binding = null;
    }

    @Override
    public void onDetach() {
        context = null;
        super.onDetach();
    }

    public void onPurchaseSuccess() {
        if (context != null) {
            ToastUtils.show(context, R.string.msg_app_plus_thanks_purchase);
        }
        // Rereads the purchase flag, which hides the upgrade card and switches the icon and name
        // to the plus variants.
        refreshPurchaseState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes every row on resume, since OptionService values may have changed while the
        // fragment was not resumed.
        updateState();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewCompat.setAccessibilityHeading(binding.aboutAppName, true);
        ViewCompat.setAccessibilityHeading(binding.aboutAppSectionTitle, true);
        ViewCompat.setAccessibilityHeading(binding.aboutViewerSectionTitle, true);
        ViewCompat.setAccessibilityHeading(binding.aboutFamilyTitle, true);

        binding.aboutVersion.setText("5.0.9");

        // The banner is inflated directly into aboutUpgradeRows (attachToRoot true); its spoken
        // description joins the title, both benefits and the action label with periods, so a
        // screen reader reads the whole banner as one item.
        AboutPlusBannerBinding upgradeBinding = AboutPlusBannerBinding.inflate(LayoutInflater.from(binding.aboutUpgradeRows.getContext()), binding.aboutUpgradeRows, true);
        View upgradeRow = upgradeBinding.getRoot();
        ViewCompat.setScreenReaderFocusable(upgradeRow, true);
        upgradeRow.setContentDescription(getString(R.string.lbl_app_plus) + ". " + getString(R.string.lbl_app_plus_benefit_premium) + ". " + getString(R.string.lbl_app_plus_benefit_coffee) + ". " + getString(R.string.lbl_app_plus_action));
        // Auto-mirroring flips the arrow in right-to-left layouts.
        upgradeBinding.aboutBannerArrow.getDrawable().setAutoMirrored(true);
        upgradeRow.setOnClickListener(new AboutClickListener(this, (byte) 1));

        // Rows are appended in call order, so this order is the on-screen order, and each row
        // passes its own byte code to the shared listener type. Theme and language start with no
        // subtitle because updateState fills it in.
        themeRow = addRow(binding.aboutPreferencesRows, R.id.about_theme, R.drawable.ic_night_mode_24dp, R.string.lbl_theme, null, true, new AboutRowClickListener(this, (byte) 2));

        languageRow = addRow(binding.aboutPreferencesRows, R.id.about_language, R.drawable.ic_language_24dp, R.string.lbl_language, null, true, new AboutRowClickListener(this, (byte) 3));

        addRow(binding.aboutPreferencesRows, R.id.about_feedback, R.drawable.ic_feedback_24dp, R.string.lbl_feedback, getString(R.string.lbl_feedback_desc), true, new AboutRowClickListener(this, (byte) 4));

        rateRow = addRow(binding.aboutPreferencesRows, R.id.about_rate, R.drawable.ic_google_play_line_24dp, R.string.lbl_rate_app, getString(R.string.lbl_rate_app_desc), true, new AboutRowClickListener(this, (byte) 5));

        // Must run before updateState below, which dereferences autoHideSwitch.
        initAutoHideRow();

        binding.aboutFamilyTitle.setVisibility(View.VISIBLE);
        binding.aboutFamilyCard.setVisibility(View.VISIBLE);

        // Family app rows pass tintIcon false, so their full-colour icons keep their colours and
        // get the brand background with the smaller padding.
        addRow(binding.aboutFamilyRows, R.id.about_sale_app, R.mipmap.ic_family_apps_saleapp_144, R.string.lbl_family_apps_saleapp, getString(R.string.lbl_family_apps_saleapp_desc), false, new AboutRowClickListener(this, (byte) 6));

        addRow(binding.aboutFamilyRows, R.id.about_odf_app, R.mipmap.ic_family_apps_openofficeviewer_24dp, R.string.lbl_family_apps_openoffice_viewer, getString(R.string.lbl_family_apps_openoffice_viewer_desc), false, new AboutRowClickListener(this, (byte) 7));

        addRow(binding.aboutFamilyRows, R.id.about_barcode_app, R.mipmap.ic_family_apps_qrbarcode_24dp, R.string.lbl_family_apps_barcode, getString(R.string.lbl_family_apps_barcode_desc), false, new AboutRowClickListener(this, (byte) 0));

        binding.aboutDeveloper.setOnClickListener(new AboutClickListener(this, (byte) 0));

        // Needs themeRow, languageRow, autoHideSwitch and rateRow already assigned, otherwise it
        // would throw on the null bindings.
        updateState();

        // The listeners are tied to the view lifecycle owner, so picker results are handled only
        // while this view exists.
        getParentFragmentManager().setFragmentResultListener(THEME_PICKER_RESULT_KEY, getViewLifecycleOwner(), new AboutPreferenceListener(this, (byte) 0));
        getParentFragmentManager().setFragmentResultListener(LANGUAGE_PICKER_RESULT_KEY, getViewLifecycleOwner(), new AboutPreferenceListener(this, (byte) 1));
    }

    /**
     * Inflates one row without attaching it, configures it, appends it to the end of container and
     * returns its binding so callers can change its text later. A null subtitle hides the subtitle
     * line, and tintIcon chooses between a theme tint with 4dp padding and a brand background with
     * 2dp padding.
     */
    public final AboutRowBinding addRow(ViewGroup container, int rowId, @DrawableRes int iconRes, @StringRes int titleRes, @Nullable String subtitle, boolean tintIcon, Runnable action) {
        Context rowContext = container.getContext();
        AboutRowBinding rowBinding = AboutRowBinding.inflate(LayoutInflater.from(rowContext), container, false);
        View row = rowBinding.getRoot();
        row.setId(rowId);

        rowBinding.aboutRowTitle.setText(titleRes);
        rowBinding.aboutRowSubtitle.setText(subtitle);
        rowBinding.aboutRowSubtitle.setVisibility(subtitle == null ? View.GONE : View.VISIBLE);
        rowBinding.aboutRowIcon.setImageResource(iconRes);
        if (tintIcon) {
            rowBinding.aboutRowIcon.setImageTintList(ColorStateList.valueOf(rowContext.getColor(R.color.colorMenuItemIcon)));
        } else {
            rowBinding.aboutRowIcon.setBackgroundResource(R.drawable.about_brand_icon_background);
        }
        int iconPaddingDp = tintIcon ? 4 : 2;
        // Converts dp to pixels with rounding; at density 2.75, 4dp gives 11px, and 2dp gives 5.5,
        // which rounds to 6px.
        int iconPaddingPx = Math.round(iconPaddingDp * rowContext.getResources().getDisplayMetrics().density);
        rowBinding.aboutRowIcon.setPadding(iconPaddingPx, iconPaddingPx, iconPaddingPx, iconPaddingPx);
        rowBinding.aboutRowArrow.getDrawable().setAutoMirrored(true);
        rowBinding.aboutRowArrow.setVisibility(View.VISIBLE);

        row.setFocusable(true);
        row.setClickable(true);
        ViewCompat.setScreenReaderFocusable(row, true);
        // Clicks go through RowRunnableListener, which receives the row's action runnable.
        row.setOnClickListener(new RowRunnableListener(this, action, (byte) 0));
        container.addView(row);
        return rowBinding;
    }

    public final void updateState() {
        // This can be reached after the view is destroyed or the fragment detached (from onResume
        // or onPurchaseSuccess), and in that case it does nothing.
        if (binding == null || context == null) {
            return;
        }

        OptionService optionService = new OptionService(context);
        boolean purchased = optionService.isPurchased();
        binding.aboutAppIcon.setImageResource(purchased ? R.mipmap.ic_launcher_round_plus : R.mipmap.ic_launcher_round);
        binding.aboutAppName.setText(purchased ? R.string.lbl_app_plus : R.string.app_name);
        binding.aboutUpgradeCard.setVisibility(purchased ? View.GONE : View.VISIBLE);

        // A theme value of 1 shows dark, 2 shows system default, and any other value, such as 0,
        // shows light.
        int theme = optionService.getTheme();
        themeRow.aboutRowSubtitle.setText(theme == 1 ? R.string.lbl_theme_dark : theme == 2 ? R.string.lbl_theme_system_default : R.string.lbl_theme_light);
        themeRow.aboutRowSubtitle.setVisibility(View.VISIBLE);
        languageRow.aboutRowSubtitle.setText(new LocaleLangService(context).getLanguageString());
        languageRow.aboutRowSubtitle.setVisibility(View.VISIBLE);
        autoHideSwitch.setChecked(optionService.isAutoHideViewerBarsOnScroll());
        // The rate row is hidden on Amazon devices and once the review has been clicked; otherwise
        // it is shown.
        rateRow.getRoot().setVisibility(AppCheckUtil.isAmazonDevice() || optionService.isReviewClicked() ? View.GONE : View.VISIBLE);
    }

    /**
     * Builds the auto-hide row with addRow and then turns it into a switch row. The stub becomes
     * an on/off label, the subtitle is always shown and the arrow is hidden. The row itself is
     * taken out of focus and accessibility, so the switch carries the spoken description.
     */
    private void initAutoHideRow() {
        Context rowsContext = binding.aboutViewerRows.getContext();
        AboutRowBinding autoHideBinding = addRow(binding.aboutViewerRows, R.id.about_auto_hide_bars, R.drawable.ic_excel_fullscreen_24dp, R.string.about_auto_hide_viewer_bars, null, true, new AboutRowClickListener(this, (byte) 1));

        TextView autoHideStateLabel = (TextView) autoHideBinding.aboutRowStateStub.inflate();
        autoHideBinding.aboutRowSubtitle.setVisibility(View.VISIBLE);
        autoHideBinding.aboutRowArrow.setVisibility(View.GONE);
        autoHideBinding.getRoot().setFocusable(false);
        autoHideBinding.getRoot().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        ViewCompat.setScreenReaderFocusable(autoHideBinding.getRoot(), false);
        autoHideBinding.aboutRowTitle.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        autoHideBinding.aboutRowSubtitle.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        // The switch is attached into the row root and stored in the field that
        // updateAutoHideState uses for its content description.
        autoHideSwitch = AboutAutoHideBarsSwitchBinding.inflate(LayoutInflater.from(rowsContext), autoHideBinding.getRoot(), true).getRoot();

        OptionService optionService = new OptionService(rowsContext);
        // The initial state is applied before the change listener is installed, so setting it here
        // does not reach AutoHideCheckListener.
        autoHideSwitch.setChecked(optionService.isAutoHideViewerBarsOnScroll());
        updateAutoHideState(autoHideBinding, autoHideStateLabel, autoHideSwitch.isChecked());
        autoHideSwitch.setOnCheckedChangeListener(new AutoHideCheckListener(this, autoHideBinding, autoHideStateLabel, optionService));
    }

    /** Shows the auto-hide state on the label, the row summary and the switch's content description. */
    public final void updateAutoHideState(AboutRowBinding autoHideBinding, TextView autoHideStateLabel, boolean enabled) {
        autoHideStateLabel.setText(enabled ? R.string.lbl_view_on : R.string.lbl_view_off);
        autoHideStateLabel.setActivated(enabled);
        autoHideBinding.aboutRowSubtitle.setText(enabled ? R.string.about_auto_hide_viewer_bars_on_summary : R.string.about_auto_hide_viewer_bars_off_summary);
        // Reads the subtitle right after setting it, so the description matches the new state: the
        // row title, a period, then the on or off summary.
        autoHideSwitch.setContentDescription(autoHideBinding.aboutRowTitle.getText() + ". " + autoHideBinding.aboutRowSubtitle.getText());
    }

    public void refreshPurchaseState() {
        updateState();
    }

    public void showRateApp(Context context) {
        // Only an Activity context goes on; any other context returns without a request.
        if (!(context instanceof Activity activity)) {
            return;
        }

        // Prefers the application context for the review client and falls back to the activity
        // when it is null.
        Context applicationContext = activity.getApplicationContext();
        if (applicationContext == null) {
            applicationContext = activity;
        }
        // No Play Store review service can be reached here: the request fails as it does when the
        // Play Store app is missing, with a Status of code -1, and the listener takes its failure
        // path.
        Status status = new Status(-1, String.format(Locale.getDefault(), "Review Error(%d): %s", -1, ""));
        Task<Object> requestTask = Tasks.forException(new ApiException(status));
        requestTask.addOnCompleteListener(activity, new AboutTaskCompletionListener(this, activity, applicationContext, activity));
    }
}
