/*
 * Builds a dialog that edits one PDF form field. showText and showChoices reject null, read-only
 * or unusable fields, then call createFormDialog. createFormDialog checks that the host is active
 * and that the confirmed supplier returns true, inflates the dialog layout and puts either a text
 * input or a choice list into its body. The shared error view moves into that body. One
 * FormSubmitAction, holding the callbacks, the input or list and a one-element done flag, serves
 * the confirm button and, for text fields, the keyboard action. A RuntimeException during setup
 * dismisses the dialog, runs the dismissal dispatcher if it was built, and returns null.
 */
package net.telrario.officereader.ui;

import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.shockwave.pdfium.PdfDocument;

import java.util.function.BooleanSupplier;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.DialogUtils;

import unnamed.AccessibilityUtils;
import unnamed.AppDialog;
import unnamed.ChoiceItemClickListener;
import unnamed.DialogClickListener;
import unnamed.DialogParams;
import unnamed.DismissListener;
import unnamed.DispatchingClickListener;
import unnamed.FormEditorActionListener;
import unnamed.FormSubmitAction;
import unnamed.HostActivity;
import unnamed.LifecycleRegistry;
import unnamed.LifecycleState;
import unnamed.MessageDialogBuilder;
import unnamed.RunnableDispatcher;

/**
 * Asks for a PDF form field's input: a choice field shows a list (multi-select
 * where the field allows it) and a text field an editable single- or
 * multi-line input, with cancel and confirm buttons.
 */
public final class PdfFormDialog {

    /** Receives the text the user confirmed. */
    public interface TextApply {
        /**
         * The returned boolean goes to FormSubmitAction through createFormDialog; what it means is
         * decided there.
         */
        boolean apply(@NonNull String text);
    }

    /** Receives the option indices the user confirmed. */
    public interface ChoiceApply {
        boolean apply(@NonNull int[] indices);
    }

    /** Whether the activity is alive and at least started. */
    public static boolean isHostActive(final @Nullable HostActivity activity) {
        // All four checks must pass: a finishing or destroyed activity, or one whose lifecycle is
        // below STARTED, gives false. The lifecycle must be a LifecycleRegistry for the cast to
        // succeed.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed()
            && ((LifecycleRegistry) activity.getLifecycle()).state.isAtLeast(LifecycleState.STARTED);
    }

