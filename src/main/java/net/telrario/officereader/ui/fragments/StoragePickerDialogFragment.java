/*
 * Shows a bottom sheet listing storage destinations in a device section and a cloud section.
 * newInstance flattens menu items into Bundles holding id, local flag, title, subtitle and volume
 * path under "items". onCreateDialog inflates menu_storages into a StorageMenu and builds one row
 * per bundle through addStorageItem, so a row whose id matches a menu item takes that item's title
 * and icon. A row click reaches onStorageClicked with the id-to-volume map captured when the row
 * was built, which opens the folder browser for device rows or an app for cloud rows. For live
 * instances, onStart starts a VolumeMonitor whose reports drive showVolumes, and onStop stops it.
 */
package net.telrario.officereader.ui.fragments;

import androidx.fragment.app.FragmentActivity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.telrario.officereader.R;
import net.telrario.officereader.files.FolderActivity;
import net.telrario.officereader.utils.AppCheckUtil;
import net.telrario.officereader.utils.DialogTouchGuard;

import unnamed.ThemedDialogFragment;
import unnamed.StorageMenu;
import unnamed.VolumeMonitor;
import unnamed.AppActivity;
import unnamed.ClickHandler;
import unnamed.OfficeDocumentJson;
import unnamed.AccessibilityUtils;
import unnamed.StorageSheetDialog;
import unnamed.ErrorLogger;
import unnamed.StorageEnumerator;
import unnamed.StorageInfo;

/**
 * Modal bottom sheet that lists device and cloud storages.
 */
public class StoragePickerDialogFragment extends ThemedDialogFragment {

    public static final String TAG = "home_storage_picker";

    public View sheetView;
    public StorageMenu menu;
    /**
     * Maps a volume path to a generated view id for the fragment's lifetime, so a path keeps the
     * same row id across refreshes.
     */
    public final HashMap itemCache = new HashMap();
    /**
     * Set by onDismiss and by onStorageClicked before it dismisses, so a second tap or a late
     * volume report does nothing.
     */
    public boolean dismissed;
    public VolumeMonitor volumeMonitor;

