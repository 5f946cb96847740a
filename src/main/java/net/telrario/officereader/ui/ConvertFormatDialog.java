package net.telrario.officereader.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.ArrayRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;
import java.util.Locale;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.views.ConvertFormatCard;
import net.telrario.officereader.utils.DialogUtils;
import net.telrario.officereader.utils.DrawableUtils;

import unnamed.AccessibilityUtils;
import unnamed.ActivityHelper;
import unnamed.ComplexColor;
import unnamed.ConfirmClickListener;
import unnamed.ConvertSheetDialog;
import unnamed.DialogDismissObserver;
import unnamed.DialogHandle;
import unnamed.DismissDialogClickListener;
import unnamed.DismissListener;
import unnamed.FormatCheckedListener;
import unnamed.HostActivity;
import unnamed.LifecycleRegistry;
import unnamed.LifecycleState;
import unnamed.OrientationRestorer;
import unnamed.TargetDetailsFunction;

/**
 * Builds the Convert-format picker: describes each offered conversion with a
 * per-format icon, title and footnote, checks the first, and reports the
 * selected offer index through the {@link IntConsumer} callback.
 */
public final class ConvertFormatDialog {
    // Matches "source ➔ target (footnote)" conversion offer strings.
    public static final Pattern CONVERSION_PATTERN =
            Pattern.compile("^\\s*([a-zA-Z0-9/]+)\\s*\u2794\\s*([a-zA-Z0-9]+)(?:\\s*\\(.*\\))?\\s*$");

    /**
     * Per-offer details. Any field may be null, and a non-null message replaces the format's
     * default footnote.
     */
    public static final class TargetDetails {
        public final String title;
        public final String subtitle;
        public final String message;

        public TargetDetails(String title, String subtitle, String message) {
            this.title = title;
            this.subtitle = subtitle;
            this.message = message;
        }
    }

    /**
     * True only for a non-null activity that is neither finishing nor destroyed and is at least
     * STARTED. The lifecycle must be a LifecycleRegistry, or the cast throws.
     */
    public static boolean isActivityUsable(HostActivity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed()
                && ((LifecycleRegistry) activity.getLifecycle()).state.isAtLeast(LifecycleState.STARTED);
    }

