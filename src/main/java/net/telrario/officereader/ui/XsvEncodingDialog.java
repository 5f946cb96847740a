/*
 * Builds and shows a non-cancelable dialog for choosing a text encoding, but only on the main
 * thread for an activity that is still at least STARTED. The spinner lists the charsets this
 * runtime supports, with the current one preselected. The retry and close buttons, the dismiss
 * listener and a lifecycle observer all share one dismissHandled flag. The observer is attached
 * before showing and detached on dismissal or when showing fails. The method returns the dialog,
 * or null when it was not shown.
 */
package net.telrario.officereader.ui;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.DialogUtils;

import unnamed.ActivityLifecycle;
import unnamed.CardClickListener;
import unnamed.Dialog2;
import unnamed.DialogLifecycleObserver;
import unnamed.DialogParams;
import unnamed.EncodingSelectClickListener;
import unnamed.ErrorLogger;
import unnamed.HostActivity;
import unnamed.LifecycleState;
import unnamed.MessageDialogBuilder;
import unnamed.ThemeUtils;

/** 활성 Activity에서만 표시하는 XSV 인코딩 선택 대화상자. */
public final class XsvEncodingDialog {
    /**
     * Parallel to encodingLabels: index i of each array describes the same encoding, and both
     * arrays hold 11 entries.
     */
    public static final String[] encodingNames = {
            StandardCharsets.UTF_8.name(),
            StandardCharsets.UTF_16LE.name(),
            StandardCharsets.UTF_16BE.name(),
            "windows-949",
            "EUC-KR",
            "windows-31j",
            "Shift_JIS",
            "GB18030",
            "Big5",
            "windows-1251",
            "windows-1252"
    };
    public static final int[] encodingLabels = {
            R.string.lbl_xsv_utf8, R.string.lbl_xsv_utf16le, R.string.lbl_xsv_utf16be,
            R.string.lbl_xsv_windows949, R.string.lbl_xsv_euckr, R.string.lbl_xsv_windows31j,
            R.string.lbl_xsv_shiftjis, R.string.lbl_xsv_gb18030, R.string.lbl_xsv_big5,
            R.string.lbl_xsv_windows1251, R.string.lbl_xsv_windows1252
    };

    public static boolean isActivityAlive(final HostActivity activity) {
        // False for a null, finishing or destroyed activity, or for one whose lifecycle state is
        // below STARTED.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed()
                && ((ActivityLifecycle) activity.getLifecycle()).state.isAtLeast(LifecycleState.STARTED);
    }

    public static Dialog2 show(final HostActivity activity, final String selectedEncoding,
                               final Consumer<String> retry, final Runnable dismissed) {
        // Returns null without building anything when called off the main thread or when the
        // activity is not alive.
        if (Looper.myLooper() != Looper.getMainLooper() || !isActivityAlive(activity)) return null;
        final var builder = new MessageDialogBuilder(activity, R.style.AppMessageDialogTheme);
        final var alert = (DialogParams) builder.params;
        final var view = LayoutInflater.from(alert.context).inflate(R.layout.dialog_xsv_encoding, null);
        // The dialog cannot be cancelled by back or by an outside touch; it closes only through
        // its own buttons or the lifecycle observer.
        alert.view = view; alert.cancelable = false;
        final var dialog = builder.create();
        dialog.setOwnerActivity(activity); dialog.setCanceledOnTouchOutside(false);
        final var choices = (Spinner) view.findViewById(R.id.xsv_encoding_choices);
        final var supportedNames = new ArrayList<String>();
        final var supportedLabels = new ArrayList<String>();
        // Drops charsets the runtime does not support, adding names and labels together so their
        // indexes stay aligned. UTF-8 and the UTF-16 variants are standard charsets, so the list
        // never ends up empty.
        for (var index = 0; index < encodingNames.length; index++) {
            if (!Charset.isSupported(encodingNames[index])) continue;
            supportedNames.add(encodingNames[index]); supportedLabels.add(activity.getString(encodingLabels[index]));
        }
        final var adapter = new ArrayAdapter<>(alert.context, R.layout.item_xsv_encoding, supportedLabels);
        adapter.setDropDownViewResource(R.layout.item_xsv_encoding);
        choices.setAdapter(adapter);
        // An encoding that is not in the filtered list, including an unsupported one, falls back
        // to the first entry.
        final var selectedIndex = supportedNames.indexOf(selectedEncoding);
        choices.setSelection(selectedIndex >= 0 ? selectedIndex : 0);
        // 큰 글꼴 배율에서는 버튼을 세로로 쌓는다.
        if (view.getResources().getConfiguration().fontScale >= 1.30f) {
            final var actions = (LinearLayout) view.findViewById(R.id.xsv_encoding_actions);
            actions.setOrientation(LinearLayout.VERTICAL);
            for (var index = 0; index < actions.getChildCount(); index++) {
                final var lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (index > 0) {
                    lp.topMargin = Math.round(8 * view.getResources().getDisplayMetrics().density);
                }
                actions.getChildAt(index).setLayoutParams(lp);
            }
        }
        ThemeUtils.applyTitle(view, activity.getString(R.string.lbl_xsv_encoding_title));
        // Shared by both button listeners, the lifecycle observer and the dismiss listener, which
        // sets it on every dismissal.
        final var dismissHandled = new AtomicBoolean();
        view.findViewById(R.id.xsv_encoding_retry).setOnClickListener(new EncodingSelectClickListener(
                choices, supportedNames, activity, dialog, dismissHandled, retry));
        view.findViewById(R.id.xsv_encoding_close).setOnClickListener(new CardClickListener(activity, dialog,
                dismissHandled, dismissed, (byte) 3));
        final var rfmdDestroy = new DialogLifecycleObserver(dismissHandled, dialog, (byte) 2);
        // Dismissal also unregisters the observer, so the activity's lifecycle stops holding the
        // dialog once it is closed.
        dialog.setOnDismissListener(d -> { dismissHandled.set(true); activity.getLifecycle().removeObserver(rfmdDestroy); });
        activity.getLifecycle().addObserver(rfmdDestroy);
        // If showing throws, the flag is set, the observer is unregistered, the dialog is
        // dismissed and the error is reported, and null is returned instead of the dialog.
        try { DialogUtils.showGuarded(dialog); }
        catch (final RuntimeException e) {
            dismissHandled.set(true); activity.getLifecycle().removeObserver(rfmdDestroy); DialogUtils.dismiss(dialog);
            ErrorLogger.report(e); return null; }
        return dialog;
    }
}
