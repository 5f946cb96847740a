/*
 * Drives an inline page-jump row for the PDF page viewer: a label, a numeric field, a total label,
 * a Go button, optional decrease/increase step buttons, an error line and a summary. The
 * constructor wires listeners, restores an optional draft and calls update. update stores the page
 * and total, decides whether jumping is allowed and prefills the field unless a draft is kept.
 * stepBy and submitJump re-read the live total through readPageCount and validate the text with
 * PageJumpInput.parse, where 0 counts as invalid. Each then either shows a range error or acts.
 * layoutForWidth picks an arrangement and skips work when nothing changed. close detaches
 * listeners and clears the callbacks, and the closed flag turns the action methods into no-ops.
 */
package net.telrario.officereader.ui.activities.impl;

import android.content.res.Resources;
import android.text.InputType;
import android.text.method.TextKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.PageJumpInput;

import unnamed.CodeUtils;
import unnamed.EditorActionListener;
import unnamed.ErrorLayoutListener;
import unnamed.ErrorLogger;
import unnamed.InputTextWatcher;
import unnamed.PdfPagesJumpClickListener;

public final class PdfPagesJumpUi implements AutoCloseable {

   /**
    * Layout-mode codes kept in lastLayoutMode: the first three come from the path without step
    * buttons, the last two from the path with step buttons, and only equality with the previous
    * value matters.
    */
   private static final int HINT_BELOW = 0;
   private static final int HINT_TRAILING = 1;
   private static final int HINT_OWN_ROW = 2;
   private static final int HINT_VERTICAL_ALL = 3;
   private static final int HINT_VERTICAL_CHECKBOX = 4;

   public final View rootView;
   public final LinearLayout rowLayout;
   public final LinearLayout controlsLayout;
   public final LinearLayout fieldLayout;
   public final TextView labelView;
   public final EditText inputField;
   public final TextView totalView;
   public final TextView goButton;
   public final TextView errorView;
   public final TextView summaryView;
   public final View decreaseButton;
   public final View increaseButton;
   /**
    * True only when both step buttons exist; every step-button access below checks this flag
    * first.
    */
   public final boolean hasStepButtons;
   public final InputTextWatcher inputWatcher;
   public final ErrorLayoutListener layoutListener;

   /**
    * Both callbacks are cleared by close, which makes readPageCount return 0 and submitJump return
    * early.
    */
   public java.util.function.IntSupplier pageCountSupplier;
   public java.util.function.IntConsumer pageConsumer;
   public int currentPage = 1;
   public int pageCount;
   public boolean rangeEnabled;
   /**
    * Set true once a jump is handed to the consumer; while set, the field, Go and step buttons
    * stay disabled.
    */
   public boolean jumping;
   /**
    * Set true around each programmatic setText in this class.
    */
   public boolean settingText;
   public boolean closed;
   /**
    * While true, update leaves the typed text in place instead of overwriting it with the current
    * page.
    */
   public boolean hasDraft;
   /**
    * Starting at -1 makes the first layoutForWidth call always apply, since the computed modes and
    * widths are never negative.
    */
   public int lastLayoutMode = -1;
   public int lastWidth = -1;
   public int lastInputWidth = -1;