    /**
     * Parse a "source ➔ target (footnote)" conversion string to create an enhanced title and an icon resource.
     *
     * @param context  The context used to access string resources.
     * @param offer    The "source ➔ target (footnote)" string to match the pattern.
     *                 Unrecognized strings fall back to the raw offer string with a
     *                 generic file icon.
     * @param subtitle Replaces the format's default footnote when not null.
     * @return A {@link ComplexColor} object containing the formatted title and an icon resource.
     */
    @NonNull
    public static ComplexColor describeFormat(@NonNull Context context, @NonNull String offer, @Nullable String subtitle) {
        // The whole string must match. The source may hold letters, digits and "/", the target
        // only letters and digits, and a trailing parenthesised footnote is optional and ignored.
        // For example, "DOC ➔ PDF (layout may change)" gives group 1 "DOC" and group 2 "PDF".
        final Matcher matcher = CONVERSION_PATTERN.matcher(offer);
        if (!matcher.matches()) {
            // An unmatched offer keeps its raw text as the title, has a null format tag and uses
            // the generic file icon.
            return new ComplexColor(offer, null, R.drawable.ic_file_24dp, (byte) 5);
        }

        // Locale.ROOT keeps the case mapping independent of the device language, so "PDF" always
        // becomes "pdf".
        final String targetExt = matcher.group(2).toLowerCase(Locale.ROOT);
        final String title;
        final int message;
        final int iconRes;

        switch (targetExt) {
            case "txt" -> {
                title = context.getString(R.string.lbl_text);
                message = R.string.msg_convert_format_txt;
                iconRes = R.drawable.ic_file_text_24dp;
            }
            case "pdf" -> {
                title = context.getString(R.string.lbl_pdf);
                // A PDF-to-PDF offer uses the raster message, and any other source uses the plain
                // PDF one. The source comparison ignores case.
                message = "pdf".equalsIgnoreCase(matcher.group(1))
                        ? R.string.msg_convert_format_raster
                        : R.string.msg_convert_format_pdf;
                iconRes = R.drawable.ic_pdf_file_24dp;
            }
            case "xlsx" -> {
                title = context.getString(R.string.lbl_excel);
                message = R.string.msg_convert_format_xlsx;
                iconRes = R.drawable.ic_excel_file_24dp;
            }
            case "docx" -> {
                title = context.getString(R.string.lbl_word);
                message = R.string.msg_convert_format_docx;
                iconRes = R.drawable.ic_word_file_24dp;
            }
            case "pptx" -> {
                title = context.getString(R.string.lbl_powerpoint);
                message = R.string.msg_convert_format_pptx;
                iconRes = R.drawable.ic_powerpoint_file_24dp;
            }
            case "xml" -> {
                // The XML and JSON titles are literal, not string resources.
                title = "XML";
                message = R.string.msg_convert_format_xml;
                iconRes = R.drawable.ic_file_code_24dp;
            }
            case "json" -> {
                title = "JSON";
                message = R.string.msg_convert_format_json;
                iconRes = R.drawable.ic_file_code_24dp;
            }
            // An unknown target falls back the same way as an unmatched offer, so a pattern match
            // alone does not guarantee a format tag.
            default -> {
                return new ComplexColor(offer, null, R.drawable.ic_file_24dp, (byte) 5);
            }
        }

        // SpannableString span indices are UTF-16 code units; String.length()
        // counts them directly, so Character.isBMP per code point is not needed.
        final String footnote = subtitle != null ? subtitle : context.getString(message);
        // The newline sits between title and footnote, so the footnote spans start at
        // title.length() + 1. With title "PDF", bold covers [0, 3) and the footnote runs from 4 to
        // the end.
        final SpannableString ss = new SpannableString(title + "\n" + footnote);

        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 12 sp converted to pixels for this display and rounded. At a font scale factor of 2.0
        // this is 24 px.
        final int subtitleSize = Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 12f, context.getResources().getDisplayMetrics()));
        ss.setSpan(new AbsoluteSizeSpan(subtitleSize), title.length() + 1, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(
                new ForegroundColorSpan(context.getColor(R.color.textColorSecondary)),
                title.length() + 1,
                ss.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // The format tag is the upper-cased target, so "pdf" becomes "PDF".
        final String targetFormatTag = targetExt.toUpperCase(Locale.ROOT);
        return new ComplexColor(ss, targetFormatTag, iconRes, (byte) 5);
    }

    /**
     * Shows the Convert-format picker for {@code sourceFile}.
     */
    @Nullable
    public static DialogHandle show(
            @NonNull HostActivity activity,
            @NonNull String sourceFile,
            @ArrayRes int conversionOffersRes,
            @NonNull IntConsumer onConvertSelected
    ) {
        if (!isActivityUsable(activity)) {
            return null;
        }
        CharSequence[] conversionOffers = activity.getResources().getTextArray(conversionOffersRes);
        return show(activity, sourceFile, conversionOffers, onConvertSelected);
    }

    @Nullable
    public static DialogHandle show(
            @NonNull HostActivity activity,
            @NonNull String sourceFile,
            @NonNull CharSequence[] conversionOffers,
            @NonNull IntConsumer onConvertSelected
    ) {
        return show(activity, sourceFile, conversionOffers, onConvertSelected, null);
    }

    @Nullable
    public static DialogHandle show(
            @NonNull HostActivity activity,
            @NonNull String sourceFile,
            @NonNull CharSequence[] conversionOffers,
            @NonNull IntConsumer onConvertSelected,
            @Nullable String mode
    ) {
        return show(activity, sourceFile, conversionOffers, onConvertSelected, mode, null);
    }

    /**
     * Shows the Convert-format picker for {@code sourceFile} with the same
     * target details for every offer; one card is built per
     * {@code conversionOffers} entry.
     *
     * @param onConvertSelected receives the selected offer index.
     * @return the showing dialog, or null when inputs are unusable.
     */
    @Nullable
    public static DialogHandle show(
            @NonNull HostActivity activity,
            @NonNull String sourceFile,
            @NonNull CharSequence[] conversionOffers,
            @NonNull IntConsumer onConvertSelected,
            @Nullable String mode1,
            @Nullable String mode2
    ) {
        // The details carry a null message, so each card keeps its format's default footnote.
        return showWithTargetDetails(activity, sourceFile, conversionOffers, onConvertSelected,
                new TargetDetailsFunction((byte) 0, new TargetDetails(mode1, mode2, null)));
    }

    /**
     * Shows the Convert-format picker for {@code sourceFile}, asking
     * {@code targetDetailsForOffer} for the details of each offer. Returns
     * null when any input is unusable, including a blank offer entry.
     */
    @Nullable
    public static DialogHandle showWithTargetDetails(
            @NonNull HostActivity activity,
            @NonNull String sourceFile,
            @NonNull CharSequence[] conversionOffers,
            @NonNull IntConsumer onConvertSelected,
            @NonNull IntFunction<TargetDetails> targetDetailsForOffer
    ) {
        // The annotations are not enforced at run time, so nulls and a blank source path are
        // rejected here.
        if (!isActivityUsable(activity)
                || sourceFile == null
                || sourceFile.trim().isEmpty()
                || conversionOffers == null
                || conversionOffers.length == 0
                || onConvertSelected == null
                || targetDetailsForOffer == null) {
            return null;
        }
        // Every offer is validated before anything is built, so a null or blank entry rejects the
        // whole picker and never leaves a half-built dialog. Index positions are kept, so the
        // reported index matches the caller's array.
        final String[] conversionOfferTexts = new String[conversionOffers.length];
        for (int i = 0; i < conversionOffers.length; i++) {
            if (conversionOffers[i] == null || conversionOffers[i].toString().trim().isEmpty()) {
                return null;
            }
            conversionOfferTexts[i] = conversionOffers[i].toString();
        }

        // These are declared outside the try so the failure path below can release them.
        ConvertSheetDialog dialog = null;
        OrientationRestorer restoreOrientation = null;
        try {
            dialog = new ConvertSheetDialog(activity, R.style.ConvertDialogTheme);
            final LayoutInflater inflater = LayoutInflater.from(dialog.getContext());
            final View view = inflater.inflate(R.layout.dialog_convert_format, null);
            dialog.setContentView(view);
            // Open expanded, capped at 90% of the screen height.
            final BottomSheetBehavior<FrameLayout> behavior = dialog.getBehavior();
            behavior.setHideable(true);
            behavior.setSkipCollapsed(true);
            // The cast truncates. A 2400 px tall display gives 2160.
            behavior.setMaxHeight((int) (activity.getResources().getDisplayMetrics().heightPixels * 0.90f));
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            final File file = new File(sourceFile);
            final String fileName = file.getName();
            ((ImageView) view.findViewById(R.id.convert_source_icon))
                    .setImageResource(DrawableUtils.getImageResourceId(fileName));
            final TextView fileNameView = view.findViewById(R.id.convert_filename);
            fileNameView.setText(fileName);
            fileNameView.setContentDescription(fileName);
            final TextView sourceMetadataView = view.findViewById(R.id.convert_source_metadata);
            // -1 is passed when the path is not an existing regular file. File.length would report
            // 0 there, so the two cases could not be told apart.
            final String sourceMetadata = FileConfirmationMetadata.format(view.getContext(), fileName, file.isFile() ? file.length() : -1);

            final TextView destinationValue = view.findViewById(R.id.convert_destination);
            final RadioGroup formatGroup = view.findViewById(R.id.convert_formats);

            final ComplexColor[] offers = new ComplexColor[conversionOfferTexts.length];
            final TargetDetails[] initialTargetDetails = new TargetDetails[conversionOfferTexts.length];
            for (int i = 0; i < offers.length; i++) {
                // Details are requested once per index, in order from 0, and kept for the
                // checked-change listener. A null result throws at targetDetails.message, which
                // the catch below turns into a null return.
                final TargetDetails targetDetails = initialTargetDetails[i] = targetDetailsForOffer.apply(i);
                offers[i] = describeFormat(view.getContext(), conversionOfferTexts[i], targetDetails.message);
                final ConvertFormatCard card = (ConvertFormatCard)
                        inflater.inflate(R.layout.item_convert_format, formatGroup, false);
                // Each card needs a distinct id so RadioGroup.check can select it.
                card.setId(View.generateViewId());
                // Hide the radio-button drawable; the format icon marks the card.
                card.setButtonDrawable(null);
                card.setText((CharSequence) offers[i].title);
                card.setFormatIconResource(offers[i].iconResId);
                formatGroup.addView(card);
            }

            final TextView confirmButton = view.findViewById(R.id.convert_confirm);
            // The listener is registered before the first check, so checking card 0 fires it and
            // fills the destination, metadata and confirm button right away.
            formatGroup.setOnCheckedChangeListener(new FormatCheckedListener(offers, initialTargetDetails,
                    sourceMetadata, sourceMetadataView, destinationValue, confirmButton, activity));
            // There is at least one card here, since an empty offer array returned null earlier.
            formatGroup.check(formatGroup.getChildAt(0).getId());
            AccessibilityUtils.setAccessibilityTitle(view, activity.getString(R.string.lbl_convert));

            // The requested orientation is read before lockOrientation below, so the restorer
            // returns to the pre-dialog request.
            final int restoredOrientation = activity.getRequestedOrientation();
            final DialogDismissObserver dismissObserver = new DialogDismissObserver((byte) 0, dialog);
            final boolean[] orientationRestored = new boolean[]{false};
            final boolean[] endsOrientationSession = new boolean[]{false};
            restoreOrientation = new OrientationRestorer(
                    orientationRestored, activity, dismissObserver, endsOrientationSession, restoredOrientation, (byte) 2
            );
            dialog.setOnDismissListener(new DismissListener((byte) 2, restoreOrientation));
            activity.getLifecycle().addObserver(dismissObserver);

            final boolean[] selectionEmitted = new boolean[] {false};
            view.findViewById(R.id.convert_confirm).setOnClickListener(
                    new ConfirmClickListener(selectionEmitted, dialog, activity, formatGroup,
                            conversionOfferTexts, restoreOrientation, onConvertSelected, (byte) 0)
            );
            view.findViewById(R.id.convert_close).setOnClickListener(new DismissDialogClickListener(dialog, (byte) 0));
            view.findViewById(R.id.convert_cancel).setOnClickListener(new DismissDialogClickListener(dialog, (byte) 1));

            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            // The flag becomes true only right before the orientation is locked.
            endsOrientationSession[0] = true;
            ActivityHelper.lockOrientation(activity);
            DialogUtils.showGuarded(dialog);
            return dialog;
        } catch (RuntimeException ignored) {
            // Fall through to clean up the partly built dialog.
        }

        DialogUtils.dismiss(dialog);
        if (restoreOrientation != null) {
            restoreOrientation.run();
        }
        return null;
    }

}
