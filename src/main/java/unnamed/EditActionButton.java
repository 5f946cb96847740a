/*
 * A Material button used as a menu item's action view for an edit action. refresh copies the
 * item's title, description, enabled and visible state into the button, reloads its theme colours
 * when day/night changes, then sizes it through updateLayoutParams and measureWidth. The static
 * updateTextVisibility walks the edit menu ids and switches matching buttons between labelled and
 * icon-only, resizing each one it changes. Clicks go to a dispatching listener that holds the item
 * and the menu.
 */
package unnamed;

import android.content.Context;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.google.android.material.button.MaterialButton;

import java.util.WeakHashMap;

import net.telrario.officereader.R;

public final class EditActionButton extends MaterialButton {

	/**
	 * updateTextVisibility touches only items with these ids.
	 */
	public static final int[] editMenuIds = {
			R.id.menu_edit_pdf, R.id.menu_office_edit,
			R.id.menu_edit_markdown, R.id.menu_edit_html, R.id.menu_edit_code
	};
	public static final WeakHashMap instances = new WeakHashMap();

	public final MenuItem menuItem;

	/**
	 * Label in use, falling back to the md_edit_action string when the item has no title; it is
	 * kept even while showText hides it.
	 */
	public CharSequence title;

	// Whether the label is shown next to the icon.
	public boolean showText = true;
	// Night-mode bits the colors were last applied for.
	public int uiMode = -1;

	public EditActionButton (Context context, Menu menu, MenuItem menuItem) {
		super(new ThemedContext(context, R.style.ThemeOverlay_Office_ViewerEditAction), null, 0);
		this.menuItem = menuItem;
		setId(menuItem.getItemId());
		setIconResource(R.drawable.ic_edit_line_24dp);
		CharClassifier.apply(this, 12, 14);
		setOnClickListener(new DispatchingClickListener2(menuItem, menu, (byte) 20));
		// At this point showText is true, so the label is shown, and uiMode is still -1, so the
		// colours are always applied on this first call.
		refresh();
	}

	/**
	 * Switches the visible edit action buttons in {@code menu} between
	 * icon with label and icon only. Returns true if anything changed.
	 */
	public static boolean updateTextVisibility (Menu menu, boolean showText) {
		boolean changed = false;
		for (int i = 0; i < editMenuIds.length; ++i) {
			MenuItem item = menu.findItem(editMenuIds[i]);
			// Hidden items, and items whose action view is of another type, are skipped.
			if (item!= null && item.isVisible() && item.getActionView() instanceof EditActionButton) {
				EditActionButton view = (EditActionButton) item.getActionView();
				if (view.showText!= showText) {
					view.showText = showText;
					// Icon-only mode clears the text but keeps title so the label can be restored.
					view.setText(showText? view.title : null);
					view.updateLayoutParams();
					changed = true;
				}
			}
		}
		return changed;
	}

	public final void refresh () {
		MenuItem menuItem = this.menuItem;
		CharSequence title = menuItem.getTitle();
		if (TextUtils.isEmpty(title)) {
			title = getContext().getString(R.string.md_edit_action);
		}
		if (!TextUtils.equals(this.title, title)) {
			this.title = title;
			if (showText) {
				setText(title);
			}
		}
		CharSequence description = menuItem.getContentDescription();
		if (TextUtils.isEmpty(description)) {
			description = this.title;
		}
		if (!TextUtils.equals(this.getContentDescription(), description)) {
			this.setContentDescription(description);
		}
		if (!TextUtils.equals(this.getTooltipText(), description)) {
			this.setTooltipText(description);
		}
		this.setEnabled(menuItem.isEnabled());
		this.setVisibility(menuItem.isVisible()? VISIBLE : GONE);

		// Masking with 48 keeps only the night-mode bits, so colours reload on a day/night switch
		// and not on other configuration changes.
		int uiMode = this.getResources().getConfiguration().uiMode & 48;
		if (this.uiMode!= uiMode) {
			this.uiMode = uiMode;
			this.setTextColor(CompatPermissions.getColorStateList(this.getContext(), R.color.viewer_edit_action_foreground));
			this.setIconTint(CompatPermissions.getColorStateList(this.getContext(), R.color.viewer_edit_action_foreground));
			this.setBackgroundTintList(CompatPermissions.getColorStateList(this.getContext(), R.color.viewer_edit_action_background));
		}
		updateLayoutParams();
	}

	public final void updateLayoutParams () {
		int width = measureWidth(showText);
		ViewGroup.LayoutParams params = this.getLayoutParams();
		if (params == null) {
			MenuLayoutParams newParams = new MenuLayoutParams(width, dp(48));
			newParams.gravity = 16;
			this.setLayoutParams(newParams);
			return;
		}
		// Height is always forced to 48dp, and setLayoutParams runs only when a size or the
		// gravity actually changed.
		boolean changed = (params.width != width || params.height != dp(48));
		params.width = width;
		params.height = dp(48);
		if (params instanceof MenuLayoutParams) {
			MenuLayoutParams linearParams = (MenuLayoutParams) params;
			// Replaces only the vertical gravity bits (mask 112) with vertical centring and keeps
			// any horizontal gravity.
			int gravity = 16 | (linearParams.gravity & ~112);
			changed |= linearParams.gravity != gravity;
			linearParams.gravity = gravity;
		}
		if (changed) {
			this.setLayoutParams(params);
		}
	}

	public final int measureWidth (boolean withText) {
		if (!withText) {
			return dp(48);
		}
		TextPaint paint = new TextPaint(getPaint());
		// The label is measured at 14sp whatever the current text size is.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
		int desired = (int) Math.ceil(Layout.getDesiredWidth(title, paint));
		// Example at density 2 with an 80px label: max(96, 80 + 108) = 188px. Without text, the
		// width is 96px.
		return Math.max(dp(48), desired + dp(54));
	}

	public final int dp (int value) {
		return Math.round(value * getResources().getDisplayMetrics().density);
	}
}
