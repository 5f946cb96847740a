package net.telrario.officereader.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.telrario.officereader.utils.ViewerActivityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewTextActivityTest {

    /** Opens a file as another app would: the viewer the program picks, with an ACTION_VIEW intent. */
    static <T extends Activity> T open(Class<T> expected, File file, String type) throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        Context context = RuntimeEnvironment.getApplication();
        Intent target = ViewerActivityUtils.resolveViewerIntent(context, file.getName());
        assertEquals(expected.getName(), target.getComponent().getClassName());
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type)
                .setComponent(target.getComponent());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return activity;
    }

    static File write(String name, byte[] content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), content);
        return file;
    }

    @Test
    public void showsTheLinesOfATextFile() throws Exception {
        String text = "First line\nSecond line: héllo wörld\n\nLast paragraph.\n";
        ViewTextActivity activity = open(ViewTextActivity.class,
                write("notes.txt", text.getBytes(StandardCharsets.UTF_8)), "text/plain");
        TextView shown = (TextView) activity.binding.largeTextList.getChildAt(0);
        assertEquals(text, shown.getText().toString());
    }

    @Test
    public void decodesALegacySingleByteFile() throws Exception {
        // windows-1252 bytes that are no valid UTF-8: the encoding is detected, not assumed.
        String text = "Caf\u00e9 cr\u00e8me, na\u00efve r\u00e9sum\u00e9 \u00e0 la fa\u00e7on fran\u00e7aise.\n";
        ViewTextActivity activity = open(ViewTextActivity.class,
                write("legacy.txt", text.getBytes("windows-1252")), "text/plain");
        TextView shown = (TextView) activity.binding.largeTextList.getChildAt(0);
        assertEquals(text, shown.getText().toString());
    }
}
