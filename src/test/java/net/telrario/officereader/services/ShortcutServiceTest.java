/*
 * Checks that ShortcutService publishes dynamic launcher shortcuts built from recent files, both
 * when called directly and when the home screen goes to the background. The published helper
 * reduces each ShortcutInfo to id, short label and target activity name, sorted, so the assertions
 * don't depend on publishing order.
 */
package net.telrario.officereader.services;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.telrario.officereader.model.RecentItem;
import net.telrario.officereader.ui.activities.MainActivity;
import net.telrario.officereader.ui.activities.MainActivityTest;
import net.telrario.officereader.ui.activities.ViewerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ShortcutServiceTest {
    static List<String> published(Context context) {
        List<String> out = new ArrayList<>();
        for (ShortcutInfo s : context.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            Intent intent = s.getIntent();
            // The short class name can still carry a package prefix, so the regex strips
            // everything up to the last dot.
            out.add(s.getId() + " " + s.getShortLabel() + " " + intent.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        }
        java.util.Collections.sort(out);
        return out;
    }

    @org.junit.Before
    public void noRecentFiles() {
        RecentService recent = new RecentService();
        for (String path : recent.getIndexedPaths()) recent.deleteItem(path);
    }

    @Test
    public void leavingTheHomeScreenPublishesTheRecentFile() throws Exception {
        MainActivityTest.FILES.clear();
        MainActivity activity = MainActivityTest.start();
        // The home screen goes to the background (a second one stands for the first).
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        // Shortcuts may appear only after background work, so the test idles for up to 30 rounds
        // until something is published instead of asserting at once.
        for (int i = 0; i < 30 && published(activity).isEmpty(); i++) ViewerTestSupport.idle();
        assertEquals(List.of("app_shortcut_id_0 slides.pptx ViewOfficeActivity"), published(activity));
    }

    @Test
    public void theFourNewestRecentFilesWithAViewerBecomeShortcuts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RecentService recent = new RecentService();
        String[] names = {"a.pdf", "b.xyz", "c.docx", "d.txt", "e.pdf"};
        long now = System.currentTimeMillis();
        for (int i = 0; i < names.length; i++) {
            File f = new File(context.getFilesDir(), names[i]);
            Files.write(f.toPath(), "text".getBytes());
            // Each file is one second older than the one before it, so a.pdf is the newest and
            // e.pdf the oldest.
            RecentItem item = RecentItem.newInstance(f.getPath(), null, null, now - i * 1000);
            recent.addItem(item);
        }
        new ShortcutService(context).publishShortcuts();
        // Only the four newest files, a to d, are considered. b.xyz has no viewer, so it is
        // skipped and id 1 stays unused. e.pdf, the fifth, falls outside the four.
        assertEquals(List.of("app_shortcut_id_0 a.pdf ViewPdfActivity", "app_shortcut_id_2 c.docx ViewOfficeActivity",
                "app_shortcut_id_3 d.txt ViewTextActivity"), published(context));
    }
}
