/*
 * Bottom-sheet language picker that shows a device-default option plus a fixed list of languages
 * as checkable buttons. A tap stores the choice in pendingLanguage, and Apply publishes it as a
 * fragment result under REQUEST_KEY. The initial choice comes from the arguments built by
 * newInstance, and after recreation the saved pending choice overrides it. Every tap rebinds all
 * buttons, so only the pending option is checked and the Apply label names it. While started, a
 * layout-change listener sits on the activity's decor view, and adjustSheetHeight sizes the sheet
 * from the visible window.
 */
package net.telrario.officereader.ui.fragments;

import androidx.fragment.app.FragmentActivity;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.Lifecycle;
import android.app.Dialog;
import android.app.LocaleManager;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;

import java.util.Locale;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.DialogTouchGuard;

import unnamed.FormatDialogHandle;
import unnamed.HostActivity;
import unnamed.LanguagePickerSheetDialog;
import unnamed.LayoutChangeListener2;


import unnamed.SizeMath;
import unnamed.ThemedDialogFragment;

public class LanguagePickerDialogFragment extends ThemedDialogFragment {
    /**
     * Used as the key both in the arguments bundle and in the published result bundle.
     */
    public static final String RESULT_LANGUAGE = "language";
    /**
     * Stands for following the device language. It has no label resource or locale, so callers
     * substitute language_picker_use_device for its title and query the system locale for its
     * subtitle. findOption returns it for any code not in LANGUAGE_OPTIONS.
     */
    public static final LanguageOption SYSTEM_OPTION =
            new LanguageOption("sys", R.id.menu_language_system, 0, null);
    /**
     * Array order is the order of buttons in the grid. Codes are matched ignoring case, so each
     * must be unique ignoring case; each buttonId must also be unique because bindOptionButton
     * finds buttons by id.
     */
    public static final LanguageOption[] LANGUAGE_OPTIONS = {
            new LanguageOption("ko", R.id.menu_language_ko, R.string.language_native_ko,
                    Locale.KOREAN),
            new LanguageOption("en", R.id.menu_language_en, R.string.language_native_en, Locale.ENGLISH),
            new LanguageOption("ja", R.id.menu_language_ja, R.string.language_native_ja,
                    Locale.JAPANESE),
            new LanguageOption("zh-rCN", R.id.menu_language_zh_rCN,
                    R.string.language_native_zh_cn, Locale.SIMPLIFIED_CHINESE),
            new LanguageOption("zh-rTW", R.id.menu_language_zh_rTW,
                    R.string.language_native_zh_tw, Locale.TRADITIONAL_CHINESE),
            new LanguageOption("de", R.id.menu_language_de, R.string.language_native_de,
                    Locale.GERMAN),
            new LanguageOption("fr", R.id.menu_language_fr, R.string.language_native_fr,
                    Locale.FRENCH),
            new LanguageOption("es", R.id.menu_language_es, R.string.language_native_es,
                    new Locale("es")),
            new LanguageOption("pt", R.id.menu_language_pt, R.string.language_native_pt,
                    new Locale("pt")),
            new LanguageOption("it", R.id.menu_language_it, R.string.language_native_it,
                    Locale.ITALIAN),
            new LanguageOption("nl", R.id.menu_language_nl, R.string.language_native_nl,
                    new Locale("nl")),
            new LanguageOption("sv", R.id.menu_language_sv, R.string.language_native_sv,
                    new Locale("sv")),
            new LanguageOption("da", R.id.menu_language_da, R.string.language_native_da,
                    new Locale("da")),
            new LanguageOption("pl", R.id.menu_language_pl, R.string.language_native_pl,
                    new Locale("pl")),
            new LanguageOption("tr", R.id.menu_language_tr, R.string.language_native_tr,
                    new Locale("tr")),
            new LanguageOption("ru", R.id.menu_language_ru, R.string.language_native_ru,
                    new Locale("ru")),
            new LanguageOption("uk", R.id.menu_language_uk, R.string.language_native_uk,
                    new Locale("uk")),
            new LanguageOption("in", R.id.menu_language_in, R.string.language_native_in,
                    new Locale("in")),
            new LanguageOption("vi", R.id.menu_language_vi, R.string.language_native_vi,
                    new Locale("vi")),
            new LanguageOption("hi", R.id.menu_language_hi, R.string.language_native_hi,
                    new Locale("hi")),
            new LanguageOption("el", R.id.menu_language_el, R.string.language_native_el,
                    new Locale("el")),
            new LanguageOption("hu", R.id.menu_language_hu, R.string.language_native_hu,
                    new Locale("hu")),
            new LanguageOption("sk", R.id.menu_language_sk, R.string.language_native_sk,
                    new Locale("sk")),
            new LanguageOption("ku", R.id.menu_language_ku, R.string.language_native_ku,
                    new Locale("ku"))
    };
    /** One choice of the picker: its code, its button's id, its native name and its locale. */
    public static final class LanguageOption {
        public final String code;
        public final int buttonId;
        public final int labelRes;
        public final Locale locale;

