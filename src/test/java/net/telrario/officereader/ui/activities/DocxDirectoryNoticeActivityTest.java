/*
 * Starts the notice screen for each extension from the intent forFormat builds. It checks the
 * dialog title, a body naming the format in capitals, and that confirming finishes the activity.
 */
package net.telrario.officereader.ui.activities;

import android.app.Dialog;
import android.widget.TextView;

import net.telrario.officereader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DocxDirectoryNoticeActivityTest {
    @Test
    public void namesTheWordFormatAndClosesWithTheNotice() throws Exception {
        // docm and dotx name themselves, while xlsx, not a Word extension, is reported as DOCX.
        String[][] cases = {{"docm", "DOCM"}, {"dotx", "DOTX"}, {"xlsx", "DOCX"}};
        for (String[] c : cases) {
            DocxDirectoryNoticeActivity activity = Robolectric.buildActivity(DocxDirectoryNoticeActivity.class,
                    DocxDirectoryNoticeActivity.forFormat(RuntimeEnvironment.getApplication(), c[0])).setup().get();
            ViewerTestSupport.idle();
            // The last dialog Robolectric saw shown is the notice of the activity just built.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Cannot open document", ((TextView) dialog.findViewById(R.id.app_message_title)).getText().toString());
            assertEquals("This " + c[1] + " document could not be read.",
                    ((TextView) dialog.findViewById(R.id.app_message_body)).getText().toString());
            dialog.findViewById(R.id.app_message_confirm).performClick();
            ViewerTestSupport.idle();
            assertTrue(activity.isFinishing());
        }
    }
}
