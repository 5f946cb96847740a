/*
 * Extends the Material toolbar so its page-number menu item and its title stay inside the bar.
 * Each measure first installs edit action views, adds end padding to the action menu and centers
 * it vertically, then measures. Up to two correction passes follow: they choose a menu fit mode,
 * trim the page-number padding, scale the page-number text and shrink the title. A pass
 * re-measures only when something changed. Original paddings and sizes are kept in per-view
 * snapshots, so each pass works from the recorded values rather than from its own earlier output.
 * setTitle retries once, after re-applying the font theme overlay, when one specific resource
 * lookup failure occurs.
 */
package net.telrario.officereader.ui;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.SingleLineTransformationMethod;
import android.text.style.MetricAffectingSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.WeakHashMap;

import net.telrario.officereader.R;

import unnamed.ActionMenuPadding;
import unnamed.CondensedSizeSpan;
import unnamed.EditActionButton;
import unnamed.MenuFitHelper;
import unnamed.ThemedContext;
import unnamed.TitleSize;
import unnamed.ViewPaddingSnapshot;

/**
 * 문서 뷰어 툴바. 페이지 번호와 제목이 툴바 안에 들어가도록 메뉴 배치와 글자 크기를 맞추고,
 * 제목 설정 중 폰트 문자열 자원 조회가 실패하면 폰트 테마를 한 번 다시 적용한다.
 */
public class ViewerToolbar extends MaterialToolbar {
    /**
     * Holds the per-view padding snapshots and the fitted-item state that the page-number fitting
     * reads and updates on every measure pass.
     */
    public final MenuFitHelper menuFitHelper = new MenuFitHelper();
    /**
     * Remembers each title view's original and last applied text size. Weak keys let entries go
     * away together with their views.
     */
    public final WeakHashMap<TextView, TitleSize> titleSizeCache = new WeakHashMap<>();
    /**
     * Set once the font theme has been rebuilt, so setTitle attempts the recovery at most once per
     * toolbar instance.
     */
    public boolean fontThemeRebuilt;

    public ViewerToolbar(final Context context) {
        this(context, null);
    }