        public LanguageOption(String code, int buttonId, int labelRes, Locale locale) {
            this.code = code;
            this.buttonId = buttonId;
            this.labelRes = labelRes;
            this.locale = locale;
        }
    }

    public static final String REQUEST_KEY = "language_picker_result";
    public static final String TAG = "language_dialog";
    public View decorView;
    /**
     * Holds an option code in this class: onCreate normalises it through findOption and taps set
     * it from an option's code. This keeps the exact equals in bindOptionButton valid.
     */
    public String pendingLanguage;
    /**
     * Set on dismiss and just before Apply dismisses, so isInteractionSafe rejects a second Apply
     * tap that arrives before the dialog closes.
     */
    public boolean dismissed;
    /**
     * Added to the decor view in onStart and removed in onStop, so it is registered only while the
     * dialog is started.
     */
    public final LayoutChangeListener2 layoutChangeListener =
            new LayoutChangeListener2((byte) 10, this);

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustSheetHeight();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precedence runs from the system code, to the argument, to the saved pending choice; for
        // example argument "fr" with saved "de" gives "de". The result passes through findOption,
        // so an unknown code such as "xx" becomes the system code.
        String chosen = SYSTEM_OPTION.code;
        if (getArguments() != null) {
            chosen = getArguments().getString(RESULT_LANGUAGE, SYSTEM_OPTION.code);
        }
        if (savedInstanceState != null) {
            chosen = savedInstanceState.getString("pending_language", chosen);
        }
        pendingLanguage = findOption(chosen).code;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new LanguagePickerSheetDialog(requireContext(), R.style.LanguagePickerDialogTheme);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.language_picker_sheet, container, false);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        dismissed = true;
        super.onDismiss(dialog);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key onCreate reads, so a choice that was not yet applied survives
        // recreation.
        outState.putString("pending_language", pendingLanguage);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The decor view is kept so onStop can remove the same listener and adjustSheetHeight can
        // measure the visible frame; the height is recomputed on every start.
        DialogTouchGuard.install(getDialog());
        decorView = requireActivity().getWindow().getDecorView();
        decorView.addOnLayoutChangeListener(layoutChangeListener);
        adjustSheetHeight();
    }

    @Override
    public void onStop() {
        if (decorView != null) {
            decorView.removeOnLayoutChangeListener(layoutChangeListener);
        }
        decorView = null;
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewCompat.setAccessibilityPaneTitle(view, getString(R.string.lbl_choose_language));
        ViewCompat.setAccessibilityHeading(view.findViewById(R.id.language_picker_heading), true);
        ViewCompat.setAccessibilityHeading(view.findViewById(R.id.language_picker_available), true);
        // Option subtitles are rendered in the first locale of the app's current configuration.
        Locale displayLocale = getResources().getConfiguration().getLocales()
                .get(0);
        // The summary names the language passed in the arguments rather than pendingLanguage, so
        // it stays fixed while the user taps options.
        String initialLanguage = getArguments() == null
                ? SYSTEM_OPTION.code : getArguments().getString(RESULT_LANGUAGE);
        LanguageOption current = findOption(initialLanguage);
        TextView summary = view.findViewById(R.id.language_picker_current);
        summary.setText(getString(R.string.language_picker_current,
                getString(
                        current == SYSTEM_OPTION ? R.string.language_picker_use_device
                                : current.labelRes)));

        ViewGroup systemContainer = view.findViewById(R.id.language_picker_system_container);
        MaterialButton systemButton = addOptionButton(systemContainer, SYSTEM_OPTION);
        // 56 dp minimum height; at density 3.0 that is 168 px.
        int minimumHeight = Math.round(56F * getResources().getDisplayMetrics().density);
        systemButton.setMinimumHeight(minimumHeight);
        ViewGroup grid = view.findViewById(R.id.language_picker_grid);
        // All buttons must exist before bindOptions runs, since it finds each one by id.
        for (LanguageOption option : LANGUAGE_OPTIONS) {
            addOptionButton(grid, option);
        }
        view.findViewById(R.id.language_picker_close)
                .setOnClickListener(v -> dismiss());
        view.findViewById(R.id.language_picker_apply)
                .setOnClickListener(v -> {
                    // Apply publishes only when every isInteractionSafe check passes; dismissed is
                    // set first, so a repeated tap before the dialog closes fails that check.
                    if (!isInteractionSafe()) {
                        return;
                    }
                    dismissed = true;
                    Bundle result = new Bundle();
                    result.putString(RESULT_LANGUAGE, pendingLanguage);
                    // The result goes to the parent fragment manager under REQUEST_KEY, where the
                    // requester's listener receives it.
                    getParentFragmentManager().setFragmentResult(REQUEST_KEY, result);
                    dismiss();
                });
        view.findViewById(R.id.language_picker_apply)
                .setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        bindOptions(view, displayLocale);
    }

    /**
     * Linear search ignoring case. A null code matches nothing, because equalsIgnoreCase(null) is
     * false, and yields SYSTEM_OPTION; "sys" is not in the list and yields SYSTEM_OPTION as well.
     */
    public static LanguageOption findOption(String code) {
        for (LanguageOption option : LANGUAGE_OPTIONS) {
            if (option.code.equalsIgnoreCase(code)) {
                return option;
            }
        }
        return SYSTEM_OPTION;
    }

    public static LanguagePickerDialogFragment newInstance(String language) {
        LanguagePickerDialogFragment fragment = new LanguagePickerDialogFragment();
        Bundle arguments = new Bundle();
        // The code is normalised here, so an unknown or differently cased code is stored in
        // canonical form or as the system code.
        arguments.putString(RESULT_LANGUAGE, findOption(language).code);
        fragment.setArguments(arguments);
        return fragment;
    }

    public static boolean isSupportedLanguage(String language) {
        // True for a listed code in any case, such as "FR", and also for "sys", whose fallback
        // SYSTEM_OPTION has that same code. "xx" maps to "sys" and returns false; null returns
        // false before the lookup.
        return language != null && findOption(language).code.equalsIgnoreCase(language);
    }

    /**
     * Does nothing unless the dialog is a FormatDialogHandle. The height basis is the display
     * height, reduced to the visible window frame, or to the decor view height when the frame is
     * empty. For example, with a display of 2400 and a visible frame of 2200, 2200 goes to
     * MathHelper.scale with 0.85.
     */
    public final void adjustSheetHeight() {
        if (!(getDialog() instanceof FormatDialogHandle)) {
            return;
        }
        FormatDialogHandle dialog = (FormatDialogHandle) getDialog();
        BottomSheetBehavior behavior = dialog.getBehavior();
        behavior.setSkipCollapsed(true);
        behavior.setHideable(true);
        behavior.setFitToContents(true);
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // decorView is null before onStart and after onStop, so a configuration change then uses
        // the raw display height.
        if (decorView != null) {
            Rect visibleFrame = new Rect();
            decorView.getWindowVisibleDisplayFrame(visibleFrame);
            if (visibleFrame.height() > 0) {
                screenHeight = Math.min(screenHeight, visibleFrame.height());
            } else if (decorView.getHeight() > 0) {
                screenHeight = Math.min(screenHeight, decorView.getHeight());
            }
        }
        int maximumHeight = SizeMath.scale(
                screenHeight, 0.85F, 1);
        // The new value is written and the sheet re-laid out only when it differs, so repeated
        // calls with an unchanged window request no layout.
        if (behavior.getMaxHeight() != maximumHeight) {
            behavior.setMaxHeight(maximumHeight);
            FrameLayout sheet = dialog.findViewById(
                    R.id.design_bottom_sheet);
            if (sheet != null) {
                sheet.requestLayout();
            }
        }
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Inflated without attaching and then added explicitly; the button takes the option's buttonId
     * so bindOptionButton can find it. A tap only changes pendingLanguage and rebinds, and nothing
     * is published until Apply.
     */
    public final MaterialButton addOptionButton(ViewGroup container, LanguageOption option) {
        MaterialButton button = (MaterialButton) LayoutInflater.from(container.getContext())
                .inflate(R.layout.language_picker_item, container, false);
        button.setId(option.buttonId);
        button.setOnClickListener(v -> {
            pendingLanguage = option.code;
            bindOptions(requireView(), getResources().getConfiguration().getLocales().get(0));
        });
        container.addView(button);
        return button;
    }

    /**
     * Rebinds every option and then the Apply label from the same pendingLanguage, so the checked
     * button and the label always agree.
     */
    public final void bindOptions(View view, Locale displayLocale) {
        bindOptionButton(view, SYSTEM_OPTION, displayLocale);
        for (LanguageOption option : LANGUAGE_OPTIONS) {
            bindOptionButton(view, option, displayLocale);
        }
        MaterialButton applyButton = view.findViewById(R.id.language_picker_apply);
        LanguageOption selected = findOption(pendingLanguage);
        applyButton.setText(getString(R.string.language_picker_apply,
                getString(selected == SYSTEM_OPTION ? R.string.language_picker_use_device
                        : selected.labelRes)));
    }

    public final void bindOptionButton(View view, LanguageOption option, Locale displayLocale) {
        MaterialButton button = view.findViewById(option.buttonId);
        // Exact equals is enough here because pendingLanguage always holds a canonical option
        // code.
        boolean selected = option.code.equals(pendingLanguage);
        String title = getString(
                option == SYSTEM_OPTION ? R.string.language_picker_use_device : option.labelRes);
        String subtitle;
        if (option == SYSTEM_OPTION) {
            java.util.Locale locale;
            // From API 33, the device locale comes from LocaleManager. When the service or its
            // list is missing or empty, and on older versions, the first locale of the system
            // Resources is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                LocaleManager localeManager = requireContext().getSystemService(
                        LocaleManager.class);
                LocaleList systemLocales = localeManager == null ? null
                        : localeManager.getSystemLocales();
                locale = systemLocales == null || systemLocales.isEmpty()
                        ? Resources.getSystem().getConfiguration().getLocales().get(0)
                        : systemLocales.get(0);
            } else {
                locale = Resources.getSystem().getConfiguration().getLocales().get(0);
            }
            subtitle = getString(R.string.language_picker_device_current,
                    locale.getDisplayName(displayLocale));
        } else {
            // Language names are shown in the display locale; for example, Locale.GERMAN under an
            // English display locale yields "German".
            subtitle = option.locale.getDisplayName(displayLocale);
        }
        // Title and subtitle share one text separated by a newline. Both spans cover only the
        // range from subtitleStart to the end, scaling the subtitle to 0.85714287 of the size and
        // tinting it textColorSecondary.
        SpannableStringBuilder text = new SpannableStringBuilder(title)
                .append('\n');
        int subtitleStart = text.length();
        text.append(subtitle);
        text.setSpan(new RelativeSizeSpan(0.85714287F), subtitleStart, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(
                        button.getContext().getColor(R.color.textColorSecondary)), subtitleStart,
                text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        button.setText(text);
        // The content description joins title and subtitle with ". " so both parts are read as
        // separate phrases.
        button.setContentDescription(title + ". " + subtitle);
        button.setChecked(selected);
        // Resource id 0 removes the check icon from options that are not selected.
        button.setIconResource(selected ? R.drawable.ic_check_24dp : 0);
    }

    /**
     * Requires that the dialog was not dismissed, the fragment is added with a view, the activity
     * is live and not finishing, the dialog is showing, and the activity lifecycle is at least
     * RESUMED, plus two further conditions on the parent fragment manager.
     */
    public final boolean isInteractionSafe() {
        FragmentActivity activity = getActivity();
        Dialog dialog = getDialog();
        return !dismissed
                && isAdded()
                && getView() != null
                && activity != null
                && !activity.isFinishing()
                && !activity.isDestroyed()
                && dialog != null
                && dialog.isShowing()
                && activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)
                && !getParentFragmentManager().isStateSaved()
                && !getParentFragmentManager().isDestroyed();
    }
}
