/*
 * Shows a dialog with two pager tabs, index 0 listing a document's contents entries and index 1
 * its bookmarks, under a heading that shows the current page. newInstance filters and sorts the
 * items into fields and sets argsReady, and hasValidArguments gates both onViewCreated and
 * onStart. Because the inputs live in fields rather than fragment arguments, an instance recreated
 * by the framework fails that check and onStart dismisses it. onStart locks the activity
 * orientation and remembers the orientation requested before. restoreOrientation undoes the lock
 * once, from whichever of onStop, onDismiss or onDestroyView runs first. onDestroyView tears down
 * the adapters and the pager and empties both lists.
 */
package net.telrario.officereader.ui.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import net.telrario.officereader.R;
import net.telrario.officereader.model.BookmarkItemItem;
import net.telrario.officereader.model.ContentItem;
import net.telrario.officereader.model.comparators.BookmarkItemPageComparator;
import net.telrario.officereader.ui.adapters.BookmarkItemItemAdapter;
import net.telrario.officereader.ui.adapters.ChapterContentAdapter;
import net.telrario.officereader.ui.listeners.OnItemClickListener;
import net.telrario.officereader.ui.listeners.OnPdfBookmarkClickListener;
import net.telrario.officereader.utils.DialogTouchGuard;

import unnamed.ContentsPageListener;
import unnamed.ContentsPagerAdapter;
import unnamed.DialogHandle;
import unnamed.DispatchingClickListener;
import unnamed.LayoutChangeListener;
import unnamed.ThemedDialogFragment;
import unnamed.ActivityHelper;
import unnamed.AccessibilityUtils;
import unnamed.DialogUtils;

public class ContentsDialogFragment extends ThemedDialogFragment {

    /**
     * Holds only non-null entries whose item is non-null, as filtered by newInstance.
     */
    public final ArrayList<ContentItem> contentItems = new ArrayList<>();
    /**
     * Non-null bookmarks, kept sorted with BookmarkItemPageComparator.
     */
    public final ArrayList<BookmarkItemItem> bookmarkItems = new ArrayList<>();
    /**
     * Per-tab views, 0 for contents and 1 for bookmarks; updateTabEmptyState does nothing for a
     * slot that is still null.
     */
    public final View[] tabViews = new View[2];
    public TabLayout tabLayout;
    public ViewPager contentsPager;
    public ChapterContentAdapter chapterAdapter;
    public BookmarkItemItemAdapter bookmarkAdapter;
    public OnItemClickListener itemClickListener;
    public OnPdfBookmarkClickListener bookmarkClickListener;
    public String documentTitle;
    public int pageCount;
    public int currentPageIndex;
    /**
     * Set in onDismiss so that isReadyToShow reports false afterwards.
     */
    public boolean dismissed;
    /**
     * True from the lock in onStart until restoreOrientation; originalOrientation holds the
     * orientation that was requested before the lock.
     */
    public boolean orientationLocked;
    public int originalOrientation;
    /**
     * True only for an instance built by newInstance, and cleared again in onDestroyView.
     */
    public boolean argsReady;

    /**
     * Null lists are treated as empty, and null entries are dropped. currentPageIndex is clamped
     * against pageCount, while pageCount itself is stored as given.
     */
    public static ContentsDialogFragment newInstance(@NonNull String documentTitle,
            @Nullable List<ContentItem> contentItems, @Nullable List<BookmarkItemItem> bookmarkItems,
            int currentPageIndex, int pageCount, @Nullable OnItemClickListener itemListener,
            @Nullable OnPdfBookmarkClickListener bookmarkListener) {
        ContentsDialogFragment fragment = new ContentsDialogFragment();
        fragment.documentTitle = documentTitle;
        if (contentItems != null) {
            for (ContentItem contentItem : contentItems) {
                if (contentItem != null && contentItem.item != null) {
                    fragment.contentItems.add(contentItem);
                }
            }
        }
        if (bookmarkItems != null) {
            for (BookmarkItemItem bookmarkItem : bookmarkItems) {
                if (bookmarkItem != null) {
                    fragment.bookmarkItems.add(bookmarkItem);
                }
            }
        }
        fragment.bookmarkItems.sort(new BookmarkItemPageComparator());
        fragment.currentPageIndex = DialogUtils.clampPage(currentPageIndex, pageCount);
        fragment.pageCount = pageCount;
        fragment.itemClickListener = itemListener;
        fragment.bookmarkClickListener = bookmarkListener;
        fragment.argsReady = true;
        return fragment;
    }