    public ViewerToolbar(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.toolbarStyle);
    }

    public ViewerToolbar(final Context context, final AttributeSet attrs, final int defStyle) {
        // The toolbar's context is a ThemedContext carrying the toolbar-fonts overlay; setTitle's
        // recovery later re-applies the same overlay to getContext()'s theme.
        super(new ThemedContext(context, R.style.ThemeOverlay_Office_ToolbarFonts), attrs, defStyle);
    }

    /**
     * Forces a page-number view to left-to-right, single-line text with tabular digits ("tnum"),
     * so digit widths stay stable while the text is measured. Null and non-TextView arguments are
     * ignored. Each setter runs only when the current state differs, because this is called before
     * every measure.
     */
    public static void applySingleLineTextStyle(final View view) {
        if (view instanceof TextView) {
            final var textView = (TextView) view;
            if (textView.getTextDirection() != View.TEXT_DIRECTION_LTR)
                textView.setTextDirection(View.TEXT_DIRECTION_LTR);
            if (!(textView.getTransformationMethod() instanceof SingleLineTransformationMethod))
                textView.setSingleLine(true);
            if (textView.getMaxLines() != 1)
                textView.setMaxLines(1);
            if (!"tnum".equals(textView.getFontFeatureSettings()))
                textView.setFontFeatureSettings("tnum");
        }
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        var hasEditMenuItems = false;
        var hasEditActionButtons = false;
        final var menu = getMenu();
        // For each edit menu id that exists, makes sure the item has an EditActionButton action
        // view and refreshes it. An item that already carries some other action view is left alone
        // and counts for neither flag.
        for (var menuId : EditActionButton.editMenuIds) {
            final var item = menu.findItem(menuId);
            if (item == null)
                continue;
            var actionView = item.getActionView();
            if (actionView == null) {
                actionView = new EditActionButton(getContext(), menu, item);
                item.setActionView(actionView);
            }
            if (actionView instanceof EditActionButton) {
                ((EditActionButton) actionView).refresh();
                // Only visible edit items turn on the extra end padding below, while any edit
                // button at all, visible or not, turns on the vertical centering.
                hasEditMenuItems |= item.isVisible();
                hasEditActionButtons = true;
            }
        }
        for (var i = 0; i < getChildCount(); i++) {
            final var child = getChildAt(i);
            if (child instanceof ActionMenuView) {
                final var actionMenuView = (ActionMenuView) child;
                // The padding snapshot for each ActionMenuView lives in
                // EditActionButton.instances. It is created only once a visible edit item appears.
                var snapshot = (ActionMenuPadding) EditActionButton.instances.get(actionMenuView);
                if (snapshot == null && hasEditMenuItems) {
                    snapshot = new ActionMenuPadding();
                    snapshot.base = snapshot.applied = actionMenuView.getPaddingEnd();
                    EditActionButton.instances.put(actionMenuView, snapshot);
                }
                if (snapshot != null) {
                    final var paddingEnd = actionMenuView.getPaddingEnd();
                    // When the current end padding is not the value applied last time, something
                    // else has set it, so it becomes the new base. Without this, the gap would be
                    // added on top of an already padded value. Example: base 8px and gap 8px give
                    // 16px; on the next pass 16 equals applied, so base stays 8.
                    if (paddingEnd != snapshot.applied)
                        snapshot.base = paddingEnd;
                    final var gap = hasEditMenuItems
                            ? Math.round(4f * actionMenuView.getResources().getDisplayMetrics().density) : 0;
                    final var desiredPaddingEnd = snapshot.base + gap;
                    if (paddingEnd != desiredPaddingEnd) {
                        actionMenuView.setPaddingRelative(actionMenuView.getPaddingStart(), actionMenuView.getPaddingTop(),
                                desiredPaddingEnd, actionMenuView.getPaddingBottom());
                    }
                    snapshot.applied = desiredPaddingEnd;
                }
                // 편집 버튼이 있으면 ActionMenuView를 툴바 안에서 세로 가운데로 정렬한다.
                if (hasEditActionButtons && child.getLayoutParams() instanceof Toolbar.LayoutParams) {
                    var params = (Toolbar.LayoutParams) child.getLayoutParams();
                    // Clears only the vertical gravity bits and sets CENTER_VERTICAL, keeping the
                    // horizontal part. Example: TOP|START becomes CENTER_VERTICAL|START. The
                    // layout params are reassigned only when this changes the value.
                    final var gravity = (params.gravity & ~Gravity.VERTICAL_GRAVITY_MASK) | Gravity.CENTER_VERTICAL;
                    if (params.gravity != gravity) {
                        params.gravity = gravity;
                        child.setLayoutParams(params);
                    }
                }
            }
        }
        // The page-number view is normalised before the first super measure, so that measure
        // already sees single-line text.
        applySingleLineTextStyle(findViewById(R.id.menu_page_number));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // At most two correction passes, so at most three super measures in all. A pass stops the
        // loop when neither the page-number fitting nor the title changed anything.
        for (var pass = 0; pass < 2; pass++) {
            var changed = false;
            final var pageNumber = findViewById(R.id.menu_page_number);
            final var pageNumberView = pageNumber instanceof TextView ? (TextView) pageNumber : null;
            final var currentMenu = getMenu();
            // Fitting runs when a page-number view exists, when items were fitted earlier (so they
            // can be restored), or when the menu has compact items.
            if (pageNumberView != null || !menuFitHelper.fittedItems.isEmpty()
                    || MenuFitHelper.hasCompactItems(currentMenu)) {
                final var pageNumberItem = currentMenu.findItem(R.id.menu_page_number);
                // A missing, hidden or empty page number means only the menu width decides the fit
                // mode.
                if (pageNumberItem == null || !pageNumberItem.isVisible() || pageNumberView == null
                        || pageNumberView.getText().length() == 0) {
                    // 페이지 번호가 보이지 않으면 메뉴 폭만으로 배치 단계를 정한다.
                    if (!MenuFitHelper.hasCompactItems(currentMenu)) {
                        // With no compact items, mode 0 is applied. This resets any earlier
                        // fitting.
                        changed = menuFitHelper.applyFitMode(0, currentMenu);
                    } else {
                        ActionMenuView actionMenuView = null;
                        for (var index = 0; index < getChildCount(); index++) {
                            final var child = getChildAt(index);
                            if (child instanceof ActionMenuView) {
                                actionMenuView = (ActionMenuView) child;
                                break;
                            }
                        }
                        if (actionMenuView != null) {
                            // Edit button text is shown only when the menu measured with mode 2
                            // and the text flag fits the available width. The fit mode is then the
                            // smallest of 0, 1 and 2 whose measured width fits, and 2 is used when
                            // none of them fits.
                            final var maximumMenuWidth = MenuFitHelper.availableWidth(this);
                            final var textVisibilityChanged = EditActionButton.updateTextVisibility(currentMenu,
                                    menuFitHelper.measureActionsWidth(currentMenu, actionMenuView, null, 2, true)
                                            <= maximumMenuWidth);
                            final int menuFitMode;
                            if (menuFitHelper.measureActionsWidth(currentMenu, actionMenuView, null, 0, false)
                                    > maximumMenuWidth) {
                                menuFitMode = menuFitHelper.measureActionsWidth(currentMenu, actionMenuView, null, 1,
                                        false) <= maximumMenuWidth ? 1 : 2;
                            } else
                                menuFitMode = 0;
                            // The non-short-circuit OR keeps both results, so a text-visibility
                            // change alone also triggers another pass.
                            changed = menuFitHelper.applyFitMode(menuFitMode, currentMenu) | textVisibilityChanged;
                        }
                    }
                } else {
                    // Walks up from the page-number view until its parent is the ActionMenuView.
                    // The view that ends up in parent is the menu's direct child, possibly the
                    // text view itself. If no ActionMenuView is found, the fitting is skipped.
                    View parent = pageNumberView;
                    while (parent.getParent() instanceof View && !(parent.getParent() instanceof ActionMenuView))
                        parent = (View) parent.getParent();
                    if (parent.getParent() instanceof ActionMenuView) {
                        final var actionMenuView = (ActionMenuView) parent.getParent();
                        // The snapshot records the view's padding the first time it is seen. Every
                        // pass recomputes from these values, so padding cut on a narrow bar can
                        // grow back later.
                        var snapshot = menuFitHelper.paddingSnapshots.get(pageNumberView);
                        if (snapshot == null) {
                            snapshot = new ViewPaddingSnapshot(pageNumberView);
                            menuFitHelper.paddingSnapshots.put(pageNumberView, snapshot);
                        }
                        // 처음 기록한 padding을 기준으로 매번 다시 계산한다.
                        var paddingStart = snapshot.paddingLeft;
                        var paddingEnd = snapshot.paddingRight;
                        var paddingTop = snapshot.paddingTop;
                        var paddingBottom = snapshot.paddingBottom;
                        final var currentText = pageNumberView.getText();
                        CondensedSizeSpan condensedSpan = null;
                        // If an earlier pass already set a CondensedSizeSpan, measurement restarts
                        // from that span's stored text rather than from the scaled text, so
                        // scaling does not compound across passes.
                        if (currentText instanceof Spanned) {
                            final var spans = ((Spanned) currentText).getSpans(0, currentText.length(),
                                    CondensedSizeSpan.class);
                            if (spans.length != 0)
                                condensedSpan = spans[0];
                        }
                        final var sourceText = condensedSpan != null ? condensedSpan.text : currentText;
                        // The copied paint takes on the source text's metric-affecting spans and
                        // is used only to find the base text size for the scale floor.
                        final var measurementPaint = new TextPaint(pageNumberView.getPaint());
                        if (sourceText instanceof Spanned) {
                            final var spanned = (Spanned) sourceText;
                            for (final var span : spanned.getSpans(0, spanned.length(), MetricAffectingSpan.class))
                                span.updateMeasureState(measurementPaint);
                        }
                        final var minimumSingleLineTextWidth = Layout.getDesiredWidth(sourceText, pageNumberView.getPaint());
                        // Lays out the text on one line at its desired width rounded up plus 1px,
                        // with a minimum of 1, just to get the height of a single line. Example:
                        // 37.2px gives a width of 39.
                        final var expectedLayout = StaticLayout.Builder.obtain(sourceText, 0, sourceText.length(),
                                        pageNumberView.getPaint(), Math.max(1, (int) Math.ceil(minimumSingleLineTextWidth) + 1))
                                .setMaxLines(1).setIncludePad(pageNumberView.getIncludeFontPadding()).build();
                        int expectedTextHeight = expectedLayout.getHeight();
                        final var hardMinimumScale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f,
                                pageNumberView.getResources().getDisplayMetrics());
                        final var baseTextSize = Math.max(1f, measurementPaint.getTextSize());
                        // The scale floor is 12sp divided by the base size, capped at 1. Example:
                        // a 48px base with 12sp = 24px gives 0.5. A base already at or below 12sp
                        // gives 1, so the text never shrinks.
                        final var minimumTextScale = Math.min(1f, hardMinimumScale / baseTextSize);
                        final int actionMenuHorizontalPadding;
                        // A direct child of the menu has no wrapper, so no wrapper padding is
                        // reserved.
                        if (parent == pageNumberView) {
                            actionMenuHorizontalPadding = 0;
                        } else {
                            actionMenuHorizontalPadding = parent.getPaddingLeft() + parent.getPaddingRight();
                        }
                        final var maximumPageNumberRegionWidth = MenuFitHelper.availableWidth(this);
                        // The smallest region the page number can live in: at least 48dp, or the
                        // wrapper padding plus the text width at the scale floor with the small
                        // flag set, plus 1px.
                        final var minimumTextRegionWidth = Math.max(MenuFitHelper.dp(pageNumberView, 48),
                                actionMenuHorizontalPadding + (int) Math.ceil(Layout.getDesiredWidth(
                                        MenuFitHelper.scaledText(minimumTextScale, sourceText, true),
                                        pageNumberView.getPaint())) + 1);
                        // 페이지 번호를 가장 작게 줄였을 때 메뉴가 들어가는지에 따라 편집 버튼 글자 표시를 바꾼다.
                        final var softMenuFits = (menuFitHelper.measureActionsWidth(currentMenu, actionMenuView,
                                pageNumberItem, 2, true) + minimumTextRegionWidth) <= maximumPageNumberRegionWidth;
                        final var textVisibilityChanged = EditActionButton.updateTextVisibility(currentMenu, softMenuFits);
                        // Width of the rest of the menu in mode 0, leaving out the page-number
                        // item. It is the baseline that the checks below compare against.
                        final var softMenuWidth = menuFitHelper.measureActionsWidth(currentMenu, actionMenuView,
                                pageNumberItem, 0, false);
                        final var pageNumberPaddingWidth = paddingStart + paddingEnd + actionMenuHorizontalPadding;
                        // 원래 padding으로 한 줄에 들어가지 않으면 좌우 padding을 줄인다.
                        final var originalWidthExceedsLimit = minimumSingleLineTextWidth + pageNumberPaddingWidth
                                + softMenuWidth > maximumPageNumberRegionWidth;
                        if (originalWidthExceedsLimit) {
                            paddingStart = Math.min(paddingStart, MenuFitHelper.dp(pageNumberView, 4));
                            paddingEnd = Math.min(paddingEnd, MenuFitHelper.dp(pageNumberView, 4));
                        }
                        // Height inside the toolbar's own padding. When one line of text plus the
                        // vertical padding is taller than this, that padding is capped at 2dp
                        // each.
                        final var verticalScrollbarHorizontalRegionHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
                        // 높이가 넘치면 위아래 padding을 줄인다.
                        if (expectedTextHeight + paddingTop + paddingBottom > verticalScrollbarHorizontalRegionHeight) {
                            paddingTop = Math.min(paddingTop, MenuFitHelper.dp(pageNumberView, 2));
                            paddingBottom = Math.min(paddingBottom, MenuFitHelper.dp(pageNumberView, 2));
                        }
                        // Note that the 48dp minimum applies to the whole sum of text width and
                        // reserved padding, not to the text alone.
                        var nominalReservedWidth = paddingStart + paddingEnd + actionMenuHorizontalPadding;
                        final var nominalTextWidth = Math.max(MenuFitHelper.dp(pageNumberView, 48), (int)
                                Math.ceil(Layout.getDesiredWidth(MenuFitHelper.scaledText(minimumTextScale, sourceText,
                                        false), pageNumberView.getPaint()))
                                + nominalReservedWidth + 1);
                        final var compactMenuAvailable = MenuFitHelper.hasCompactItems(currentMenu);
                        var menuFitMode = 0;
                        // Mode 0 is kept when the nominal text fits beside the mode-0 menu.
                        // Otherwise mode 1 is used, unless the mode-1 menu plus the nominal text
                        // is too wide and either no compact items exist or even the minimum region
                        // beside it is too wide, which gives mode 2. Example: width 400, text 150,
                        // mode-0 menu 300 gives 450, over; a mode-1 menu of 220 gives 370, so mode
                        // 1.
                        if (nominalTextWidth + softMenuWidth > maximumPageNumberRegionWidth) {
                            final var compactMenuWidth = menuFitHelper.measureActionsWidth(currentMenu, actionMenuView,
                                    pageNumberItem, 1, false);
                            menuFitMode = compactMenuWidth + nominalTextWidth > maximumPageNumberRegionWidth
                                    && (!compactMenuAvailable
                                    || minimumTextRegionWidth + compactMenuWidth > maximumPageNumberRegionWidth)
                                    ? 2 : 1;
                        }
                        // When compact items exist and the text still does not fit beside the
                        // chosen mode's menu, the page number's own side padding is dropped
                        // entirely and only the wrapper padding stays reserved.
                        if (menuFitMode > 0 && compactMenuAvailable && nominalTextWidth
                                + menuFitHelper.measureActionsWidth(currentMenu, actionMenuView, pageNumberItem,
                                menuFitMode, false) > maximumPageNumberRegionWidth) {
                            nominalReservedWidth = actionMenuHorizontalPadding;
                            paddingStart = 0;
                            paddingEnd = 0;
                        }
                        changed = menuFitHelper.applyFitMode(menuFitMode, currentMenu) | textVisibilityChanged;
                        // The text gets what the chosen mode's menu leaves, with a minimum of
                        // 48dp. maxWidth then removes the reserved padding and 1px, with a minimum
                        // of 1.
                        final var availableTextWidth = Math.max(MenuFitHelper.dp(pageNumberView, 48),
                                maximumPageNumberRegionWidth - menuFitHelper.measureActionsWidth(currentMenu,
                                        actionMenuView, pageNumberItem, menuFitMode, false));
                        var maxWidth = Math.max(1, availableTextWidth - nominalReservedWidth - 1);
                        // When the width was not exceeded, the max width goes back to the value
                        // recorded in the snapshot.
                        final var desiredMaxWidth = originalWidthExceedsLimit
                                ? availableTextWidth - actionMenuHorizontalPadding : snapshot.maxWidth;
                        // When nothing else changed and the same max width is already in place,
                        // the text width is limited to what the last measure actually gave, so the
                        // search below does not aim wider than the view really got.
                        if (originalWidthExceedsLimit && !changed && pageNumberView.getMaxWidth() == desiredMaxWidth
                                && pageNumberView.getMeasuredWidth() > paddingStart + paddingEnd) {
                            // 같은 최대 폭으로 이미 측정되었으면 실제 측정된 글자 폭보다 넓게 잡지 않는다.
                            final var lastEffectiveTextWidth = pageNumberView.getMeasuredWidth() - paddingStart - paddingEnd;
                            maxWidth = Math.min(maxWidth, lastEffectiveTextWidth - 1);
                        }
                        // Height limit for the text: the toolbar's inner height minus the chosen
                        // vertical padding and 1px, with a minimum of 1.
                        final var maxHeight = Math.max(1, getMeasuredHeight() - getPaddingTop() - getPaddingBottom()
                                - paddingTop - paddingBottom - 1);
                        // Small text is considered only when the menu is fitted and compact items
                        // exist. It is used only when even the scale floor without it does not
                        // fit.
                        final var prepareTextSmall = menuFitMode > 0 && compactMenuAvailable;
                        // 최소 배율로도 들어가지 않으면 축약 표시를 쓴다.
                        final var needsTextSmall = prepareTextSmall
                                && !MenuFitHelper.fits(sourceText, pageNumberView, minimumTextScale, maxWidth, maxHeight,
                                false);
                        // Full size is used if it fits. Otherwise, if the floor fits, a search
                        // finds the largest fitting scale between them. If even the floor fails,
                        // the floor is kept.
                        var sizeScale = minimumTextScale;
                        if (MenuFitHelper.fits(sourceText, pageNumberView, 1f, maxWidth, maxHeight, needsTextSmall)) {
                            sizeScale = 1f;
                        } else if (MenuFitHelper.fits(sourceText, pageNumberView, minimumTextScale, maxWidth, maxHeight,
                                needsTextSmall)) {
                            var low = minimumTextScale;
                            var high = 1f;
                            // 고정 횟수의 이분 탐색으로 들어가는 가장 큰 배율을 찾는다.
                            for (var scaleSearch = 0; scaleSearch < 12; scaleSearch++) {
                                final var candidate = (low + high) / 2f;
                                if (MenuFitHelper.fits(sourceText, pageNumberView, candidate, maxWidth, maxHeight,
                                        needsTextSmall)) {
                                    low = candidate;
                                } else
                                    high = candidate;
                            }
                            sizeScale = low;
                        }
                        // Padding is written only when it differs, and each write marks the pass
                        // as changed. The start value goes to the left edge, matching the left and
                        // right values taken from the snapshot.
                        if (pageNumberView.getPaddingLeft() != paddingStart || pageNumberView.getPaddingRight() != paddingEnd
                                || pageNumberView.getPaddingTop() != paddingTop || pageNumberView.getPaddingBottom() != paddingBottom) {
                            pageNumberView.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
                            changed = true;
                        }
                        if (pageNumberView.getMaxWidth() != desiredMaxWidth) {
                            pageNumberView.setMaxWidth(desiredMaxWidth);
                            changed = true;
                        }
                        // The 0.0005 tolerance stops float noise from replacing the text on every
                        // pass. A scale of about 1 without small text restores the plain source,
                        // which removes the span.
                        final var currentSizeScale = condensedSpan != null ? condensedSpan.getSizeChange() : 1f;
                        if (Math.abs(currentSizeScale - sizeScale) > 0.0005f
                                || (condensedSpan != null && condensedSpan.condensed) != needsTextSmall) {
                            if (sizeScale >= 0.9995f && !needsTextSmall) {
                                pageNumberView.setText(sourceText);
                            } else
                                pageNumberView.setText(MenuFitHelper.scaledText(sizeScale, sourceText, needsTextSmall));
                            changed = true;
                        }
                    }
                }
            }
            // The title view is found as the first visible TextView child whose text equals
            // getTitle().
            var titleChanged = false;
            // 긴 제목이 가용 높이를 초과하면 약 12sp 하한까지 축소한다.
            var titleView = (TextView) null;
            for (var titleIndex = 0; titleIndex < getChildCount(); titleIndex++) {
                final var child = getChildAt(titleIndex);
                if (child instanceof TextView && child.getVisibility() != View.GONE
                        && TextUtils.equals(((TextView) child).getText(), getTitle())) {
                    titleView = (TextView) child;
                    break;
                }
            }
            if (titleView != null && titleView.getText().length() > 0 && getMeasuredHeight() > 0) {
                final var titleSizes = titleSizeCache;
                // If the view's size now differs from what was last applied by more than 0.01px,
                // something else set it, so that size becomes the new original to shrink from.
                var snapshot = titleSizes.get(titleView);
                if (snapshot == null) {
                    snapshot = new TitleSize();
                    snapshot.original = snapshot.applied = titleView.getTextSize();
                    titleSizes.put(titleView, snapshot);
                } else if (Math.abs(titleView.getTextSize() - snapshot.applied) > 0.01f)
                    snapshot.applied = snapshot.original = titleView.getTextSize();
                // Height left for the title after the toolbar padding, the title margins, the
                // view's compound padding and its layout margins.
                var availableHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom()
                        - getTitleMarginTop() - getTitleMarginBottom() - titleView.getCompoundPaddingTop()
                        - titleView.getCompoundPaddingBottom();
                if (titleView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    final var margins = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
                    availableHeight -= margins.topMargin + margins.bottomMargin;
                }
                if (availableHeight > 0) {
                    final var fixedelementPaint = new Paint(titleView.getPaint());
                    final var desiredSize = snapshot.original;
                    fixedelementPaint.setTextSize(desiredSize);
                    final var includePadding = titleView.getIncludeFontPadding();
                    final var desiredFontMetrics = fixedelementPaint.getFontMetricsInt();
                    // Line height from the font metrics: top to bottom when font padding is
                    // included, ascent to descent otherwise.
                    final var desiredTextHeight = includePadding ? desiredFontMetrics.bottom - desiredFontMetrics.top
                            : desiredFontMetrics.descent - desiredFontMetrics.ascent;
                    var newSize = desiredSize;
                    // Only a title taller than the space is shrunk, so a title that fits keeps its
                    // original size.
                    if (desiredTextHeight > availableHeight) {
                        final var minimumSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f,
                                titleView.getResources().getDisplayMetrics());
                        var high = desiredSize;
                        // The search runs between min(original, 12sp) and the original size.
                        // Sixteen halvings narrow it to 1/65536 of the range. The lower bound
                        // itself is never tested, so a title too tall even at 12sp ends up at
                        // 12sp.
                        var low = Math.min(desiredSize, minimumSize);
                        for (var index = 0; index < 16; index++) {
                            final var candidate = (low + high) / 2f;
                            fixedelementPaint.setTextSize(candidate);
                            final var candidateMetrics = fixedelementPaint.getFontMetricsInt();
                            final var candidateHeight = titleView.getIncludeFontPadding()
                                    ? candidateMetrics.bottom - candidateMetrics.top
                                    : candidateMetrics.descent - candidateMetrics.ascent;
                            if (candidateHeight <= availableHeight)
                                low = candidate;
                            else
                                high = candidate;
                        }
                        newSize = low;
                    }
                    // The new size is applied in pixels, and recorded as applied, only when it
                    // moved by more than 0.01px. That recorded value is what later passes compare
                    // against.
                    if (Math.abs(titleView.getTextSize() - newSize) > 0.01f) {
                        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
                        snapshot.applied = newSize;
                        titleChanged = true;
                    }
                }
            }
            if (!changed && !titleChanged)
                break;
            // Re-normalises the page-number view and measures again, so the next pass sees the
            // padding, text and sizes just set.
            applySingleLineTextStyle(findViewById(R.id.menu_page_number));
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setTitle(final CharSequence title) {
        try {
            // The first attempt goes straight to the platform title setter. Any failure after a
            // rebuild has already happened is rethrown unchanged.
            setPlatformTitle(title);
            return;
        } catch (final RuntimeException e) {
            if (fontThemeRebuilt) {
                throw e;
            }
            // StringBlock.nativeGetString과 TypedArray.getFont를 함께 거친 IndexOutOfBoundsException일 때만
            // 폰트 테마를 한 번 다시 적용하고 제목 설정을 재시도한다.
            var cause = (Throwable) e;
            // Checks the exception and up to seven of its causes. Only an
            // IndexOutOfBoundsException whose stack passes through both
            // StringBlock.nativeGetString and TypedArray.getFont qualifies; any other failure is
            // rethrown as it is.
            for (var depth = 0; cause != null && depth < 8; depth++, cause = cause.getCause()) {
                if (!(cause instanceof IndexOutOfBoundsException))
                    continue;
                var didFailureReachStringBlock = false;
                var didFailureReachFontTypedArray = false;
                for (final var frame : cause.getStackTrace()) {
                    if ("android.content.res.StringBlock".equals(frame.getClassName())
                            && "nativeGetString".equals(frame.getMethodName())) {
                        didFailureReachStringBlock = true;
                    }
                    if ("android.content.res.TypedArray".equals(frame.getClassName())
                            && "getFont".equals(frame.getMethodName())) {
                        didFailureReachFontTypedArray = true;
                    }
                }
                if (!didFailureReachStringBlock || !didFailureReachFontTypedArray)
                    continue;
                // The flag is set before the retry, so a second failure, even from another
                // setTitle call, is never handled the same way again.
                fontThemeRebuilt = true;
                Log.w("ViewerToolbar", "Rebuilding toolbar font theme after string-pool failure", e);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Theme.rebase exists only from API 29. On older versions the overlay is
                        // applied on top of the current theme with force set to true.
                        getContext().getTheme().rebase();
                    }
                    getContext().getTheme().applyStyle(
                            R.style.ThemeOverlay_Office_ToolbarFonts, true);
                    super.setTitleTextAppearance(getContext(),
                            R.style.ViewerToolbarTitleText);
                    setPlatformTitle(title);
                    return;
                } catch (final RuntimeException forcedRebuildError) {
                    // A throwable cannot suppress itself (addSuppressed throws
                    // IllegalArgumentException), so the original failure is attached only to a
                    // different one.
                    if (forcedRebuildError != e) {
                        forcedRebuildError.addSuppressed(e);
                    }
                    throw forcedRebuildError;
                }
            }
            throw e;
        }
    }

    /**
     * Calls MaterialToolbar's setTitle directly, with no recovery; setTitle uses it for both the
     * first attempt and the retry.
     */
    public void setPlatformTitle(final CharSequence title) {
        super.setTitle(title);
    }
}
