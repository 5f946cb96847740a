package net.telrario.officereader.ui.activities.edit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Starts an editor the way a viewer's edit action does, and lets the editor's page and work go on. */
final class EditorTestSupport {
    private EditorTestSupport() {
    }

    /** Rounds of 20 ms on the main looper's clock, each also waited for. */
    static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Opens the file in the viewer as another app's ACTION_VIEW would, picks the edit item: the intent that starts the editor. */
    static Intent editIntent(Class<? extends Activity> viewerType, File file, String type, int editItem) throws Exception {
        Activity viewer = Robolectric.buildActivity(viewerType,
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type)
                        .setClass(RuntimeEnvironment.getApplication(), viewerType)).setup().get();
        idle(25);
        shadowOf(viewer).clickMenuItem(editItem);
        return shadowOf(viewer).getNextStartedActivity();
    }

    /** The document that the editor last handed its page: the argument of the page's load(...) call. */
    static JSONObject loadedDocument(WebView web) throws Exception {
        String js = shadowOf(web).getLastEvaluatedJavascript();
        return new JSONObject(js.substring(js.indexOf("load(") + 5, js.lastIndexOf(')')));
    }
}
