package unnamed;

import android.content.Context;

import androidx.appcompat.view.menu.MenuBuilder;

// The storages menu held outside any menu bar, so the picker can read its items' titles and icons.
public final class StorageMenu extends MenuBuilder {
    public StorageMenu(Context context) {
        super(context);
    }
}
