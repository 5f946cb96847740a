/*
 * Builds and shows a modal dialog where the user types a page or section number to jump to. show
 * and showForSections both delegate to open. open checks that the host is alive and started and
 * reads the total from the supplier. It then inflates the layout and sends the confirm button and
 * the keyboard action through one shared PageJumpAction. It locks the orientation and shows the
 * dialog, with an OrientationRestorer (built from the previously requested orientation) attached
 * as the dismiss listener. Any runtime failure while building is logged, the dialog is dismissed,
 * the restorer is run and null is returned, so callers must handle null.
 */
package net.telrario.officereader.ui.activities.impl;

import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.DialogUtils;

import unnamed.AccessibilityUtils;
import unnamed.CancelClickListener;
import unnamed.CodeUtils;
import unnamed.Dialog2;
import unnamed.DialogDismissObserver;
import unnamed.DialogParams;
import unnamed.DismissListener;
import unnamed.DispatchingClickListener;
import unnamed.EditorActionListener;
import unnamed.InputErrorClearer;
import unnamed.ErrorLogger;
import unnamed.HostActivity;
import unnamed.LifecycleRegistry;
import unnamed.LifecycleState;
import unnamed.MessageDialogBuilder;
import unnamed.OrientationRestorer;
import unnamed.PageJumpAction;
import com.ralderen.utils.OrientationUtil;

/**
 * Compact page or section jump dialog for the paged document viewers.
 */
public final class OfficePageJumpDialog {

   /**
    * Opens the page-jump dialog. Returns the shown dialog, or null when it
    * cannot be shown.
    */
   public static Dialog2 show(final HostActivity activity,
                                    final int currentPageIndex0Based,
                                    final java.util.function.IntSupplier pageCountSupplier,
                                    final java.util.function.IntConsumer pageJumper) {
      return open(activity, currentPageIndex0Based, pageCountSupplier, pageJumper, false);
   }

   /**
    * Section-focused variant of {@link #show}: the title, hint and range are
    * worded as sections.
    */
   public static Dialog2 showForSections(final HostActivity activity,
                                               final int currentPageIndex0Based,
                                               final java.util.function.IntSupplier sectionCountSupplier,
                                               final java.util.function.IntConsumer sectionJumper) {
      return open(activity, currentPageIndex0Based, sectionCountSupplier, sectionJumper, true);
   }

   /** True while the activity is alive and at least started. */
   public static boolean canShow(final HostActivity activity) {
      // The null check comes first so the later calls cannot dereference null; the cast means a
      // lifecycle that is not a LifecycleRegistry throws ClassCastException here.
      return activity != null && !activity.isFinishing()
            && !activity.isDestroyed()
            && ((LifecycleRegistry) activity.getLifecycle()).state
            .isAtLeast(LifecycleState.STARTED);
   }

