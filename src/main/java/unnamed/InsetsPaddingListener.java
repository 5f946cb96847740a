/*
 * Applies window insets to the cloud-files screen. It stores status-bar height, navigation-bar
 * height and side margins on the activity. It pads the app bar by those insets plus the base
 * padding given to the constructor, then refreshes the nav background. Last, it posts a follow-up
 * action to the app bar.
 */
package unnamed;

import android.view.View;

import com.google.android.material.appbar.AppBarLayout;

import net.telrario.officereader.ui.activities.ViewCloudFilesActivity;

public final class InsetsPaddingListener implements WindowInsetsListener {
    public final int bottom;
    public final AppBarLayout appBarLayout;
    public final ViewCloudFilesActivity activity;
    public final int left;
    public final int top;
    public final int right;

    public InsetsPaddingListener(ViewCloudFilesActivity viewCloudFilesActivity,
                                 AppBarLayout appBarLayout,
                                 int left,
                                 int top,
                                 int right,
                                 int bottom) {
        this.activity = viewCloudFilesActivity;
        this.appBarLayout = appBarLayout;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public final InsetsSnapshot onApplyInsets(View view, InsetsSnapshot insetsSnapshot) {
        InsetsLookup lookup = insetsSnapshot.lookup;
        // The first lookup gives the status-bar height and the side insets. The second gives the
        // navigation-bar height and its own side insets.
        Insets2 insets = lookup.getInsets(129);
        Insets2 navInsets = lookup.getInsets(2);
        ViewCloudFilesActivity activity = this.activity;
        activity.statusBarHeight = insets.top;
        activity.navBarHeight = navInsets.bottom;
        // Each side margin takes the larger of the two insets. For example, left insets of 0 and
        // 48 give 48.
        activity.webViewLeftMargin = Math.max(insets.left, navInsets.left);
        int rightInset = Math.max(insets.right, navInsets.right);
        this.activity.webViewRightMargin = rightInset;

        AppBarLayout appBarLayout = this.appBarLayout;

        // Top padding adds the first inset's top to the base top. Bottom padding stays at the base
        // value, because the bottom inset is only stored on the activity.
        appBarLayout.setPadding(this.activity.webViewLeftMargin + this.left, this.top + insets.top,
                rightInset + this.right, this.bottom);
        // Passes whether the app bar root is visible right now.
        this.activity.updateNavBackground(
                this.activity.binding.appbar.getRoot().getVisibility() == View.VISIBLE);

        // Posted, not run at once, so it runs after this inset pass; the snapshot is returned
        // unchanged.
        appBarLayout.post(new AppBarLayoutAction(this.activity, appBarLayout, (byte) 1));
        return insetsSnapshot;
    }
}
