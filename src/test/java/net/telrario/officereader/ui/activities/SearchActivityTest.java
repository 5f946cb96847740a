/*
 * Drives the search screen end to end under Robolectric: three documents are made on an emulated
 * external volume, the screen lists them all, typed queries then narrow the list, and a recreated
 * screen keeps the last results. The field helper digs the text box out of the search view, and
 * typed steps the main looper past the debounce before waiting on the list. Every check reads the
 * list's combined text, so a name counts as shown when it appears anywhere in that text.
 */
package net.telrario.officereader.ui.activities;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class SearchActivityTest {
    /**
     * Depth-first search from view: returns view itself if it is an EditText, else the first
     * EditText found among its children in index order, or null when the tree holds none.
     */
    static EditText field(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = field(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lets the search's 300 ms debounce pass on the main looper's clock, then its result arrive (shown holds). */
    static void typed(java.util.function.BooleanSupplier shown) throws InterruptedException {
        // 400 ms clears the 300 ms debounce with 100 ms to spare, and idleFor runs every
        // main-looper task that falls due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ViewerTestSupport.idleUntil(shown);
    }

    @Test
    public void findsDocumentsByEveryWordOfTheName() throws Exception {
        // Starts from an empty FILES list so only the three documents made below take part.
        MainActivityTest.FILES.clear();
        ShadowEnvironment.addExternalDir("emulated");
        MainActivityTest.make("Quarterly report.docx");
        MainActivityTest.make("report draft.pdf");
        MainActivityTest.make("budget.xlsx");
        net.telrario.officereader.Host.mediaStore();

        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class,
                SearchActivity.newIntent(RuntimeEnvironment.getApplication())).setup();
        SearchActivity activity = controller.get();
        View list = activity.findViewById(net.telrario.officereader.R.id.recyclerview);
        // With no query typed the list holds every document, so all three must show before any
        // filtering is checked.
        ViewerTestSupport.idleUntil(() -> ViewerTestSupport.allTexts(list).contains("budget")
                && ViewerTestSupport.allTexts(list).contains("Quarterly report") && ViewerTestSupport.allTexts(list).contains("report draft"));
        String all = ViewerTestSupport.allTexts(list);
        assertTrue(all, all.contains("budget") && all.contains("Quarterly report") && all.contains("report draft"));

        field(activity.findViewById(net.telrario.officereader.R.id.searchviewext)).setText("report");
        typed(() -> ViewerTestSupport.allTexts(list).contains("Quarterly report") && ViewerTestSupport.allTexts(list).contains("report draft")
                && !ViewerTestSupport.allTexts(list).contains("budget"));
        String found = ViewerTestSupport.allTexts(list);
        assertTrue(found, found.contains("Quarterly report") && found.contains("report draft"));
        assertFalse(found, found.contains("budget"));

        // Every word must occur, in any order: "report draft" holds both words and stays, while
        // "Quarterly report" lacks "draft" and drops out.
        field(activity.findViewById(net.telrario.officereader.R.id.searchviewext)).setText("draft report");
        typed(() -> ViewerTestSupport.allTexts(list).contains("report draft") && !ViewerTestSupport.allTexts(list).contains("Quarterly"));
        found = ViewerTestSupport.allTexts(list);
        assertTrue(found, found.contains("report draft"));
        assertFalse(found, found.contains("Quarterly"));

        // A recreated screen shows the results that its view model kept.
        View shown = controller.recreate().get().findViewById(net.telrario.officereader.R.id.recyclerview);
        // The old list belongs to the destroyed activity, so the wait reads the recreated one's
        // list.
        ViewerTestSupport.idleUntil(() -> ViewerTestSupport.allTexts(shown).contains("report draft"));
        assertTrue(ViewerTestSupport.allTexts(shown).contains("report draft"));
    }
}