   public PdfPagesJumpUi(final View rootView,
                         final int currentPage,
                         final int pageCount,
                         final String draft,
                         final java.util.function.IntSupplier pageCountSupplier,
                         final java.util.function.IntConsumer pageConsumer) {
      this.rootView = rootView;
      this.pageCountSupplier = pageCountSupplier;
      this.pageConsumer = pageConsumer;
      rowLayout = rootView.findViewById(R.id.pdf_pages_jump_row);
      controlsLayout = rootView.findViewById(R.id.pdf_pages_jump_controls);
      fieldLayout = rootView.findViewById(R.id.pdf_pages_jump_field);
      labelView = rootView.findViewById(R.id.pdf_pages_jump_label);
      inputField = rootView.findViewById(R.id.pdf_pages_jump_input);
      totalView = rootView.findViewById(R.id.pdf_pages_jump_total);
      goButton = rootView.findViewById(R.id.pdf_pages_jump_go);
      errorView = rootView.findViewById(R.id.pdf_pages_jump_error);
      summaryView = rootView.findViewById(R.id.pages_current_summary);
      decreaseButton = rootView.findViewById(R.id.office_pages_jump_decrease);
      increaseButton = rootView.findViewById(R.id.office_pages_jump_increase);
      hasStepButtons = decreaseButton != null && increaseButton != null;
      if (hasStepButtons) {
         decreaseButton.setOnClickListener(new PdfPagesJumpClickListener(this, (byte) 0));
         increaseButton.setOnClickListener(new PdfPagesJumpClickListener(this, (byte) 1));
      }
      // Plain text key listener with a numeric raw input type.
      inputField.setKeyListener(TextKeyListener.getInstance());
      inputField.setRawInputType(InputType.TYPE_CLASS_NUMBER);
      inputField.addTextChangedListener(inputWatcher = new InputTextWatcher((byte) 4, this));
      goButton.setOnClickListener(new PdfPagesJumpClickListener(this, (byte) 2));
      inputField.setOnEditorActionListener(new EditorActionListener((byte) 5, this));
      rootView.addOnLayoutChangeListener(layoutListener = new ErrorLayoutListener((byte) 13, this));
      // The draft is written and hasDraft is set before update runs, so the update call below
      // keeps the draft rather than replacing it.
      if (draft != null) {
         settingText = true;
         inputField.setText(draft);
         settingText = false;
         hasDraft = true;
      }
      // update additionally requires more than one page before enabling the range.
      update(currentPage, pageCount, pageCount > 0);
      // Focus the container, not the input field.
      rootView.requestFocus();
   }

   /**
    * Returns the text's drawn width only, rounded up; callers add the view padding themselves.
    */
   public static int measureTextWidth(final TextView view) {
      return (int) Math.ceil(view.getPaint().measureText(view.getText().toString()));
   }

   /**
    * Steps the typed page by {@code delta}, staying within 1 and the live total.
    */
   public final void stepBy(final int delta) {
      if (closed || jumping || !rangeEnabled || !hasStepButtons) {
         return;
      }
      // The supplier runs outside code, so closed and jumping are checked again after it returns.
      final int total = readPageCount();
      if (closed || jumping) {
         return;
      }
      // Stepping counts as an edit, so later updates keep the typed value.
      hasDraft = true;
      update(currentPage, total, total > 0);
      // update turns the range off when the live total is 0 or 1, which ends stepping here.
      if (!rangeEnabled) {
         return;
      }
      final EditText field = inputField;
      final int value = PageJumpInput.parse(field.getText(), total);
      if (value == 0) {
         showRangeError(total);
         return;
      }
      // No change at the bounds: with 10 pages, 10 plus 1 and 1 minus 1 both return; 3 minus 1
      // writes "2".
      if ((delta < 0 && value <= 1) || (delta > 0 && value >= total)) {
         return;
      }
      final String text = String.valueOf(value + delta);
      settingText = true;
      field.setText(text);
      settingText = false;
      // Moves the cursor to the end so further typing appends to the stepped number.
      field.setSelection(field.length());
      hideError();
      updateButtons();
      layoutForWidth();
   }

   public final void hideError() {
      errorView.setVisibility(View.GONE);
      errorView.setText(null);
   }

   public final int dpToPx(final int dp) {
      // Rounds to the nearest pixel, e.g. 8 dp at density 2.75 is 22 px.
      return Math.round(dp * rootView.getResources().getDisplayMetrics().density);
   }

   /** Detaches all listeners; later calls do nothing. */
   @Override
   public void close() {
      // A second call returns here, so listeners are removed only once.
      if (closed) {
         return;
      }
      closed = true;
      inputField.removeTextChangedListener(inputWatcher);
      inputField.setOnEditorActionListener(null);
      goButton.setOnClickListener(null);
      if (hasStepButtons) {
         decreaseButton.setOnClickListener(null);
         increaseButton.setOnClickListener(null);
         // The step buttons are disabled as well as detached, so they cannot look active after
         // closing.
         decreaseButton.setEnabled(false);
         increaseButton.setEnabled(false);
      }
      rootView.removeOnLayoutChangeListener(layoutListener);
      pageCountSupplier = null;
      pageConsumer = null;
   }

   /** Reads the live total; supplier failures count as zero. */
   public final int readPageCount() {
      final java.util.function.IntSupplier supplier = closed ? null : pageCountSupplier;
      if (supplier == null) {
         return 0;
      }
      try {
         // Negative totals clamp to 0, e.g. -1 gives 0, the same as a missing supplier or a thrown
         // exception.
         return Math.max(0, supplier.getAsInt());
      } catch (final RuntimeException e) {
         ErrorLogger.log(e);
         return 0;
      }
   }