   public static Dialog2 open(final HostActivity activity,
                                                    final int currentPageIndex0Based,
                                                    final java.util.function.IntSupplier pageCountSupplier,
                                                    final java.util.function.IntConsumer pageJumper,
                                                    final boolean useSectionWording) {
      // Missing callbacks or a host that cannot show give null rather than an exception.
      if (!canShow(activity) || pageCountSupplier == null || pageJumper == null) {
         return null;
      }
      final int count;
      try {
         // A throwing supplier is logged and yields null, so no partially built dialog is left
         // behind.
         count = pageCountSupplier.getAsInt();
      } catch (RuntimeException ex) {
         ErrorLogger.log(ex);
         return null;
      }
      // Negative totals are clamped before the check, so -3 becomes 0 and, like 0, shows no
      // dialog.
      final int safeCount = Math.max(0, count);
      if (safeCount < 1) {
         return null;
      }
      Dialog2 dlg = null;
      OrientationRestorer orientationRestorer = null;
      try {
         final MessageDialogBuilder builder = new MessageDialogBuilder(activity, R.style.PageJumpDialogTheme);
         final DialogParams params = (DialogParams) builder.params;
         final View content = LayoutInflater.from(params.context)
               .inflate(R.layout.dialog_page_jump, null);
         // The content view must be placed in the params before create(), or the built dialog
         // would not contain it.
         params.view = content;
         dlg = builder.create();

         final TextInputLayout inputLayout = content.findViewById(R.id.page_jump_input_layout);
         final TextInputEditText input = content.findViewById(R.id.page_jump_input);
         final TextView rangeLabel = content.findViewById(R.id.page_jump_range);
         final View confirm = content.findViewById(R.id.page_jump_confirm);
         final TextView titleLabel = content.findViewById(R.id.page_jump_title);

         // Without section wording, the title and hint keep the layout's own text.
         if (useSectionWording) {
            titleLabel.setText(R.string.epub_go_to_section);
            inputLayout.setHint(activity.getString(R.string.epub_section_number));
         }
         rangeLabel.setText(rangeDescription(activity, useSectionWording, safeCount));
         // The prefill is clamped to 1..count: with 10 items, index 0 gives "1", index 4 gives
         // "4", and index 15 gives "10".
         input.setText(String.valueOf(
               Math.max(1, Math.min(currentPageIndex0Based, safeCount))));

         // At large font scales the action buttons stack vertically.
         stackActionsForLargeFont(content);

         // One-element arrays let the listener objects share and flip the flag after this method
         // returns.
         final boolean[] submitted = {false};
         // Shared by the confirm button and the keyboard action.
         final PageJumpAction submitJump = new PageJumpAction(submitted, dlg, activity,
               pageCountSupplier, rangeLabel, useSectionWording, input, inputLayout, confirm, pageJumper);

         // Confirm and the keyboard action both run submitJump, so both apply the same validation
         // and submitted flag.
         confirm.setOnClickListener(new DispatchingClickListener((byte) 24, submitJump));
         content.findViewById(R.id.page_jump_cancel).setOnClickListener(new CancelClickListener(dlg, (byte) 3));
         input.setOnEditorActionListener(new EditorActionListener((byte) 3, submitJump));
         input.addTextChangedListener(new InputErrorClearer(inputLayout, (byte) 1));

         AccessibilityUtils.setPaneTitle(content, titleLabel.getText());

         final DialogDismissObserver dismissObserver = new DialogDismissObserver((byte) 2, dlg);
         final boolean[] restored = {false};
         final boolean[] armed = {false};
         // Captured before lockOrientation below changes it, so the restorer gets the value the
         // activity had before the dialog.
         final int requestedOrientation = activity.getRequestedOrientation();
         orientationRestorer = new OrientationRestorer(restored, activity, dismissObserver, armed,
               requestedOrientation, (byte) 5);
         dlg.setOnDismissListener(new DismissListener((byte) 5,
                     orientationRestorer));
         activity.getLifecycle().addObserver(dismissObserver);

         // Resize for the keyboard and show it right away.
         Window window = dlg.getWindow();
         if (window != null) {
            window.setSoftInputMode(
                  WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
         }

         // armed is set only after all wiring succeeded, immediately before the lock and show.
         armed[0] = true;
         OrientationUtil.lockOrientation(activity);
         DialogUtils.showGuarded(dlg);
         // Focus and select-all come after showing, so the first keystroke replaces the prefilled
         // number.
         input.requestFocus();
         input.selectAll();
         return dlg;
      } catch (RuntimeException ex) {
         // Clear any partial state: dismiss the dialog and run the restorer if it was created.
         ErrorLogger.log(ex);
         DialogUtils.dismiss(dlg);
         // The restorer exists only if the failure happened after it was constructed; earlier
         // failures only dismiss.
         if (orientationRestorer != null) {
            orientationRestorer.run();
         }
         return null;
      }
   }

   public static void stackActionsForLargeFont(final View content) {
      final float fontScale = content.getResources().getConfiguration().fontScale;
      // Below a font scale of 1.3, the layout's own arrangement is kept.
      if (fontScale < 1.3f) {
         return;
      }
      final LinearLayout actions = content.findViewById(R.id.page_jump_actions);
      actions.setOrientation(LinearLayout.VERTICAL);
      // Each button becomes full width with no weight, and the first button's end margin is reused
      // as its bottom margin, so the gap moves from horizontal to vertical.
      for (int i = 0; i < actions.getChildCount(); i++) {
         final View child = actions.getChildAt(i);
         final LinearLayout.LayoutParams params =
               (LinearLayout.LayoutParams) child.getLayoutParams();
         params.width = LinearLayout.LayoutParams.MATCH_PARENT;
         params.weight = 0f;
         params.bottomMargin = i == 0 ? params.getMarginEnd() : 0;
         params.setMarginEnd(0);
         child.setLayoutParams(params);
      }
   }

   public static String rangeDescription(final HostActivity activity,
                                final boolean useSectionWording,
                                final int total) {
      // Section wording passes 1 and the total as format arguments, while page wording passes one
      // concatenated range string.
      return useSectionWording
            ? activity.getString(R.string.epub_section_range, 1, total)
            : activity.getString(R.string.lbl_go_to_page_desc,
                  CodeUtils.concatIntString(total, "1 – "));
   }
}
