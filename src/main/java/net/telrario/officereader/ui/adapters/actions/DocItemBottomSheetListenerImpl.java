/*
 * Drives the action sheet for a document item. Orientation is locked while the sheet is shown,
 * each known menu entry gets its icon, and a selected entry becomes the matching executor call on
 * the item's path. Delete and properties are not run on selection; they are recorded in flags and
 * carried out when the sheet is dismissed, after orientation is unlocked. The update callback is
 * passed to rename and delete.
 */
package net.telrario.officereader.ui.adapters.actions;

import android.content.Context;
import android.view.MenuItem;

import java.util.List;

import net.telrario.officereader.R;
import net.telrario.officereader.executors.CreateShortcutExecutor;
import net.telrario.officereader.executors.DeleteItemExecutor;
import net.telrario.officereader.executors.OpenInAppExecutor;
import net.telrario.officereader.executors.RenameItemExecutor;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.executors.ShareItemWithBluetoothExecutor;
import net.telrario.officereader.executors.ShowFileInfoExecutor;
import net.telrario.officereader.executors.StarItemQuickAddExecutor;
import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.ui.listeners.OnUpdateCallback;
import net.telrario.officereader.utils.DrawableUtils;

import unnamed.ActionSheetFragment;
import unnamed.BottomSheetCallback;
import unnamed.OfficeDocumentJson;

public class DocItemBottomSheetListenerImpl implements BottomSheetCallback {

	/**
	 * Deferred requests set by onSheetItemSelected and consumed in onSheetDismissed; each is
	 * cleared before its executor runs.
	 */
	public boolean deleteRequested;
	public boolean showInfoRequested;

	public final Context context;
	public final DocItem item;
	public final OnUpdateCallback callback;

	/**
	 * Context, item and callback are kept for the sheet's lifetime; nothing here checks them for
	 * null.
	 */
	public DocItemBottomSheetListenerImpl(Context context, DocItem item, OnUpdateCallback callback) {
		this.context = context;
		this.item = item;
		this.callback = callback;
	}

	@Override
	public void onSheetShown(ActionSheetFragment fragment, Object object) {
		// Paired with the unlock in onSheetDismissed.
		OfficeDocumentJson.lockOrientationFor(context);

		List<MenuItem> menuItems = fragment.getMenuItems();
		// Entries whose id matches none of the branches keep whatever icon they already had.
		for (int i = 0; i < menuItems.size() ; i++) {
			MenuItem menuItem = menuItems.get(i);

			int itemId = menuItem.getItemId();
			if (itemId == R.id.menu_open_with) {
				menuItem.setIcon(DrawableUtils.getDrawable(context, R.drawable.ic_open_in_new_24dp));
			} else if (itemId == R.id.menu_rename) {
				menuItem.setIcon(DrawableUtils.getDrawable(context, R.drawable.ic_rename_24dp));
			} else if (itemId == R.id.menu_add_starred) {
				menuItem.setIcon(DrawableUtils.getDrawable(context, R.drawable.ic_star_plus_24dp));
			} else if (itemId == R.id.menu_create_shortcut) {
				menuItem.setIcon(DrawableUtils.getDrawable(context, R.drawable.ic_shortcut_24dp));
			} else if (itemId == R.id.menu_share) {
				menuItem.setIcon(DrawableUtils.getDrawable(context, R.drawable.ic_share_24dp));
			} else if (itemId == R.id.menu_share_via_bluetooth) {
				menuItem.setIcon(DrawableUtils.getDrawable(context, R.drawable.ic_bluetooth_24dp));
			} else if (itemId == R.id.menu_save_via_google_drive) {
				menuItem.setIcon(DrawableUtils.getDrawable(context, R.drawable.ic_add_to_google_drive_24dp));
			}
			else if (itemId == R.id.menu_delete) {
				menuItem.setIcon(DrawableUtils.getDrawable(context, R.drawable.ic_delete_24dp));
			} else if (itemId == R.id.menu_properties) {
				menuItem.setIcon(DrawableUtils.getDrawable(context, R.drawable.ic_info_file_24dp));
			}
		}
	}

	@Override
	public void onSheetItemSelected(ActionSheetFragment fragment, MenuItem menuItem, Object object) {
		// The item's data field is used as the file path for every path-based action.
		String filepath = item.data;

		int itemId = menuItem.getItemId();
		if (itemId == R.id.menu_open_with) {
			new OpenInAppExecutor(context, filepath).execute();
		} else if (itemId == R.id.menu_rename) {
			// Of the immediate actions, only rename gets the whole item and the update callback.
			RenameItemExecutor.newInstance(context, item, callback).execute();
		} else if (itemId == R.id.menu_add_starred) {
			new StarItemQuickAddExecutor(context, filepath).execute();
		} else if (itemId == R.id.menu_create_shortcut) {
			new CreateShortcutExecutor(context, filepath).execute();
		} else if (itemId == R.id.menu_share) {
			ShareItemExecutor.newInstance(context, filepath).execute();
		} else if (itemId == R.id.menu_share_via_bluetooth) {
			ShareItemWithBluetoothExecutor.newInstance(context, filepath).execute();
		} else if (itemId == R.id.menu_save_via_google_drive) {
			// Uses the same share executor as the plain share, with a fixed target package name.
			ShareItemExecutor.newInstance(context, filepath, "com.google.android.apps.docs").execute();
		} else if (itemId == R.id.menu_delete) {
			// Only recorded here; the delete runs after the sheet closes.
			deleteRequested = true;
		} else if (itemId == R.id.menu_properties) {
			showInfoRequested = true;
		}
	}

	@Override
	public void onSheetDismissed(ActionSheetFragment fragment, Object object, int requestCode) {
		OfficeDocumentJson.unlockOrientationFor(context);

		// Delete is checked first, so at most one deferred action runs per dismissal, and its flag
		// is reset before the executor starts.
		if (deleteRequested) {
			deleteRequested = false;
			new DeleteItemExecutor(context, item, callback).execute();
		} else if (showInfoRequested) {
			showInfoRequested = false;
			// Shows info by path, not by the DocItem itself.
			ShowFileInfoExecutor.newInstance(context, item.data).execute();
		}
	}
}
