/*
 * Hosts the home screen's three document lists (ALL, RECENT and STAR) in a ViewPager2 with a tab
 * strip, and forwards sort requests to whichever page is showing. onViewCreated sets up the
 * storage button and the pager adapter. onViewStateRestored then picks the starting page from
 * saved state or the last list stored in preferences, registers HomePageCallback, and attaches
 * tabs through TabMediator. If tab attachment fails with a specific resource lookup error, a row
 * of icon buttons takes the place of the tabs. onDestroyView undoes each registration so nothing
 * keeps a reference to the destroyed view.
 */
package net.telrario.officereader.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import net.telrario.officereader.R;
import net.telrario.officereader.databinding.HomeBinding;
import net.telrario.officereader.model.DocType;
import net.telrario.officereader.ui.AdaptivePaneLayout;
import net.telrario.officereader.ui.activities.MainActivity;
import net.telrario.officereader.ui.listeners.OnSortCallback;

import unnamed.GlobalLayoutRunner;
import unnamed.HomePageCallback;
import unnamed.HomePagerAdapter;
import unnamed.PageSelectionListener;
import unnamed.TabAttacher;
import unnamed.TabMediator;
import unnamed.ClickActionListener;

public class HomeFragment extends BaseFragment implements OnSortCallback {

    public HomeBinding binding;
    public HomePagerAdapter pagerAdapter;
    public HomePageCallback pageChangeCallback;
    public TabMediator tabMediator;
    /**
     * Holds the visibility the layout gave the storage button container, captured in onViewCreated
     * and restored whenever the split layout is not in use.
     */
    public int storageButtonVisibility = View.VISIBLE;

    /**
     * Registered on the root's ViewTreeObserver in onViewCreated and removed in onDestroyView.
     */
    public final GlobalLayoutRunner layoutListener = new GlobalLayoutRunner((byte) 2, this);

    @Override
    public void onConfigurationChanged(@NonNull Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Whether the split layout applies can change with size or orientation, so the storage
        // button is re-evaluated on every configuration change.
        updateStorageButtonVisibility();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = HomeBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        if (binding != null) {
            ViewTreeObserver viewTreeObserver = binding.getRoot().getViewTreeObserver();
            // The isAlive check is needed because removing a listener from a dead ViewTreeObserver
            // throws IllegalStateException.
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.removeOnGlobalLayoutListener(layoutListener);
            }
        }

        // Reverses what onViewStateRestored set up on the mediator: it detaches the tabs if
        // attached, unregisters the fallback page listener, and removes the icon-button row while
        // making the real tabs visible again.
        if (tabMediator != null) {
            View tabs = tabMediator.tabs;
            TabAttacher attacher = tabMediator.attacher;
            if (attacher.attached) {
                attacher.detach();
            }
            PageSelectionListener pageListener = tabMediator.pageListener;
            if (pageListener != null) {
                tabMediator.viewPager.unregisterOnPageChangeCallback(pageListener);
                tabMediator.pageListener = null;
            }
            if (tabMediator.fallbackTabs != null) {
                ((ViewGroup) tabs.getParent()).removeView(tabMediator.fallbackTabs);
                tabs.setVisibility(View.VISIBLE);
                tabMediator.fallbackTabs = null;
            }
        }
        tabMediator = null;

        if (pageChangeCallback != null) {
            binding.viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
            pageChangeCallback = null;
        }