   public final void showRangeError(final int total) {
      // Stores the total so the following updateButtons checks the step buttons against it.
      pageCount = Math.max(0, total);
      updateTotalLabel(total);
      updateButtons();
      final Resources resources = rootView.getResources();
      // A total of 0 shows the loading text instead of a range message.
      final String message = total < 1
            ? resources.getString(R.string.lbl_loading_wait)
            : resources.getString(R.string.msg_insert_number_between, String.valueOf(total));
      errorView.setText(message);
      errorView.setVisibility(View.VISIBLE);
      inputField.requestFocus();
      layoutForWidth();
   }

   public final void submitJump() {
      if (closed || jumping || !rangeEnabled || pageConsumer == null) {
         return;
      }
      // The first read checks the text against a total before the second read below.
      final int cachedTotal = readPageCount();
      if (closed || jumping || pageConsumer == null) {
         return;
      }
      // With a single page there is nowhere to jump, so the draft is dropped and the field reset
      // to 1.
      if (cachedTotal == 1) {
         hasDraft = false;
         update(1, cachedTotal, true);
         hideError();
         return;
      }
      final EditText field = inputField;
      final int cachedTypedPage = PageJumpInput.parse(field.getText(), cachedTotal);
      if (cachedTypedPage == 0) {
         showRangeError(cachedTotal);
         return;
      }
      // The total is read again and the text is parsed against this fresh value, so a page valid
      // for the first total can still be rejected if the total shrank.
      final int total = readPageCount();
      if (closed || jumping || pageConsumer == null) {
         return;
      }
      if (total == 1) {
         hasDraft = false;
         update(1, total, true);
         hideError();
         return;
      }
      final int typedPage = PageJumpInput.parse(field.getText(), total);
      if (typedPage == 0) {
         showRangeError(total);
         return;
      }

      // jumping is set and the controls disabled before the consumer runs, so repeated taps during
      // the jump return at the first guard.
      jumping = true;
      field.setEnabled(false);
      goButton.setEnabled(false);
      updateButtons();
      hideError();
      try {
         // The consumer takes a 0-based index: typed 5 becomes 4.
         pageConsumer.accept(typedPage - 1);
      } catch (final RuntimeException e) {
         ErrorLogger.log(e);
      }
   }

   /** Returns the typed text, shortened with an ellipsis past 64 characters. */
   public String getDraft() {
      final CharSequence text = inputField.getText();
      if (text == null) {
         return "";
      }
      final int maxDraftChars = 64;
      // Longer text keeps 63 characters plus an ellipsis, 64 in all; e.g. 70 characters become 63
      // plus the ellipsis.
      return text.length() > maxDraftChars
            ? text.subSequence(0, maxDraftChars - 1) + "\u2026"
            : text.toString();
   }

