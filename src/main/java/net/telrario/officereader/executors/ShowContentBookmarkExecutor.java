/*
 * Shows a bottom sheet with a tab bar and view pager of content fragments for an existing file,
 * and locks the screen orientation while the sheet is open. execute inflates the container layout,
 * connects a two-page adapter to the pager and tabs, then shows the sheet; dismissing the sheet
 * unlocks the orientation. The context given to newInstance must be an AppCompatActivity, because
 * it is cast to both Activity and AppCompatActivity.
 */
package net.telrario.officereader.executors;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralderen.utils.LogUtil;
import com.ralderen.utils.ObjectUtil;
import com.ralderen.utils.OrientationUtil;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;

import java.io.File;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.fragments.content.ContentFragment;

public class ShowContentBookmarkExecutor extends AbsExecutor {

    private Context context;
    private AppCompatActivity activity;
    private String filePath;


    public static ShowContentBookmarkExecutor newInstance(Context context, String path) {
        ShowContentBookmarkExecutor executor = new ShowContentBookmarkExecutor();
        executor.context = context;
        executor.filePath = path;
        return executor;
    }

    @Override
    public void execute() {

        // With an empty path or a missing file, no sheet is shown and the orientation is left
        // untouched.
        if (ObjectUtil.isEmpty(filePath)) return;

        File file = new File(filePath);
        if (!file.exists()) return;

        Activity activity = (Activity) context;
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        // Inflated without a parent; the dialog window's layout below sets its size.
        View contentView = layoutInflater.inflate(R.layout.fg_contents_container, null);
        // A failure while setting up the tabs or pager is only logged, and the sheet still opens
        // with the inflated layout.
        try {
            TabLayout tabLayout = contentView.findViewById(R.id.content_tab);
            ViewPager viewPager = contentView.findViewById(R.id.content_viewpager);
            ContentPagerAdapter pagerAdapter = new ContentPagerAdapter(((AppCompatActivity) context).getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        } catch (Exception e) {
            LogUtil.error(e);
        }

        final BottomSheetDialog dialog = new BottomSheetDialog(context, R.style.MaterialDialogSheet);
        dialog.setContentView(contentView);
        dialog.setCancelable(true);

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with the height fitted to the
        // content.
        dialog.getWindow().setLayout(-1, -2);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        dialog.setOnDismissListener((di) -> {
            onDialogDismissed(di);
        });

        // Locked right before show, so this lock pairs with the unlock in the dismiss listener.
        OrientationUtil.lock(context);

        dialog.show();

    }

    private void onDialogDismissed(DialogInterface dialog) {
        OrientationUtil.unlockActivity((Activity) context);
    }


    /**
     * Two tabs, each backed by a new ContentFragment; only the current page's fragment reaches the
     * resumed lifecycle state.
     */
    static class ContentPagerAdapter extends FragmentStatePagerAdapter {

        public ContentPagerAdapter(FragmentManager fm) {
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return new ContentFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are a space plus the index, giving " 0" and " 1".
            return " " + position;
        }
    }

}