    public static StoragePickerDialogFragment newInstance(List<MenuItem> items,
            Map<Integer, String> volumesById, Map<Integer, String> volumeKeysById) {
        // Ids missing from either map store null; every item must have a title, since toString is
        // called on it.
        ArrayList serializedItems = new ArrayList();
        for (MenuItem menuItem : items) {
            Bundle serializedItem = new Bundle();
            serializedItem.putInt("id", menuItem.getItemId());
            // The group decides which section the row goes in.
            serializedItem.putBoolean("local", menuItem.getGroupId() == R.id.local_storages);
            serializedItem.putString("title", menuItem.getTitle().toString());
            serializedItem.putString("subtitle",
                    volumeKeysById.get(menuItem.getItemId()));
            serializedItem.putString("volume",
                    volumesById.get(menuItem.getItemId()));
            serializedItems.add(serializedItem);
        }

        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList("items", serializedItems);
        StoragePickerDialogFragment fragment = new StoragePickerDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Creates a picker that watches the storage volumes while it is shown.
     */
    public static StoragePickerDialogFragment newLiveInstance(List<MenuItem> items) {
        StoragePickerDialogFragment fragment = newInstance(items,
                new HashMap<>(), new HashMap<>());
        // Changes the bundle newInstance just attached; with empty maps the rows carry no volume
        // path until showVolumes supplies one.
        fragment.requireArguments().putBoolean("live_volumes", true);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        StorageSheetDialog dialog = new StorageSheetDialog(requireContext(),
                R.style.StoragePickerDialogTheme);
        Context context = dialog.getContext();
        View view = LayoutInflater.from(context).inflate(
                R.layout.storage_picker_sheet, null);
        sheetView = view;
        AccessibilityUtils.setPaneTitle(view, getString(R.string.lbl_storages));

        int[] headers = new int[] {
                R.id.storage_picker_heading,
                R.id.storage_picker_device_header,
                R.id.storage_picker_cloud_header
        };
        // Headings are marked so screen readers can jump between sections.
        for (int header : headers) {
            AccessibilityUtils.setHeading(view.findViewById(header), true);
        }

        view.findViewById(R.id.storage_picker_close).setOnClickListener(new ClickHandler((byte) 2, this));
        StorageMenu storageMenu = new StorageMenu(context);
        new MenuInflater(context).inflate(R.menu.menu_storages, storageMenu);
        menu = storageMenu;

        // Built across all items before any row exists, so every row's click shares one complete
        // map; items without a path are left out.
        HashMap volumesById = new HashMap();
        ArrayList items = requireArguments().getParcelableArrayList("items");
        if (items != null) {
            for (Object object : items) {
                Bundle item = (Bundle) object;
                String volume = item.getString("volume");
                if (volume != null) {
                    volumesById.put(item.getInt("id"), volume);
                }
            }
            for (Object object : items) {
                addStorageItem(view, storageMenu, volumesById, (Bundle) object);
            }
        }

        LinearLayout cloudItems = view.findViewById(R.id.storage_picker_cloud_items);
        // The cloud header and list are hidden when no cloud row was added.
        boolean hasCloudItems = cloudItems.getChildCount() != 0;
        view.findViewById(R.id.storage_picker_cloud_header).setVisibility(
                hasCloudItems ? View.VISIBLE : View.GONE);
        cloudItems.setVisibility(hasCloudItems ? View.VISIBLE : View.GONE);

        dialog.setContentView(view);
        BottomSheetBehavior behavior = dialog.getBehavior();
        behavior.setHideable(true);
        behavior.setFitToContents(true);
        // Caps the sheet at 85% of screen height, for example 2040 px on a 2400 px screen.
        behavior.setMaxHeight((int) (getResources().getDisplayMetrics().heightPixels * 0.85f));
        // Opens fully expanded rather than at the peek height.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // Cleared so showVolumes returns early after the view is gone.
        sheetView = null;
        menu = null;
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Marks the sheet closed and releases the orientation lock that onStart takes.
        dismissed = true;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            OfficeDocumentJson.unlockOrientationFor(activity);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        OfficeDocumentJson.lockOrientation(requireActivity());
        DialogTouchGuard.install(getDialog());
        // Only live instances watch volumes.
        if (requireArguments().getBoolean("live_volumes")) {
            volumeMonitor = new VolumeMonitor(requireContext(), this::showVolumes);
            volumeMonitor.start();
        }
    }

    @Override
    public void onStop() {
        // Stopped and dropped so the next onStart builds a fresh monitor.
        if (volumeMonitor != null) {
            volumeMonitor.stop();
        }
        volumeMonitor = null;
        super.onStop();
    }

    /**
     * Rebuilds the device section from the volumes the monitor reported: internal storage first,
     * then every mounted volume that is not the primary one. A volume path keeps its row id across
     * refreshes.
     */
    public final void showVolumes(List<VolumeMonitor.Volume> volumes) {
        if (sheetView == null || dismissed || !isAdded()) {
            return;
        }
        ((LinearLayout) sheetView.findViewById(R.id.storage_picker_device_items)).removeAllViews();
        HashMap storages = new HashMap<>();
        // This bundle carries no title, so the row depends on the menu_storages_internal menu item
        // for its title and icon.
        Bundle internal = new Bundle();
        internal.putBoolean("local", true);
        internal.putInt("id", R.id.menu_storages_internal);
        addStorageItem(sheetView, menu, storages, internal);
        for (VolumeMonitor.Volume volume : volumes) {
            // The primary volume is already the internal row, and unavailable volumes are not
            // listed.
            if (volume.primary || !volume.available) {
                continue;
            }
            // The first report of a path generates an id, and later reports reuse it.
            Integer id = (Integer) itemCache.computeIfAbsent(volume.path, path -> View.generateViewId());
            // Rows added earlier in this loop hold the same map, so each click sees every path
            // added in this refresh.
            storages.put(id, volume.path);
            Bundle item = new Bundle();
            item.putBoolean("local", true);
            item.putInt("id", id);
            item.putString("title", volume.description);
            addStorageItem(sheetView, menu, storages, item);
        }
    }

    public final void addStorageItem(View sheet, StorageMenu storageMenu,
            HashMap volumesById, Bundle item) {
        boolean local = item.getBoolean("local");
        // Bundles with no local flag read false and go to the cloud section.
        LinearLayout section = sheet.findViewById(local
                ? R.id.storage_picker_device_items
                : R.id.storage_picker_cloud_items);
        View row = LayoutInflater.from(sheet.getContext()).inflate(
                R.layout.storage_picker_item, section, false);

        int id = item.getInt("id");
        MenuItem menuItem = null;
        // A linear search for the menu item with the row's id; none may match.
        for (int index = 0; index < storageMenu.size(); index++) {
            MenuItem candidate = storageMenu.getItem(index);
            if (candidate.getItemId() == id) {
                menuItem = candidate;
                break;
            }
        }
        ImageView icon = row.findViewById(R.id.storage_picker_icon);
        TextView title = row.findViewById(R.id.storage_picker_title);
        // A matching menu title wins over the bundle title.
        title.setText(menuItem != null ? menuItem.getTitle() : item.getString("title"));
        if (menuItem != null) {
            icon.setImageDrawable(menuItem.getIcon());
        } else {
            icon.setImageResource(R.drawable.ic_storage_sdcard_24dp);
        }
        TextView subtitle = row.findViewById(R.id.storage_picker_subtitle);
        // Cloud rows always show the fixed open-app subtitle; local rows use the bundle subtitle,
        // hidden when empty.
        subtitle.setText(local
                ? item.getString("subtitle")
                : getString(R.string.storage_picker_open_app));
        subtitle.setVisibility(subtitle.length() == 0 ? View.GONE : View.VISIBLE);
        // The content description reads "title, subtitle", or just the title when there is no
        // subtitle.
        String separator = subtitle.length() == 0 ? "" : ", " + subtitle.getText();
        row.setContentDescription(title.getText() + separator);
        row.setTag(Integer.valueOf(id));
        // The lambda captures this row's id and the map passed in.
        row.setOnClickListener(v -> onStorageClicked(id, volumesById));
        section.addView(row);
    }

    /** The cloud storage rows of menu_storages and the apps they open. */
    public static Map<Integer, String> cloudPackages() {
        // Built fresh on each call; insertion order is kept, but onStorageClicked only looks up
        // single ids.
        LinkedHashMap<Integer, String> packages = new LinkedHashMap<>();
        packages.put(R.id.menu_storages_goolge_drive, "com.google.android.apps.docs");
        packages.put(R.id.menu_storages_one_drive, "com.microsoft.skydrive");
        packages.put(R.id.menu_storages_dropbox, "com.dropbox.android");
        packages.put(R.id.menu_storages_box, "com.box.android");
        packages.put(R.id.menu_storages_naver_mybox, "com.nhn.android.ndrive");
        packages.put(R.id.menu_storages_nextcloud, "com.nextcloud.client");
        packages.put(R.id.menu_storages_mega, "mega.privacy.android.app");
        packages.put(R.id.menu_storages_pcloud, "com.pcloud.pcloud");
        packages.put(R.id.menu_storages_yandex_disk, "ru.yandex.disk");
        packages.put(R.id.menu_storages_proton_drive, "me.proton.android.drive");
        packages.put(R.id.menu_storages_asus_webstorage, "com.ecareme.asuswebstorage");
        packages.put(R.id.menu_storages_sync_icloud, "mt.io.syncforicloud");
        packages.put(R.id.menu_storages_degoo, "com.degoo.android");
        packages.put(R.id.menu_storages_terabox, "com.dubox.drive");
        packages.put(R.id.menu_storages_weiyun, "com.qq.qcloud");
        packages.put(R.id.menu_storages_ice_drive, "com.icedrive.app");
        packages.put(R.id.menu_storages_pikpak, "com.pikcloud.pikpak");
        packages.put(R.id.menu_storages_jotta_cloud, "no.jottacloud.jottacloudphotos");
        packages.put(R.id.menu_storages_koofr, "net.koofr.app");
        packages.put(R.id.menu_storages_internxt, "com.internxt.cloud");
        packages.put(R.id.menu_storages_synology_drive, "com.synology.dsdrive");
        return packages;
    }

    /**
     * A device row opens the folder browser on that storage (internal storage, or the volume
     * mounted at the row's path); a cloud row opens the cloud app. The picker closes first.
     */
    public final void onStorageClicked(int id, Map volumesById) {
        // Stops a second tap after the first has already closed the picker.
        if (dismissed || !isAdded()) {
            return;
        }
        // The context is taken while the fragment is still added, before dismiss runs below.
        Context context = requireContext();
        String volume = volumesById == null ? null : (String) volumesById.get(id);
        String cloudPackage = cloudPackages().get(id);
        dismissed = true;
        dismiss();
        try {
            // The internal id or a known path opens the folder browser; otherwise a known cloud id
            // opens its app, and any other id just closes the picker.
            if (id == R.id.menu_storages_internal || volume != null) {
                Intent intent = FolderActivity.newIntent(context);
                // When no storage id is found for the path, the intent carries STORAGE_TYPE 1
                // instead.
                String storageId = id == R.id.menu_storages_internal ? "internal" : storageIdFor(context, volume);
                if (storageId != null) {
                    intent.putExtra(FolderActivity.STORAGE_ID, storageId);
                } else {
                    intent.putExtra(FolderActivity.STORAGE_TYPE, 1);
                }
                context.startActivity(intent);
            } else if (cloudPackage != null) {
                AppCheckUtil.openApp(context, cloudPackage);
            }
        } catch (RuntimeException e) {
            // A failed launch, such as a missing activity, is logged and not rethrown.
            ErrorLogger.log(e);
        }
    }

    /** The id StorageEnumerator gives the storage mounted at path, or null. */
    public static String storageIdFor(Context context, String path) {
        // Returns the id of the first storage whose mount point equals path; path must be
        // non-null, and an enumeration failure is logged and yields null.
        try {
            for (StorageInfo info : StorageEnumerator.getStorages(context).values()) {
                if (path.equals(info.mountPoint)) {
                    return info.id;
                }
            }
        } catch (java.io.IOException | RuntimeException e) {
            ErrorLogger.log(e);
        }
        return null;
    }
}