   /**
    * Arranges label, field and Go button in a row or stacked, depending on the
    * available width and the font scale; does nothing when the arrangement,
    * width and input width are unchanged.
    */
   public final void layoutForWidth() {
      if (closed) {
         return;
      }
      final View host = rootView;
      // Content width inside the padding; it is 0 before the first layout pass, which returns
      // early.
      final int width = host.getWidth() - host.getPaddingLeft() - host.getPaddingRight();
      if (width <= 0) {
         return;
      }

      final int mode;
      final int inputWidth;
      final int spacing = dpToPx(8);
      if (hasStepButtons) {
         // The Go width is at least 64 dp, and the input width is clamped to 48..120 dp from its
         // text width plus padding.
         final int goWidth = Math.max(
               dpToPx(64),
               measureTextWidth(goButton) + goButton.getPaddingLeft() + goButton.getPaddingRight());
         final int dynamicInputWidth = Math.max(
               dpToPx(48),
               Math.min(
                     dpToPx(120),
                     measureTextWidth(inputField) + inputField.getPaddingLeft() + inputField.getPaddingRight()));
         final int fieldMaxWidth = dynamicInputWidth + dpToPx(96) + fieldLayout.getPaddingLeft() + fieldLayout.getPaddingRight();
         // Example at density 2: input 96, plus 192 for 96 dp, plus no padding gives field 288;
         // spacing 16 and Go 128 make 432, so a width of 400 stacks the controls vertically.
         final boolean vertical =
               fieldMaxWidth + spacing + goWidth > width;
         mode = vertical ? HINT_VERTICAL_CHECKBOX : HINT_VERTICAL_ALL;
         inputWidth = dynamicInputWidth;
         if (mode == lastLayoutMode && width == lastWidth && inputWidth == lastInputWidth) {
            return;
         }
         lastLayoutMode = mode;
         lastWidth = width;
         lastInputWidth = inputWidth;
         // With step buttons the label always sits on its own row above the controls.
         rowLayout.setOrientation(LinearLayout.VERTICAL);
         LinearLayout.LayoutParams labelParams = (LinearLayout.LayoutParams) labelView.getLayoutParams();
         labelParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
         labelParams.weight = 0f;
         labelParams.setMarginEnd(0);
         labelParams.bottomMargin = spacing;
         labelView.setLayoutParams(labelParams);
         LinearLayout.LayoutParams controlParams = (LinearLayout.LayoutParams) controlsLayout.getLayoutParams();
         controlParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
         controlsLayout.setLayoutParams(controlParams);
         controlsLayout.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
         LinearLayout.LayoutParams fieldParams = (LinearLayout.LayoutParams) fieldLayout.getLayoutParams();
         // In the horizontal arrangement the field takes exactly what Go and the gap leave.
         fieldParams.width = vertical ? LinearLayout.LayoutParams.MATCH_PARENT : width - spacing - goWidth;
         fieldParams.weight = 0f;
         fieldLayout.setLayoutParams(fieldParams);
         LinearLayout.LayoutParams inputParams = (LinearLayout.LayoutParams) inputField.getLayoutParams();
         // Zero width with weight 1 makes the input fill whatever the field container leaves.
         inputParams.width = 0;
         inputParams.weight = 1f;
         inputField.setLayoutParams(inputParams);
         LinearLayout.LayoutParams goParams = (LinearLayout.LayoutParams) goButton.getLayoutParams();
         goParams.width = vertical ? LinearLayout.LayoutParams.MATCH_PARENT : goWidth;
         goParams.setMarginStart(vertical ? 0 : spacing);
         goParams.topMargin = vertical ? spacing : 0;
         goButton.setLayoutParams(goParams);
         return;
      }

      final int goWidth = Math.max(
            dpToPx(48),
            measureTextWidth(goButton) + goButton.getPaddingLeft() + goButton.getPaddingRight());
      final int totalWidth =
            measureTextWidth(totalView) + totalView.getPaddingLeft() + totalView.getPaddingRight();
      final int dynamicInputWidth = Math.max(
            dpToPx(56),
            Math.min(
                  dpToPx(88),
                  measureTextWidth(inputField) + inputField.getPaddingLeft() + inputField.getPaddingRight()));
      final int controlWidth = dynamicInputWidth + spacing + totalWidth + spacing + goWidth;
      final boolean scaledText = rootView.getResources().getConfiguration().fontScale >= 1.3f;
      // Label on its own row when the font is scaled up or the row does not fit.
      final boolean checkbox = scaledText
            || width < dpToPx(12) + measureTextWidth(labelView) + controlWidth;
      final boolean vertical = checkbox
            && width < dpToPx(48) + spacing + totalWidth + spacing + goWidth;
      mode = vertical ? HINT_OWN_ROW : checkbox ? HINT_TRAILING : HINT_BELOW;
      inputWidth = dynamicInputWidth;
      if (mode == lastLayoutMode && width == lastWidth && inputWidth == lastInputWidth) {
         return;
      }
      lastLayoutMode = mode;
      lastWidth = width;
      lastInputWidth = inputWidth;

      // When the label gets its own row, the outer row turns vertical and the label spans the full
      // width above the controls.
      rowLayout.setOrientation(checkbox ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
      LinearLayout.LayoutParams labelParams = (LinearLayout.LayoutParams) labelView.getLayoutParams();
      labelParams.width = checkbox ? LinearLayout.LayoutParams.MATCH_PARENT : 0;
      labelParams.weight = checkbox ? 0f : 1f;
      labelParams.setMarginEnd(checkbox ? 0 : dpToPx(12));
      labelParams.bottomMargin = checkbox ? spacing : 0;
      labelView.setLayoutParams(labelParams);

      LinearLayout.LayoutParams controlParams = (LinearLayout.LayoutParams) controlsLayout.getLayoutParams();
      controlParams.width = checkbox
            ? LinearLayout.LayoutParams.MATCH_PARENT
            : LinearLayout.LayoutParams.WRAP_CONTENT;
      controlsLayout.setLayoutParams(controlParams);
      controlsLayout.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);

      LinearLayout.LayoutParams fieldParams = (LinearLayout.LayoutParams) fieldLayout.getLayoutParams();
      // The field is full width when stacked, fills by weight when only the label moved, and wraps
      // its content in the single-row arrangement.
      fieldParams.width = vertical
            ? LinearLayout.LayoutParams.MATCH_PARENT
            : checkbox ? 0 : LinearLayout.LayoutParams.WRAP_CONTENT;
      fieldParams.weight = checkbox && !vertical ? 1f : 0f;
      fieldLayout.setLayoutParams(fieldParams);

      LinearLayout.LayoutParams inputParams = (LinearLayout.LayoutParams) inputField.getLayoutParams();
      // The input keeps its measured fixed width only in the single-row arrangement; otherwise it
      // stretches.
      inputParams.width = checkbox ? 0 : dynamicInputWidth;
      inputParams.weight = checkbox ? 1f : 0f;
      inputField.setLayoutParams(inputParams);

      LinearLayout.LayoutParams goParams = (LinearLayout.LayoutParams) goButton.getLayoutParams();
      goParams.width = vertical ? LinearLayout.LayoutParams.MATCH_PARENT
            : LinearLayout.LayoutParams.WRAP_CONTENT;
      goParams.setMarginStart(vertical ? 0 : spacing);
      goParams.topMargin = vertical ? spacing : 0;
      goButton.setLayoutParams(goParams);
   }

