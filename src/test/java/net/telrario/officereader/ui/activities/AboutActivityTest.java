/*
 * Taps the home screen's action bar icon and checks that it starts the about screen. It then
 * builds that screen from the recorded intent and looks for the version, the theme and language
 * settings and the feedback entry in its text.
 */
package net.telrario.officereader.ui.activities;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class AboutActivityTest {
    @Test
    public void homeIconOpensAboutWithVersionAndSettings() throws Exception {
        MainActivity main = ViewerTestSupport.startHome();
        main.getSupportActionBar().getCustomView().performClick();
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());

        // Robolectric records a started intent without launching it, so the activity is built from
        // it by hand.
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        ViewerTestSupport.idle();
        String screen = ViewerTestSupport.allTexts(activity.getWindow().getDecorView());
        for (String text : new String[] {"5.0.9", "Theme", "Language", "System default", "Feedback"}) {
            assertTrue(text + " in\n" + screen, screen.contains(text));
        }
    }
}
