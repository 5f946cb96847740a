package net.telrario.officereader.ui.activities;

import android.widget.TextView;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ViewTextActivityTest {

    @Test
    public void showsTheLinesOfATextFile() throws Exception {
        String text = "First line\nSecond line: héllo wörld\n\nLast paragraph.\n";
        ViewTextActivity activity = ViewerTestSupport.open(ViewTextActivity.class,
                ViewerTestSupport.write("notes.txt", text.getBytes(StandardCharsets.UTF_8)), "text/plain");
        TextView shown = (TextView) activity.binding.largeTextList.getChildAt(0);
        assertEquals(text, shown.getText().toString());
    }

    @Test
    public void decodesALegacySingleByteFile() throws Exception {
        // windows-1252 bytes that are no valid UTF-8: the encoding is detected, not assumed.
        String text = "Caf\u00e9 cr\u00e8me, na\u00efve r\u00e9sum\u00e9 \u00e0 la fa\u00e7on fran\u00e7aise.\n";
        ViewTextActivity activity = ViewerTestSupport.open(ViewTextActivity.class,
                ViewerTestSupport.write("legacy.txt", text.getBytes("windows-1252")), "text/plain");
        TextView shown = (TextView) activity.binding.largeTextList.getChildAt(0);
        assertEquals(text, shown.getText().toString());
    }

    @Test
    public void anEmptyFileOpensEmptyAndReady() throws Exception {
        ViewTextActivity activity = ViewerTestSupport.open(ViewTextActivity.class,
                ViewerTestSupport.write("empty.txt", new byte[0]), "text/plain");
        assertEquals(0, activity.binding.largeTextList.getChildCount());
        assertEquals(android.view.View.GONE, activity.binding.loadingLayout.getRoot().getVisibility());
        assertTrue(activity.readingOptionsReady);
    }
}