    /** Sets the input type, line limits and IME options for the field. */
    public static void configureInputField(final @NonNull TextInputEditText input, final @NonNull PdfDocument.FormField field) {
        // Examples: a plain single-line field gets only TYPE_CLASS_TEXT; a multi-line field adds
        // MULTI_LINE and CAP_SENTENCES; a single-line password gets TEXT_VARIATION_PASSWORD and
        // NO_SUGGESTIONS; a multi-line password gets MULTI_LINE with the password flags and no
        // CAP_SENTENCES.
        final int inputType = InputType.TYPE_CLASS_TEXT | (field.isMultiline() ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0)
            | (field.isPassword() ? (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
            : (field.isMultiline() ? InputType.TYPE_TEXT_FLAG_CAP_SENTENCES : 0));
        input.setInputType(inputType);
        input.setSingleLine(!field.isMultiline());
        // Multi-line fields show between 3 and 6 lines, and single-line fields exactly one.
        input.setMinLines(field.isMultiline() ? 3 : 1);
        input.setMaxLines(field.isMultiline() ? 6 : 1);
        if (field.isPassword()) {
            // The transformation is set explicitly so the characters are masked as well as typed
            // as a password.
            input.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Multi-line fields get IME_ACTION_NONE so Enter can insert a newline; single-line fields
        // get DONE, which the editor action listener set in createFormDialog can handle.
        // NO_EXTRACT_UI keeps the full-screen extract editor from covering the dialog.
        input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | (field.isMultiline() ? EditorInfo.IME_ACTION_NONE : EditorInfo.IME_ACTION_DONE));
    }

    /** Stacks the action buttons vertically at a font scale of 1.3 and above. */
    public static void stackActionButtons(final @NonNull View view) {
        final float scale = view.getResources().getConfiguration().fontScale;
        // For example, a font scale of 1.15 leaves the buttons side by side, while 1.3 stacks
        // them.
        if (scale < 1.3f) {
            return;
        }

        // Each child of this layout must carry LinearLayout.LayoutParams, because of the cast
        // below.
        final LinearLayout actions = view.findViewById(R.id.pdf_form_actions);
        actions.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < actions.getChildCount(); i++) {
            final View button = actions.getChildAt(i);
            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)button.getLayoutParams();
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            params.weight = 0;
            // Only the first button gets a bottom margin, equal to its old end margin, so the
            // horizontal gap between the buttons becomes a vertical one.
            params.bottomMargin = i == 0 ? params.getMarginEnd() : 0;
            params.setMarginEnd(0);
            button.setLayoutParams(params);
        }
    }

    /**
     * Builds and shows the form dialog for either a text or a choice field;
     * returns the dialog, or {@code null} if it could not be shown.
     */
    public static @Nullable AppDialog createFormDialog(final @NonNull HostActivity activity, final @NonNull PdfDocument.FormField field,
        final BooleanSupplier confirmed, final @Nullable TextApply onText, final @Nullable ChoiceApply onChoice) {

        final HostActivity host = activity;
        // These checks run before the try block, so a failure here returns null without creating
        // anything.
        if (!isHostActive(host) || confirmed == null) {
            return null;
        }

        AppDialog dialog = null;
        RunnableDispatcher onDismissed = null;
        try {
            // The supplier is asked once, before anything is built; it is also passed to
            // FormSubmitAction below.
            if (!confirmed.getAsBoolean()) {
                return null;
            }

            final MessageDialogBuilder builder = new MessageDialogBuilder(host, R.style.PdfFormDialogTheme);
            final DialogParams params = (DialogParams) builder.params;
            final LayoutInflater inflater = LayoutInflater.from(params.context);
            // The layout is inflated without a parent and handed to the builder through
            // params.view before create().
            final View view = inflater.inflate(R.layout.pdf_form_dialog, null);
            params.view = view;
            // The dialog exists before the body is filled, so the listeners below can refer to it.
            dialog = builder.create();

            final FrameLayout container = view.findViewById(R.id.pdf_form_body);
            final View confirm = view.findViewById(R.id.pdf_form_confirm);

            // The error text is moved out of the dialog layout: next to the input
            // for a text field, into the list footer for a choice field.
            final TextView error = view.findViewById(R.id.pdf_form_error);
            ((LinearLayout)view).removeView(error);

            // This must run after the error view is removed, so that only the buttons are looped
            // over if the error sits in the same layout.
            stackActionButtons(view);

            final TextInputEditText input;
            final ListView choices;
            final View body;
            // A non-null onText selects the text form even if onChoice is also given; showText and
            // showChoices each pass only one callback.
            if (onText != null) {
                body = inflater.inflate(R.layout.pdf_form_text_body, container, false);
                container.addView(body);

                input = body.findViewById(R.id.pdf_form_input);
                configureInputField(input, field);
                final TextInputLayout inputLayout = body.findViewById(R.id.pdf_form_input_layout);
                ((LinearLayout)inputLayout.getParent()).addView(error);
                // Password fields also get a show/hide toggle icon.
                if (field.isPassword()) {
                    inputLayout.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
                }
                // The field's current value is prefilled, and after show() the caret moves to its
                // end.
                input.setText(field.getValue());
                input.addTextChangedListener(new ErrorClearWatcher(error));
                choices = null;
            } else {
                input = null;
                // The header holding the title and close button is a non-selectable list header,
                // so it scrolls with the options.
                choices = (ListView)inflater.inflate(R.layout.pdf_form_choice_body, container, false);
                container.addView(choices);
                body = inflater.inflate(R.layout.pdf_form_header, choices, false);
                choices.addHeaderView(body, null, false);

                // The footer gets list layout params in place of the ones it had in the dialog
                // layout.
                error.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                choices.addFooterView(error, null, false);

                // The options array is copied, so the adapter does not share the array returned by
                // the field.
                final String[] options = field.getOptions().clone();
                choices.setChoiceMode(field.isMultiSelect() ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
                choices.setAdapter(new ArrayAdapter<>(params.context,
                    field.isMultiSelect() ? R.layout.pdf_form_choice_multiple : R.layout.pdf_form_choice_single,
                    R.id.pdf_form_choice_label, options));

                // List positions are shifted by one for the header view.
                if (field.isMultiSelect()) {
                    // Out-of-range indices are skipped. For example, with 3 options and indices
                    // {0, 2, 5}, list positions 1 and 3 are checked and 5 is ignored.
                    for (final int index : field.getSelectedIndices()) {
                        if (index >= 0 && index < options.length) {
                            choices.setItemChecked(index + 1, true);
                        }
                    }
                } else {
                    // For a single choice, a valid first selected index wins. Otherwise the first
                    // option equal to the field value is used. For example, with no indices, value
                    // "B" and options {"A","B"}, list position 2 is checked.
                    int selected = -1;
                    final int[] indices = field.getSelectedIndices();
                    if (indices.length > 0 && indices[0] >= 0 && indices[0] < options.length) {
                        selected = indices[0];
                    } else {
                        for (int i = 0; i < options.length; i++) {
                            if (TextUtils.equals(options[i], field.getValue())) {
                                selected = i;
                                break;
                            }
                        }
                    }
                    if (selected >= 0) {
                        choices.setItemChecked(selected + 1, true);
                    }
                }

                choices.setOnItemClickListener(new ChoiceItemClickListener(error));
            }

            // The title falls back from the alternate name to the name, then to the generic input
            // label.
            final String safeLabel = !TextUtils.isEmpty(field.getAlternateName()) ? field.getAlternateName()
                : !TextUtils.isEmpty(field.getName()) ? field.getName() : host.getString(R.string.lbl_input);
            ((TextView)body.findViewById(R.id.pdf_form_title)).setText(safeLabel);

            // The close button lives in the body (the text body or the list header), while cancel
            // lives in the dialog layout.
            body.findViewById(R.id.pdf_form_close).setOnClickListener(new DialogClickListener(dialog, (byte) 4));
            view.findViewById(R.id.pdf_form_cancel).setOnClickListener(new DialogClickListener(dialog, (byte) 5));
            AccessibilityUtils.applyTitle(view, safeLabel);

            // A one-element array lets FormSubmitAction change this flag after this method
            // returns.
            final boolean[] doneOnce = {false};
            final FormSubmitAction confirmAction = new FormSubmitAction(doneOnce,
                dialog, host, confirm, confirmed, onText, input, onChoice, choices, error);
            confirm.setOnClickListener(new DispatchingClickListener((byte) 27, confirmAction));
            if (input != null) {
                // Only the text form wires keyboard actions to the same confirm action.
                input.setOnEditorActionListener(new FormEditorActionListener(field, confirmAction));
            }

            final DialogDismissObserver guard = new DialogDismissObserver(dialog);
            // onDismissed is assigned before show(), so the catch block can still run it if a
            // later step throws.
            onDismissed = new RunnableDispatcher(host, guard, (byte) 10);
            dialog.setOnDismissListener(new DismissListener((byte) 7, onDismissed));
            host.getLifecycle().addObserver(guard);

            // The keyboard is shown for a text field and hidden for a choice list.
            final Window window = dialog.getWindow();
            if (window != null) {
                // ADJUST_RESIZE is added in both cases, so the dialog resizes while the keyboard
                // is up.
                window.setSoftInputMode((input == null ? WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN :
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE) | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }

            DialogUtils.showGuarded(dialog);

            if (input != null) {
                // Focus and caret placement happen after the dialog is shown.
                input.requestFocus();
                input.setSelection(input.length());
            }
            return dialog;
        } catch (final RuntimeException ignored) {
            // The dialog may still be null here if the failure came before create().
            DialogUtils.dismiss(dialog);
            if (onDismissed != null) {
                // This runs the same dismissal dispatcher that the dismiss listener uses.
                onDismissed.run();
            }
            return null;
        }
    }

    /** Shows the choice form for a choice field; returns the dialog, or `null` if it could not be shown. */
    public static @Nullable AppDialog showChoices(final @NonNull HostActivity activity, final @Nullable PdfDocument.FormField field,
        final BooleanSupplier confirmed, final @Nullable ChoiceApply onChoice) {

        // A choice form needs a non-null, editable field with at least one option and a callback.
        if (field == null || field.isReadOnly() || field.getOptions().length == 0 || onChoice == null) {
            return null;
        }
        return createFormDialog(activity, field, confirmed, null, onChoice);
    }

    /** Shows the text form for a text field; returns the dialog, or `null` if it could not be shown. */
    public static @Nullable AppDialog showText(final @NonNull HostActivity activity, final @Nullable PdfDocument.FormField field,
        final BooleanSupplier confirmed, final @Nullable TextApply onText) {

        // A text form needs a non-null, editable field and a callback; empty values are allowed.
        if (field == null || field.isReadOnly() || onText == null) {
            return null;
        }
        return createFormDialog(activity, field, confirmed, onText, null);
    }

}