    // Stacks title and summary vertically when they do not fit side by side or the font is large.
    public static void adjustHeadingLayout(LinearLayout heading, TextView title, TextView sum) {
        // Sizes are in pixels: spacing is 12dp, so 24 px at density 2.0.
        final float density = heading.getResources().getDisplayMetrics().density;
        final int spacing = Math.round(12 * density);
        int available = heading.getWidth() - heading.getPaddingLeft() - heading.getPaddingRight();
        final float titleWidth = title.getPaint().measureText(title.getText().toString());
        final float sumWidth = sum.getPaint().measureText(sum.getText().toString());
        final float full = titleWidth + sumWidth + spacing;
        final float fontScale = heading.getResources().getConfiguration().fontScale;
        // Before the first layout the width is 0, so only a font scale of 1.3 or more can force
        // stacking. Example at density 2.0: a 600 px heading with 16 px padding on each side
        // leaves 568 px, and a 400 px title plus a 150 px summary plus 24 px spacing gives 574 px,
        // so the parts stack.
        boolean stack = fontScale >= 1.3f || available > 0 && full > available;
        // Returning early when the orientation already matches avoids resetting the layout params,
        // and the relayout that setLayoutParams requests, when nothing changed.
        if (heading.getOrientation() == (stack ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL)) {
            return;
        }
        heading.setOrientation(stack ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) title.getLayoutParams();
        // When stacked, the title takes the full width; side by side, width 0 with weight 1 gives
        // the title whatever space the summary leaves.
        titleParams.width = stack ? ViewGroup.LayoutParams.MATCH_PARENT : 0;
        titleParams.weight = stack ? 0f : 1f;
        title.setLayoutParams(titleParams);
        LinearLayout.LayoutParams sumParams = (LinearLayout.LayoutParams) sum.getLayoutParams();
        sumParams.setMarginStart(stack ? 0 : spacing);
        sumParams.topMargin = stack ? Math.round(4 * density) : 0;
        sum.setLayoutParams(sumParams);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return DialogUtils.createDialog(requireContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contents_container, container, false);
    }