        // The adapter is cleared here, before binding is nulled, because the binding is the only
        // path to the pager.
        binding.viewPager.setAdapter(null);
        pagerAdapter = null;

        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateStorageButtonVisibility();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (binding != null) {
            // The page index is read back in onViewStateRestored under the same key; without a
            // binding nothing is saved and the preference fallback applies there.
            outState.putInt("home_list_page", binding.viewPager.getCurrentItem());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setViewBinding(binding);

        // Captured before updateStorageButtonVisibility runs, because that call may set GONE and
        // would then be recorded instead of the layout's own value.
        storageButtonVisibility = binding.storageButtonContainer.getVisibility();
        ViewTreeObserver viewTreeObserver = binding.getRoot().getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
        updateStorageButtonVisibility();

        pagerAdapter = new HomePagerAdapter(getChildFragmentManager(), getViewLifecycleOwner().getLifecycle());
        binding.viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        // With three pages, a limit of 2 keeps every page alive from any position; from page 0,
        // pages 1 and 2 are both within range.
        binding.viewPager.setOffscreenPageLimit(2);
        // The adapter must be in place here, since onViewStateRestored runs afterwards and calls
        // setCurrentItem on this pager.
        binding.viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        SharedPreferences prefs = requireContext().getSharedPreferences("home_navigation", Context.MODE_PRIVATE);
        // The page comes from the saved index if it lies in 0..2, else from the list name under
        // last_list, else 0. For example, saved 5 is out of range; with last_list "STAR" the loop
        // stops at 2; with null or an unknown name it runs to 3 and falls back to 0.
        int pos = -1;
        if (savedInstanceState != null) {
            pos = savedInstanceState.getInt("home_list_page", -1);
        }
        if (pos < 0 || pos >= docTypes.length) {
            String docTypeName;
            try {
                docTypeName = prefs.getString("last_list", null);
                pos = 0;
                while (docTypes.length > pos) {
                    if (docTypes[pos].name().equals(docTypeName)) {
                        break;
                    }
                    pos++;
                }
                if (pos >= docTypes.length) {
                    pos = 0;
                }
            } catch (ClassCastException e) {
                pos = 0;
            }
        }
        binding.viewPager.setCurrentItem(pos, false);
        // The callback is registered only after the initial jump, so HomePageCallback does not see
        // that positioning as a page change.
        pageChangeCallback = new HomePageCallback(this, prefs);
        binding.viewPager.registerOnPageChangeCallback(pageChangeCallback);
        tabMediator = new TabMediator(binding.tabs, binding.viewPager);
        TabAttacher attacher = tabMediator.attacher;
        boolean tabTextInflateFailed = false;
        try {
            attacher.attach();
        } catch (InflateException e) {
            // When the tab layout fails on a broken string or font lookup, icon buttons replace the tabs.
            Throwable cause = e;
            // Walks at most 8 levels of the cause chain. Outer causes come first, so an outer
            // InflateException sets the tab-text flag before the inner IndexOutOfBoundsException
            // is inspected.
            for (int depth = 0; cause != null && depth < 8; depth++, cause = cause.getCause()) {
                if (cause instanceof InflateException && cause.getMessage() != null) {
                    tabTextInflateFailed |= cause.getMessage()
                            .endsWith(":layout/design_layout_tab_text: Error inflating class TextView");
                }
                if (cause instanceof IndexOutOfBoundsException) {
                    boolean inNativeGetString = false;
                    boolean inGetFont = false;
                    boolean inGetString = false;
                    for (StackTraceElement element : cause.getStackTrace()) {
                        inNativeGetString |= "android.content.res.StringBlock".equals(element.getClassName())
                                && "nativeGetString".equals(element.getMethodName());
                        if ("android.content.res.TypedArray".equals(element.getClassName())) {
                            inGetFont |= "getFont".equals(element.getMethodName());
                            inGetString |= "getString".equals(element.getMethodName());
                        }
                    }
                    // The fallback is used only when the index error came from
                    // StringBlock.nativeGetString under TypedArray.getFont, or under
                    // TypedArray.getString once the tab-text message was seen; any other failure
                    // is rethrown below.
                    if (inNativeGetString && (inGetFont || tabTextInflateFailed && inGetString)) {
                        if (attacher.attached) {
                            attacher.detach();
                        }
                        TabLayout tabs = tabMediator.tabs;
                        Context context = tabs.getContext();
                        ViewGroup parent = (ViewGroup) tabs.getParent();
                        tabMediator.fallbackTabs = new HorizontalScrollView(context);
                        tabMediator.fallbackTabs.setHorizontalScrollBarEnabled(false);
                        ViewGroup buttons = new LinearLayout(context);
                        float density = context.getResources().getDisplayMetrics().density;
                        // Makes one button per page, each 64 by 48 dp, so at density 2.0 each is
                        // 128 by 96 px. Icons, descriptions and click targets come from
                        // TabMediator's per-index arrays.
                        for (int index = 0; index < 3; index++) {
                            ImageButton button = new ImageButton(context, null, 0);
                            button.setImageResource(TabMediator.tabIcons[index]);
                            button.setImageTintList(tabs.getTabIconTint());
                            button.setScaleType(ImageView.ScaleType.CENTER);
                            button.setBackgroundResource(R.drawable.home_tab_background);
                            button.setContentDescription(context.getText(TabMediator.tabDescriptions[index]));
                            button.setFocusable(true);
                            button.setOnClickListener(new ClickActionListener(tabMediator, index, (byte) 2));
                            buttons.addView(button, Math.round(64.0F * density), Math.round(48.0F * density));
                        }
                        tabMediator.fallbackTabs.addView(buttons);
                        tabs.setVisibility(View.GONE);
                        // The row is inserted at the hidden tabs' index with their layout params
                        // so it takes their place in the parent.
                        parent.addView(tabMediator.fallbackTabs, parent.indexOfChild(tabs), tabs.getLayoutParams());
                        PageSelectionListener pageListener = tabMediator.pageListener =
                                new PageSelectionListener((byte) 2, buttons);
                        ViewPager2 pager = tabMediator.viewPager;
                        pager.registerOnPageChangeCallback(pageListener);
                        // Called once directly so the buttons show the current page at once rather
                        // than waiting for the next page change.
                        tabMediator.pageListener.onPageSelected(pager.getCurrentItem());
                        // Returning here consumes the exception; only the unmatched cases reach
                        // the rethrow.
                        return;
                    }
                }
            }
            throw e;
        }
    }

