package net.telrario.officereader.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import net.telrario.officereader.global.ContentPathUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A content import that its screen started is cancelled when the screen goes away. */
@RunWith(RobolectricTestRunner.class)
public class ContentFileImportTaskTest {

    @Test
    public void importStopsAndDeliversNothingOnceItsScreenIsDestroyed() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        Activity activity = controller.get();
        Uri uri = Uri.parse("content://docs.test/item/big.pdf");
        CountDownLatch reading = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new InputStream() {
            @Override
            public int read() {
                return 'x';
            }

            boolean sent;

            @Override
            public int read(byte[] b, int off, int len) {
                if (sent) return -1;
                sent = true;
                reading.countDown();
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                b[off] = 'x';
                return 1;
            }
        });
        List<Object> delivered = new ArrayList<>();
        ContentFileImportTask task = ContentFileImportTask.start(activity, uri, null, delivered::add)
                .cancelOnDestroy(controller.get());
        assertTrue(reading.await(5, TimeUnit.SECONDS));
        controller.pause().stop().destroy();
        release.countDown();
        File copy = new File(new File(activity.getCacheDir(), ContentPathUtils.FALLBACK_COPY_FOLDER), "big.pdf");
        for (int i = 0; i < 100 && copy.exists(); i++) Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(task.cancelled);
        assertEquals(List.of(), delivered);
        assertFalse(copy.exists());
    }
}
