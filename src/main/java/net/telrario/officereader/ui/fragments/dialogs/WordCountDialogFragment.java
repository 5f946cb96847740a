/*
 * Shows a dialog with the word, character and character-with-spaces counts passed in through its
 * arguments. The static show methods make every check before creating it. They require the main
 * thread, an AppActivity found by unwrapping the context that is at least resumed, a usable
 * fragment manager, and no existing fragment with the same tag; any failure returns null. On first
 * start the dialog records the activity's requested orientation and calls
 * ActivityHelper.lockOrientation. restoreOrientation puts the recorded value back once, from
 * whichever of onStop, onDismiss, onDestroyView or a failed show comes first.
 */
package net.telrario.officereader.ui.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.NumberFormat;
import java.util.Set;

import net.telrario.office.fc.doc.WordCount;
import net.telrario.officereader.R;
import net.telrario.officereader.utils.DialogTouchGuard;

import unnamed.ActivityHelper;
import unnamed.AppActivity;
import unnamed.ClickHandler;
import unnamed.DialogHandle;
import unnamed.DialogUtils;
import unnamed.ErrorLogger;
import androidx.fragment.app.FragmentManager;
import unnamed.LifecycleState;
import unnamed.MiscUtils;
import unnamed.ThemedDialogFragment;
import unnamed.ThemeUtils;

public class WordCountDialogFragment extends ThemedDialogFragment {

    public static final String TAG = "word_count";
    private static final String KEY_WORDS = "words";
    private static final String KEY_CHARACTERS = "characters";
    private static final String KEY_WITH_SPACES = "with_spaces";
    /**
     * Rows that onViewCreated marks through ThemeUtils.setValueAccessible after the counts are
     * filled in.
     */
    public static final int[] valueViewIds = {
            R.id.word_count_row_words,
            R.id.word_count_row_characters,
            R.id.word_count_row_spaces
    };

    /**
     * Guards the pair so originalOrientation is recorded only once per lock and restored only
     * once.
     */
    public boolean orientationLocked;
    public int originalOrientation;

    public static WordCountDialogFragment show(
            @NonNull Context context,
            @Nullable WordCount wordCount) {
        // A null WordCount shows nothing and returns null.
        if (wordCount == null) {
            return null;
        }
        return show(context, wordCount.wordCount, wordCount.characterCount,
                wordCount.characterCountWithSpace);
    }

    public static WordCountDialogFragment show(
            @NonNull Context context,
            long wordCount,
            long characterCount,
            long characterCountWithSpace) {
        // Any thread other than the main thread gets null without touching the fragment manager.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return null;
        }
        Context probe = context;
        Set<Object> visited = MiscUtils.newIdentitySet();
        AppActivity activity = null;
        // Unwrap context wrappers until the hosting activity is found, guarding against cycles.
        while (probe != null && visited.add(probe)) {
            if (probe instanceof AppActivity appActivity) {
                activity = appActivity;
                break;
            }
            if (probe instanceof ContextWrapper wrapper) {
                probe = wrapper.getBaseContext();
                continue;
            }
            break;
        }
        if (activity == null
                || activity.isFinishing()
                || activity.isDestroyed()
                || LifecycleState.of(activity.getLifecycle().getCurrentState()).compareTo(LifecycleState.RESUMED) < 0) {
            return null;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // The tag check stops a second word-count dialog from being stacked on an existing one.
        if (fragmentManager.isDestroyed()
                || fragmentManager.isStateSaved()
                || fragmentManager.findFragmentByTag(TAG) != null) {
            return null;
        }
        WordCountDialogFragment dialog = new WordCountDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putLong(KEY_WORDS, wordCount);
        arguments.putLong(KEY_CHARACTERS, characterCount);
        arguments.putLong(KEY_WITH_SPACES, characterCountWithSpace);
        dialog.setArguments(arguments);
        try {
            // showNow commits synchronously. On a runtime failure the error is logged, orientation
            // is restored, and the fragment is dismissed if it was already added.
            dialog.showNow(fragmentManager, TAG);
            return dialog;
        } catch (RuntimeException e) {
            ErrorLogger.log(e);
            dialog.restoreOrientation();
            if (dialog.isAdded()) {
                dialog.dismissAllowingStateLoss();
            }
            return null;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return DialogUtils.createThemedDialog(requireContext());
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.action_properties_wordcount, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.word_count_close)
                .setOnClickListener(new ClickHandler((byte) 12, this));
        ThemeUtils.setDialogTitle(view, getString(R.string.lbl_word_count));
        // Counts are filled only when all three keys exist; otherwise onStart dismisses the
        // dialog.
        if (hasCountArguments()) {
            Bundle arguments = requireArguments();
            java.util.Locale locale = getResources().getConfiguration()
                    .getLocales()
                    .get(0);
            // Uses the first configured locale; in an English locale, for example, 1234567 is
            // shown as "1,234,567".
            java.text.NumberFormat formatter = NumberFormat.getIntegerInstance(locale);
            setCountText(view, R.id.action_detail_word_count,
                    arguments.getLong(KEY_WORDS), formatter);
            setCountText(view, R.id.action_detail_characters_count,
                    arguments.getLong(KEY_CHARACTERS), formatter);
            setCountText(view, R.id.action_detail_characters_with_spaces_count,
                    arguments.getLong(KEY_WITH_SPACES), formatter);
            for (int id : valueViewIds) {
                ThemeUtils.setValueAccessible(view.findViewById(id), true);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!hasCountArguments()) {
            dismissAllowingStateLoss();
            return;
        }
        // Records the orientation only on the first start after a restore, so a second onStart
        // without a restore in between cannot overwrite the original value with the locked one.
        if (!orientationLocked) {
            originalOrientation = requireActivity().getRequestedOrientation();
            orientationLocked = true;
            ActivityHelper.lockOrientation(requireActivity());
        }
        DialogTouchGuard.install(getDialog());
        if (getDialog() instanceof DialogHandle handle) {
            DialogUtils.applyDialogStyle(handle, requireActivity(), false);
        }
    }

    @Override
    public void onStop() {
        restoreOrientation();
        super.onStop();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        restoreOrientation();
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        restoreOrientation();
        if (getView() != null) {
            getView().findViewById(R.id.word_count_close).setOnClickListener(null);
        }
        super.onDestroyView();
    }

    /**
     * All three keys must be present; the values themselves are not checked here.
     */
    public final boolean hasCountArguments() {
        Bundle arguments = getArguments();
        return arguments != null
                && arguments.containsKey(KEY_WORDS)
                && arguments.containsKey(KEY_CHARACTERS)
                && arguments.containsKey(KEY_WITH_SPACES);
    }

    /**
     * A negative count is shown as a dash instead of a number.
     */
    public static void setCountText(
            @NonNull View view,
            int viewId,
            long value,
            @NonNull java.text.NumberFormat formatter) {
        ((TextView) view.findViewById(viewId))
                .setText(value < 0 ? "—" : formatter.format(value));
    }

    /**
     * Clears the flag before anything else, so repeated calls from the several lifecycle paths act
     * at most once. A destroyed activity is skipped, and a failure to set the orientation is
     * logged.
     */
    public final void restoreOrientation() {
        if (!orientationLocked) {
            return;
        }
        orientationLocked = false;
        Activity activity = getActivity();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        try {
            activity.setRequestedOrientation(originalOrientation);
        } catch (RuntimeException e) {
            ErrorLogger.log(e);
        }
    }
}