    @Override
    public void onSort(int sortField) {
        if (binding == null || pagerAdapter == null) {
            return;
        }

        selectedTabPosition();
        // Finds the visible page's fragment by the tag "f" plus its adapter item id; when no
        // fragment is found or it doesn't implement OnSortCallback, the sort is dropped.
        Fragment fragment = getChildFragmentManager()
                .findFragmentByTag("f" + pagerAdapter.getItemId(binding.viewPager.getCurrentItem()));
        if (fragment instanceof OnSortCallback) {
            ((OnSortCallback) fragment).onSort(sortField);
        }
    }

    public final void updateStorageButtonVisibility() {
        if (binding == null) {
            return;
        }
        Configuration configuration = getResources().getConfiguration();
        boolean splitLayout;
        // MainActivity's own split decision takes precedence; otherwise AdaptivePaneLayout decides
        // from the configuration. In the split layout the container is GONE, otherwise it gets
        // back the visibility captured in onViewCreated.
        if (getActivity() instanceof MainActivity) {
            splitLayout = ((MainActivity) getActivity()).isHomeSplitLayout();
        } else {
            splitLayout = AdaptivePaneLayout.canSplit(configuration);
        }
        binding.storageButtonContainer.setVisibility(
                splitLayout ? View.GONE : storageButtonVisibility);
    }

    public DocType selectedDocType() {
        int position = selectedTabPosition();
        // A position outside the array falls back to ALL; with no view the position is 0, which is
        // also ALL.
        if (position >= 0 && position < docTypes.length) {
            return docTypes[position];
        }
        return DocType.ALL;
    }

    public int selectedTabPosition() {
        return binding == null ? 0 : binding.viewPager.getCurrentItem();
    }

    /**
     * Array index equals page index: 0 ALL, 1 RECENT, 2 STAR. The names are matched against the
     * last_list preference, so renaming an entry loses the stored choice.
     */
    public static final DocType[] docTypes = new DocType[]{DocType.ALL, DocType.RECENT, DocType.STAR};
}
