/*
 * Keeps a menu item in step with a ViewPager2, showing the current section and the count as a
 * styled title, and opens a section jump dialog on request. The flags active, attached and
 * populated, the canJump supplier and the pager's adapter together decide whether the item is
 * shown, enabled and able to open the dialog.
 */
package unnamed;

import android.view.MenuItem;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.function.BooleanSupplier;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.ViewerPageCounterColors;
import net.telrario.officereader.ui.activities.BaseViewerActivity;
import net.telrario.officereader.ui.activities.impl.OfficePageJumpDialog;

/**
 * Handles the section counter menu item of a viewer pager.
 *
 * Tapping the menu item opens the page-jump dialog configured for sections.
 */
public final class SectionCounterMenu
{
	public final BaseViewerActivity activity;
	public final ViewPager2 pager;
	public final BooleanSupplier canJump;
	public final Runnable onDismiss;

	/**
	 * Null until assigned; updateMenu does nothing while it is null.
	 */
	public MenuItem menuItem;
	public Dialog2 dialog;

	/**
	 * active starts true while attached and populated start false, so the counter stays hidden
	 * until attached is set.
	 */
	public boolean active = true;
	public boolean attached;
	public boolean populated;

	public SectionCounterMenu(BaseViewerActivity activity, ViewPager2 pager, BooleanSupplier canJump, Runnable onDismiss)
	{
		this.activity = activity;
		this.pager = pager;
		this.canJump = canJump;
		this.onDismiss = onDismiss;
	}

	/**
	 * Requires the given adapter to be the pager's current one, so an adapter captured earlier is
	 * refused once replaced.
	 */
	public boolean isJumpable(RecyclerView.Adapter adapter)
	{
		return adapter != null
			&& adapter == pager.getAdapter()
			&& adapter.getItemCount() > 1
			&& active
			&& attached
			&& populated
			&& canJump.getAsBoolean();
	}

	public void updateMenu()
	{
		if (menuItem == null) return;

		final RecyclerView.Adapter adapter = pager.getAdapter();
		final int itemCount = adapter == null ? 0 : adapter.getItemCount();
		// A pager with no adapter counts as zero items, which hides the item.
		final boolean showCounter = active && attached && itemCount > 0;

		menuItem.setVisible(showCounter);
		// The item is shown but disabled while not populated or with a single section, matching
		// the count rule in isJumpable.
		menuItem.setEnabled(showCounter && populated && itemCount > 1);

		if (!showCounter) return;

		// Clamps the one-based position to the count, e.g. current item 4 with 3 items shows 3 of
		// 3.
		final int currentPage = Math.min(pager.getCurrentItem() + 1, itemCount);
		final String title = activity.getString(R.string.epub_section_counter, currentPage, itemCount);
		final int activeColor = ViewerPageCounterColors.formatColor(activity, activity.getColor(R.color.color_epub));
		menuItem.setTitle(StyledText.buildAppearance(activity, title, activeColor));
		menuItem.setContentDescription(activity.getString(
			R.string.epub_section_position,
			currentPage,
			itemCount));
	}

	public void showJumpDialog()
	{
		final RecyclerView.Adapter adapter = pager.getAdapter();
		if (!isJumpable(adapter)) return;
		// Prevents a second dialog while one is still showing.
		if (dialog != null && dialog.isShowing()) return;

		dialog = OfficePageJumpDialog.showForSections(
			activity,
			pager.getCurrentItem() + 1,
			new SectionCountSupplier(this, adapter, (byte) 0),
			new SectionCountCallback(this, adapter, (byte) 0));
	}
}
