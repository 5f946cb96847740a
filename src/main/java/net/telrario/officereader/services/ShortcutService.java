package net.telrario.officereader.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.graphics.drawable.Icon;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.telrario.officereader.R;
import net.telrario.officereader.model.RecentItem;
import net.telrario.officereader.utils.DrawableUtils;
import net.telrario.officereader.utils.ViewerActivityUtils;

import unnamed.CodeUtils;
import unnamed.CollectionUtils;
import unnamed.CollectionUtils2;
import unnamed.FileExtensions;
import unnamed.IterableSizes;
import unnamed.NamedThreadFactory;

public final class ShortcutService {

        public static final Companion Companion = new Companion();
        public static final Object lock = new Object();
        public static final ScheduledThreadPoolExecutor executor;
        public static ScheduledFuture pendingUpdate;
        public static ArrayList lastPublished;
        public final Context context;

        static {
            executor = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory((byte) 1, "shortcut-service"));
            executor.setRemoveOnCancelPolicy(true);
        }

        public ShortcutService(Context context) {
            this.context = context;
        }

        public final void publishShortcuts() {
            ArrayList<RecentItem> recentItems = new RecentService().getItems(4);
            ArrayList<ShortcutInfo> shortcuts = new ArrayList();
            int position = 0;
            int size = recentItems.size();
            int index = 0;
            while (index < size) {
                Object item = recentItems.get(index);
                index++;
                RecentItem recentItem = (RecentItem) item;
                String fileName = recentItem.fileName;
                String filePath = recentItem.fileFullPath;
                Icon icon = getIcon(fileName);
                if (filePath != null) {
                    Intent docIntent = ViewerActivityUtils.getViewerIntentByContent(this.context, filePath);

                    if (docIntent != null) {
                        docIntent.setAction(Intent.ACTION_VIEW);
                        docIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        docIntent.putExtra("filePath", filePath);
                        if (fileName != null) {
                            ShortcutInfo shortcut = new ShortcutInfo.Builder(getContext(), CodeUtils.concatIntString(position, "app_shortcut_id_"))
                                    .setShortLabel(fileName).setIcon(icon).setIntent(docIntent).build();
                            shortcut.getClass();
                            shortcuts.add(shortcut);
                        }
                    }
                }
                position++;

            }
            Configuration configuration = this.context.getResources().getConfiguration();
            Collection<String> signatureTokens = (Collection<String>) CollectionUtils2.listOf(configuration.getLocales().toLanguageTags(), String.valueOf(configuration.uiMode));

            ArrayList<String> current = new ArrayList<>(IterableSizes.sizeOrDefault(shortcuts, 10));
            int shortcutCount = shortcuts.size();
            int shortcutIndex = 0;
            while (shortcutIndex < shortcutCount) {
                Object entry = shortcuts.get(shortcutIndex);
                shortcutIndex++;
                ShortcutInfo shortcutInfo = (ShortcutInfo) entry;
                Intent intent = shortcutInfo.getIntent();
                ComponentName component = intent != null ? intent.getComponent() : null;
                String extraPath = intent != null ? intent.getStringExtra("filePath") : null;
                current.add(shortcutInfo.getId() + '\u0000' + shortcutInfo.getShortLabel() + '\u0000' + component + '\u0000' + extraPath);
            }
            ArrayList combinedSet = CollectionUtils.plus(signatureTokens, current);
            if (!combinedSet.equals(lastPublished)) {
                ShortcutManager systemService = this.context.getSystemService(ShortcutManager.class);
                if (systemService != null && !systemService.isRateLimitingActive() && systemService.setDynamicShortcuts(shortcuts)) {
                    lastPublished = combinedSet;
                }
            }
        }

    public final Context getContext() {
        return context;
    }

    public final Icon getIcon(String fileName) {
            int textIconId = R.mipmap.ic_shortcut_history_text;
            if (fileName == null) {
                Icon icon = Icon.createWithResource(getContext(), textIconId);
                icon.getClass();
                return icon;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                int imageResourceId = DrawableUtils.getImageResourceId(fileName);

                Icon icon = Icon.createWithResource(getContext(), imageResourceId);
                icon.getClass();
                return icon;
            } else if (FileExtensions.hasExtensionIn(fileName, FileExtensions.msWordFormats)) {
                Icon icon = Icon.createWithResource(getContext(), R.mipmap.ic_shortcut_history_word);
                icon.getClass();
                return icon;
            } else if (FileExtensions.hasExtensionIn(fileName, FileExtensions.spreadsheetFormats)) {
                Icon icon = Icon.createWithResource(getContext(), R.mipmap.ic_shortcut_history_excel);
                icon.getClass();
                return icon;
            } else if (FileExtensions.hasExtensionIn(fileName, FileExtensions.presentationFormats)) {
                Icon icon = Icon.createWithResource(getContext(), R.mipmap.ic_shortcut_history_powerpoint);
                icon.getClass();
                return icon;
            } else if (FileExtensions.hasExtensionIn(fileName, FileExtensions.pdfFormats)) {
                Icon icon = Icon.createWithResource(getContext(), R.mipmap.ic_shortcut_history_pdf);
                icon.getClass();
                return icon;
            } else if (FileExtensions.hasExtensionIn(fileName, FileExtensions.textFormats)) {
                Icon icon = Icon.createWithResource(getContext(), R.mipmap.ic_shortcut_history_text);
                icon.getClass();
                return icon;
            } else {
                Icon icon = Icon.createWithResource(getContext(), textIconId);
                icon.getClass();
                return icon;
            }
        }

        public final void updateShortcut() {
            Context applicationContext = this.context.getApplicationContext();
            synchronized (lock) {
                Future scheduledFuture = pendingUpdate;
                if (scheduledFuture != null) {
                    scheduledFuture.cancel(false);
                }
                // Debounced: a burst of updates publishes once, 300 ms after the last.
                pendingUpdate = executor.schedule(() -> new ShortcutService(applicationContext).publishShortcuts(),
                        300, TimeUnit.MILLISECONDS);
            }
        }

        public static final class Companion {
            public Companion() {
            }
        }

}