    @Override
    public void onDestroyView() {
        restoreOrientation();
        if (chapterAdapter != null) {
            chapterAdapter.dispose();
        }
        if (bookmarkAdapter != null) {
            bookmarkAdapter.dispose();
        }
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(null);
        }
        if (contentsPager != null) {
            contentsPager.clearOnPageChangeListeners();
            contentsPager.setAdapter(null);
        }
        chapterAdapter = null;
        bookmarkAdapter = null;
        tabLayout = null;
        contentsPager = null;
        itemClickListener = null;
        bookmarkClickListener = null;
        contentItems.clear();
        bookmarkItems.clear();
        argsReady = false;
        super.onDestroyView();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialogInterface) {
        dismissed = true;
        restoreOrientation();
        super.onDismiss(dialogInterface);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Invalid or lost arguments close the dialog before the orientation is locked.
        if (!hasValidArguments()) {
            dismissAllowingStateLoss();
            return;
        }
        // The guard keeps a repeated onStart from recording the already-locked orientation as the
        // original one.
        if (!orientationLocked) {
            originalOrientation = requireActivity().getRequestedOrientation();
            ActivityHelper.lockOrientation(requireActivity());
            orientationLocked = true;
        }
        DialogTouchGuard.install(getDialog());
        if (getDialog() instanceof DialogHandle) {
            DialogHandle dialog = (DialogHandle) getDialog();
            DialogUtils.applyDialogWindow(dialog, requireActivity(), false);
            FrameLayout bottomSheet = dialog.findViewById(R.id.contents_bottom_sheet);
            if (bottomSheet != null) {
                ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();
                // The sheet is given the behavior's peek height.
                params.height = dialog.getBehavior().getPeekHeight();
                bottomSheet.setLayoutParams(params);
            }
        }
    }

    @Override
    public void onStop() {
        // Stopping releases the lock; since orientationLocked is then false, the next onStart
        // locks again.
        restoreOrientation();
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AccessibilityUtils.setPaneTitle(view, getString(R.string.lbl_contents));
        View closeButton = view.findViewById(R.id.contents_close);
        // The close button is wired before the argument check, so it works even when the rest of
        // the view is left empty.
        closeButton.setOnClickListener(new DispatchingClickListener((byte) 9, this));
        if (!hasValidArguments()) {
            return;
        }
        LinearLayout heading = view.findViewById(R.id.contents_heading);
        TextView title = view.findViewById(R.id.contents_title);
        TextView sum = view.findViewById(R.id.contents_summary);
        // The indicator is 1-based: index 4 of 20 pages shows 5 and 20.
        sum.setText(getString(R.string.pdf_page_indicator_format, currentPageIndex + 1, pageCount));
        sum.setContentDescription(
                getString(R.string.thumbnail_page_summary, currentPageIndex + 1, pageCount));
        // The first call usually sees a width of 0, so the listener added next repeats the check
        // once real sizes are known.
        adjustHeadingLayout(heading, title, sum);
        heading.addOnLayoutChangeListener(new LayoutChangeListener(this, heading, title, sum));
        tabLayout = view.findViewById(R.id.content_tab);
        contentsPager = view.findViewById(R.id.content_viewpager);
        // This uses the same 1.3 font-scale threshold that adjustHeadingLayout uses for stacking.
        if (getResources().getConfiguration().fontScale >= 1.3F) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            tabLayout.setTabGravity(TabLayout.GRAVITY_START);
        }
        contentsPager.setAdapter(new ContentsPagerAdapter(this));
        tabLayout.setupWithViewPager(contentsPager);
        contentsPager.addOnPageChangeListener(new ContentsPageListener(this));
        updateTabTitles();
        // Open the bookmarks tab only when there are no contents but some bookmarks.
        final int initialTab = !contentItems.isEmpty() || bookmarkItems.isEmpty() ? 0 : 1;
        contentsPager.setCurrentItem(initialTab, false);
    }

    /**
     * True only while the dialog is showing, undismissed and valid, and its activity is alive, at
     * least STARTED and has no saved fragment state.
     */
    public final boolean isReadyToShow() {
        FragmentActivity activity = getActivity();
        Dialog dialog = getDialog();
        return !dismissed && hasValidArguments() && isAdded() && activity != null && !activity
                .isFinishing() && !activity.isDestroyed() && activity
                .getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)
                && !getParentFragmentManager().isStateSaved() && dialog != null && dialog.isShowing();
    }

    public final boolean hasValidArguments() {
        return argsReady && documentTitle != null && !documentTitle.isEmpty() && pageCount > 0
                && itemClickListener != null && bookmarkClickListener != null;
    }

    /**
     * Sets the text, icon and tag of each tab from the current list sizes, skipping any tab that
     * does not exist.
     */
    public final void updateTabTitles() {
        if (tabLayout == null) {
            return;
        }
        for (int index = 0; index < 2; index++) {
            TabLayout.Tab tab = tabLayout.getTabAt(index);
            if (tab == null) {
                continue;
            }
            final String description = tabTitle(index);
            // A tab's text is empty only before its first setText, so the content description is
            // set on the first call and left unchanged afterwards.
            if (TextUtils.isEmpty(tab.getText()) && !TextUtils.isEmpty(description)) {
                tab.view.setContentDescription(description);
            }
            tab.setTag(description);
            tab.setText(tabTitle(index));
            tab.setIcon(index == 0 ? R.drawable.ic_contents_list_24dp
                    : R.drawable.ic_bookmark_24dp);
        }
    }

    /**
     * Idempotent: the flag is cleared first, so a second call returns at once, and a destroyed
     * activity is never touched.
     */
    public final void restoreOrientation() {
        if (!orientationLocked) {
            return;
        }
        orientationLocked = false;
        Activity activity = getActivity();
        if (activity != null && !activity.isDestroyed()) {
            activity.setRequestedOrientation(originalOrientation);
        }
    }

    public final String tabTitle(int index) {
        final int count = index == 0 ? contentItems.size() : bookmarkItems.size();
        // The count is formatted in the first configured locale, so 1234 bookmarks appear as
        // "1,234" in an English locale.
        return new StringBuilder().append(getString(
                index == 0 ? R.string.lbl_contents : R.string.lbl_bookmark)).append(" · ").append(
                NumberFormat.getIntegerInstance(getResources().getConfiguration().getLocales().get(
                        0)).format(count)).toString();
    }

    /**
     * Switches a tab between its list and its empty view, based on whether the matching list has
     * any items.
     */
    public final void updateTabEmptyState(int index) {
        final View v = tabViews[index];
        if (v == null) {
            return;
        }
        final boolean empty = (index == 0 ? contentItems : bookmarkItems).isEmpty();
        v.findViewById(R.id.recyclerview).setVisibility(empty ? View.GONE : View.VISIBLE);
        v.findViewById(R.id.contents_empty).setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
