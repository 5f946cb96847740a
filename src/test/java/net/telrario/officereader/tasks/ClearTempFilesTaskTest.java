/*
 * Starts the home screen with a launcher intent and waits for ClearTempFilesTask to delete old
 * files from the app's external files folder. Files get their age from a back-dated last-modified
 * time, and one old file is starred through FavoritesService to show that favorites are spared.
 */
package net.telrario.officereader.tasks;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import net.telrario.officereader.services.FavoritesService;
import net.telrario.officereader.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** The sweep the home screen schedules: app files older than 30 days go, newer and starred ones stay. */
@RunWith(RobolectricTestRunner.class)
public class ClearTempFilesTaskTest {

    private static File file(File dir, String name, long ageDays) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), name.getBytes());
        // 40 days is past the 30-day cut and 1 day is within it.
        f.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(ageDays));
        return f;
    }

    @Test
    public void homeStartSweepsOnlyOldUnstarredFiles() throws Exception {
        // Gives Robolectric an external storage directory so that getExternalFilesDir returns a
        // folder.
        ShadowEnvironment.addExternalDir("emulated");
        Context app = RuntimeEnvironment.getApplication();
        File dir = app.getExternalFilesDir(null);
        File old = file(dir, "old.pdf", 40);
        File fresh = file(dir, "fresh.pdf", 1);
        File starred = file(dir, "starred.pdf", 40);
        new FavoritesService().addItem(starred.getPath());
        // A sweep scheduled by an earlier test's home screen never ran (its looper is gone).
        ClearTempFilesTask.scheduled.set(false);

        Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // Moves the main looper's clock on by four seconds so that a delayed sweep gets posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The deletion finishes off the main looper, so the test polls for up to 1500 × 20 ms, or
        // 30 s, for old.pdf to vanish.
        for (int i = 0; i < 1500 && old.exists(); i++) Thread.sleep(20);
        assertFalse(old.exists());
        assertTrue(fresh.exists());
        assertTrue(starred.exists());
    }
}
