/*
 * Reacts to a storage-picker bottom sheet. The screen orientation is locked while the sheet is
 * shown and unlocked when it is dismissed. Picking an entry either opens the in-app folder browser
 * for a local storage or launches an external cloud storage app. Entries found in storageIdMap are
 * checked first and open the folder browser with STORAGE_TYPE 1 and the mapped STORAGE_ID. The
 * fixed internal, SD card and USB entries map to STORAGE_TYPE 0, 1 and 2. Other known ids build a
 * launch intent by package name, and unknown ids do nothing.
 */
package net.telrario.officereader.ui.activities.impl;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.telrario.officereader.R;
import net.telrario.officereader.files.FolderActivity;

import unnamed.ActionSheetFragment;
import unnamed.BottomSheetCallback;
import unnamed.ErrorLogger;
import unnamed.OfficeDocumentJson;
import unnamed.PackageIntents;

public class StorageActionListenerImpl implements BottomSheetCallback {
    public final Context context;
    /**
     * Copied from the constructor argument, so later changes to the caller's map do not affect
     * lookups. Keys are menu item ids and values are the strings sent as STORAGE_ID.
     */
    public final HashMap<Integer, String> storageIdMap;


    public StorageActionListenerImpl(Context context) {
        // With an empty map, only the fixed menu ids in openStorage are handled.
        this(context, Collections.emptyMap());
    }

    public StorageActionListenerImpl(Context context, Map<Integer, String> storageIdMap) {
        this.context = context;
        this.storageIdMap = new HashMap<>(storageIdMap);
    }

    @Override
    public void onSheetShown(ActionSheetFragment sheet, Object item) {
        // Pairs with the unlock in onSheetDismissed, so the orientation stays locked until the
        // dismissal is reported.
        OfficeDocumentJson.lockOrientationFor(context);
    }

    @Override
    public void onSheetItemSelected(ActionSheetFragment sheet, MenuItem item, Object object) {
        // Only the menu item id is used; the sheet and the bound object are ignored.
        openStorage(item.getItemId());
    }

    @Override
    public void onSheetDismissed(ActionSheetFragment sheet, Object item, int dismissEvent) {
        OfficeDocumentJson.unlockOrientationFor(context);
    }

    /**
     * Resolves the menu id in a fixed order: dynamic map entries first, then the three local
     * storage ids, then cloud app ids. Each local branch returns right after starting the
     * activity, so no later check runs.
     */
    public void openStorage(int itemId) {
        // A map hit wins even if the id also equals one of the fixed R.id values below.
        String id = storageIdMap.get(itemId);
        if (id != null) {
            // Example: with the map {7 -> "abc"}, itemId 7 starts the folder browser with
            // STORAGE_TYPE 1 and STORAGE_ID "abc".
            context.startActivity(FolderActivity.newIntent(context)
                    .putExtra("STORAGE_TYPE", 1)
                    .putExtra("STORAGE_ID", id));
            return;
        }

        if (R.id.menu_storages_internal == itemId) {
            Intent intent = FolderActivity.newIntent(context);
            intent.putExtra("STORAGE_TYPE", 0);
            context.startActivity(intent);
            return;
        }

        if (R.id.menu_storages_sd_card == itemId) {
            Intent intent = FolderActivity.newIntent(context);
            intent.putExtra("STORAGE_TYPE", 1);
            context.startActivity(intent);
            return;
        }

        if (R.id.menu_storages_usb_drive == itemId) {
            Intent intent = FolderActivity.newIntent(context);
            intent.putExtra("STORAGE_TYPE", 2);
            context.startActivity(intent);
            return;
        }


        // Cloud storages are opened through their own apps
        Intent intent = null;
        // These are independent ifs with no early exit, so if several ids matched, the last
        // assignment would win. A null result from PackageIntents.create ends at the same early
        // return as no match.
        if (R.id.menu_storages_goolge_drive == itemId) {
            intent = PackageIntents.create(context, "com.google.android.apps.docs");
        }
        if (R.id.menu_storages_one_drive == itemId) {
            intent = PackageIntents.create(context, "com.microsoft.skydrive");
        }
        if (R.id.menu_storages_dropbox == itemId) {
            intent = PackageIntents.create(context, "com.dropbox.android");
        }
        if (R.id.menu_storages_box == itemId) {
            intent = PackageIntents.create(context, "com.box.android");
        }
        if (R.id.menu_storages_naver_mybox == itemId) {
            intent = PackageIntents.create(context, "com.nhn.android.ndrive");
        }
        if (R.id.menu_storages_nextcloud == itemId) {
            intent = PackageIntents.create(context, "com.nextcloud.client");
        }
        if (R.id.menu_storages_mega == itemId) {
            intent = PackageIntents.create(context, "mega.privacy.android.app");
        }
        if (R.id.menu_storages_pcloud == itemId) {
            intent = PackageIntents.create(context, "com.pcloud.pcloud");
        }
        if (R.id.menu_storages_yandex_disk == itemId) {
            intent = PackageIntents.create(context, "ru.yandex.disk");
        }
        if (R.id.menu_storages_proton_drive == itemId) {
            intent = PackageIntents.create(context, "me.proton.android.drive");
        }

        if (R.id.menu_storages_asus_webstorage == itemId) {
            intent = PackageIntents.create(context, "com.ecareme.asuswebstorage");
        }

        if (R.id.menu_storages_sync_icloud == itemId) {
            intent = PackageIntents.create(context, "mt.io.syncforicloud");
        }


        if (R.id.menu_storages_degoo == itemId) {
            intent = PackageIntents.create(context, "com.degoo.android");
        }

        if (R.id.menu_storages_terabox == itemId) {
            intent = PackageIntents.create(context, "com.dubox.drive");
        }

        if (R.id.menu_storages_weiyun == itemId) {
            intent = PackageIntents.create(context, "com.qq.qcloud");
        }

        if (R.id.menu_storages_ice_drive == itemId) {
            intent = PackageIntents.create(context, "com.icedrive.app");
        }

        if (R.id.menu_storages_pikpak == itemId) {
            intent = PackageIntents.create(context, "com.pikcloud.pikpak");
        }

        if (R.id.menu_storages_synology_drive == itemId) {
            intent = PackageIntents.create(context, "com.synology.dsdrive");
        }


        if (R.id.menu_storages_synology_drive == itemId) {
            intent = PackageIntents.create(context, "com.synology.dsdrive");
        }

        if (R.id.menu_storages_jotta_cloud == itemId) {
            intent = PackageIntents.create(context, "no.jottacloud.jottacloudphotos");
        }


        if (R.id.menu_storages_koofr == itemId) {
            intent = PackageIntents.create(context, "net.koofr.app");
        }


        if (R.id.menu_storages_internxt == itemId) {
            intent = PackageIntents.create(context, "com.internxt.cloud");
        }

        // Unknown ids, or ids for which no intent was built, end here without any feedback to the
        // user.
        if (intent == null) return;

        // Starting another app can throw, for example when the target app is not installed; the
        // exception is logged instead of escaping the sheet callback.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