   public final void updateButtons() {
      if (!hasStepButtons) {
         return;
      }
      // Parses against the stored pageCount, so showRangeError and update must set it before
      // calling here.
      final int page = PageJumpInput.parse(inputField.getText(), pageCount);
      final boolean ready = rangeEnabled && !jumping && !closed && page > 0;
      decreaseButton.setEnabled(ready && page > 1);
      increaseButton.setEnabled(ready && page < pageCount);
      // The alpha is read after setEnabled, so disabled buttons dim to 0.38.
      decreaseButton.setAlpha(decreaseButton.isEnabled() ? 1f : 0.38f);
      increaseButton.setAlpha(increaseButton.isEnabled() ? 1f : 0.38f);
   }

   public final void updateTotalLabel(final int total) {
      // A total of 0 shows a dash with the loading text as its description instead of the range.
      final String slash = total > 0 ? CodeUtils.concatIntString(total, "/ ") : "/ –";
      totalView.setText(slash);
      totalView.setContentDescription(total > 0
            ? rootView.getResources()
            .getString(R.string.lbl_go_to_page_desc, CodeUtils.concatIntString(total, "1 – "))
            : rootView.getResources().getString(R.string.lbl_loading_wait));
   }

   /**
    * Applies the current page and total; the typed value is only replaced
    * while no draft is kept.
    */
   public void update(final int currentPage, final int pageCount, final boolean rangeEnabled) {
      if (closed) {
         return;
      }
      // Stored values are clamped: the page is at least 1 and the total at least 0.
      this.currentPage = Math.max(1, currentPage);
      this.pageCount = Math.max(0, pageCount);
      if (summaryView != null) {
         // The summary is computed from the raw parameter, so a negative total shows the loading
         // text.
         summaryView.setText(pageCount > 0
               ? rootView.getResources().getString(R.string.thumbnail_page_summary,
               Math.max(1, Math.min(currentPage, pageCount)), pageCount)
               : rootView.getResources().getString(R.string.lbl_loading_wait));
      }
      // A one-page document leaves the range off, disabling the field and Go.
      this.rangeEnabled = rangeEnabled && pageCount > 1;
      updateTotalLabel(pageCount);
      if (!hasDraft) {
         // The prefill is clamped into 1..total, or left empty while the total is 0.
         final String prefill = pageCount > 0
               ? String.valueOf(Math.max(1, Math.min(currentPage, pageCount))) : "";
         settingText = true;
         inputField.setText(prefill);
         settingText = false;
      }
      inputField.setEnabled(this.rangeEnabled && !jumping);
      goButton.setEnabled(this.rangeEnabled && !jumping);
      goButton.setAlpha(goButton.isEnabled() ? 1f : 0.38f);
      updateButtons();
      // The text or total may have changed width, so the arrangement is recomputed; its cache
      // skips work when nothing moved.
      layoutForWidth();
   }
}
