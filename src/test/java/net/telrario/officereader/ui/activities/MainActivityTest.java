/*
 * Builds the home screen over a small set of documents and checks what a user sees: the home tabs,
 * the per-type tabs and their sort sheet, the storage picker, picking a document to copy and open,
 * the tablet layout and the remove-ads entry. start writes four documents under external storage,
 * marks one recent and one starred, and launches from the launcher intent. Other test classes
 * reuse start and the shared FILES list. Lists fill asynchronously, so checks wait with idleUntil
 * before reading text.
 */
package net.telrario.officereader.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.telrario.officereader.Host;
import net.telrario.officereader.R;
import net.telrario.officereader.model.DocType;
import net.telrario.officereader.services.FavoritesService;
import net.telrario.officereader.services.OptionService;
import net.telrario.officereader.services.RecentService;
import net.telrario.officereader.ui.fragments.HomeFragment;
import net.telrario.officereader.ui.fragments.home.AllDocsFragment;
import net.telrario.officereader.ui.fragments.home.RecentFragment;
import net.telrario.officereader.ui.fragments.home.StarFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static net.telrario.officereader.ui.activities.ViewerTestSupport.idle;
import static net.telrario.officereader.ui.activities.ViewerTestSupport.allTexts;
import static net.telrario.officereader.ui.activities.ViewerTestSupport.forgetFileProviderRoots;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class MainActivityTest {
    /**
     * Every file make writes, in order; static and shared with other test classes, so it is
     * cleared before each test here and by callers that index into it.
     */
    public static final List<File> FILES = new ArrayList<>();

    /**
     * Writes "text of " plus the name, so each file's size follows its name length, e.g. 19 bytes
     * for report.docx, which the size sort below depends on.
     */
    public static File make(String name) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "Documents/" + name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), ("text of " + name).getBytes());
        FILES.add(f);
        return f;
    }

    /**
     * Depth-first over the fragments and each one's child fragments; returns the first instance of
     * the type, or null when none is attached.
     */
    static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = find(f.getChildFragmentManager().getFragments(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    @Before
    public void noFiles() {
        FILES.clear();
    }

    /**
     * The four documents are made in a fixed order, so FILES holds report, slides, budget, notes
     * after any a test made beforehand; slides goes into the recent list and report into
     * favourites so the two lists differ.
     */
    public static MainActivity start() throws Exception {
        ShadowEnvironment.addExternalDir("emulated");
        forgetFileProviderRoots();
        File report = make("report.docx");
        File slides = make("slides.pptx");
        make("budget.xlsx");
        make("notes.pdf");
        Host.mediaStore();
        new RecentService().addItem(slides.getPath());
        new FavoritesService().addItem(report.getPath());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        idle();
        return activity;
    }

    @Test
    public void homeShowsTabsAndTheDocumentsRecentAndStarredLists() throws Exception {
        MainActivity activity = start();
        String screen = allTexts(activity.getWindow().getDecorView());
        for (String tab : new String[] {"Home", "Word", "Excel", "PowerPoint", "PDF", "All documents", "Recent", "Starred"}) {
            assertTrue(tab + " in\n" + screen, screen.contains(tab));
        }
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Waits until every made file's name, cut at its first dot, appears in the All documents
        // list.
        ViewerTestSupport.idleUntil(() -> FILES.stream().allMatch(f -> allTexts(find(fragments, AllDocsFragment.class).requireView())
                .contains(f.getName().substring(0, f.getName().indexOf('.')))));
        String all = allTexts(find(fragments, AllDocsFragment.class).requireView());
        for (File f : FILES) {
            String name = f.getName().substring(0, f.getName().indexOf('.'));
            assertTrue(name + " in all documents:\n" + all, all.contains(name));
        }
        HomeFragment home = find(fragments, HomeFragment.class);
        // Tab 1 is Recent and tab 2 Starred; each should show only the file added to it.
        home.binding.tabs.getTabAt(1).select();
        ViewerTestSupport.idleUntil(() -> allTexts(find(fragments, RecentFragment.class).requireView()).contains("slides"));
        String recent = allTexts(find(fragments, RecentFragment.class).requireView());
        assertTrue(recent, recent.contains("slides"));
        assertFalse(recent, recent.contains("report"));
        home.binding.tabs.getTabAt(2).select();
        ViewerTestSupport.idleUntil(() -> allTexts(find(fragments, StarFragment.class).requireView()).contains("report"));
        String starred = allTexts(find(fragments, StarFragment.class).requireView());
        assertTrue(starred, starred.contains("report"));
        assertFalse(starred, starred.contains("slides"));
    }

    @Test
    public void eachTypeTabListsOnlyItsDocuments() throws Exception {
        MainActivity activity = start();
        // Row i pairs a name stem with the tab title and matches ids[i]; each tab's page fragment
        // is tagged f1 to f4.
        String[][] tabs = {{"report", "Word"}, {"budget", "Excel"}, {"slides", "PowerPoint"}, {"notes", "PDF"}};
        int[] ids = {R.id.menu_word, R.id.menu_excel, R.id.menu_powerpoint, R.id.menu_pdf};
        for (int i = 0; i < ids.length; i++) {
            activity.viewBinding.bottomNavigation.setSelectedItemId(ids[i]);
            // Copied into an effectively final local for the lambda.
            int tab = i;
            ViewerTestSupport.idleUntil(() -> allTexts(activity.getSupportFragmentManager().findFragmentByTag("f" + (tab + 1)).requireView())
                    .contains(tabs[tab][0]));
            assertEquals(tabs[i][1], String.valueOf(activity.getSupportActionBar().getTitle()));
            View page = activity.getSupportFragmentManager().findFragmentByTag("f" + (i + 1)).requireView();
            String list = allTexts(page);
            for (String[] other : tabs) {
                // Rows are compared by reference, so the expected value is true only for this
                // tab's own row: each list holds its document and none of the others.
                assertEquals(other[0] + " on the " + tabs[i][1] + " tab:\n" + list, other == tabs[i], list.contains(other[0]));
            }
        }
    }

    /** The file names of a list, top to bottom. */
    static String order(View page) {
        // Reads the rows the RecyclerView has attached as children, joined by single spaces and
        // trimmed.
        RecyclerView list = page.findViewById(R.id.recyclerview);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append(((TextView) list.getChildAt(i).findViewById(R.id.item_name)).getText()).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void sortSheetReordersTheTypeList() throws Exception {
        // alpha.docx is overwritten with 4000 zero bytes, the largest file, then dated 1e12 ms;
        // zulu.docx gets 1.5e12 and report.docx keeps the time start writes it, so it is newest;
        // dates are set after writing, as a write would move them.
        File big = make("alpha.docx");
        Files.write(big.toPath(), new byte[4000]);
        big.setLastModified(1_000_000_000_000L);
        make("zulu.docx").setLastModified(1_500_000_000_000L);
        MainActivity activity = start();
        activity.viewBinding.bottomNavigation.setSelectedItemId(R.id.menu_word);
        idle();
        View page = activity.getSupportFragmentManager().findFragmentByTag("f1").requireView();
        // Three Word files: alpha, zulu and report.
        ViewerTestSupport.idleUntil(() -> order(page).split(" ").length == 3);
        // Default is newest first: report (now), zulu (1.5e12), alpha (1e12).
        assertEquals("newest first by default", "report zulu alpha", order(page));

        int[] rows = {R.id.menu_sort_name, R.id.menu_sort_size_reverse, R.id.menu_sort_date};
        // By name: alpha, report, zulu. By size, largest first at 4000, 19 and 17 bytes, which
        // gives the same order. By date, oldest first: alpha, zulu, report.
        String[] expected = {"alpha report zulu", "alpha report zulu", "alpha zulu report"};
        for (int i = 0; i < rows.length; i++) {
            // Opens the sort sheet from the menu for each choice and taps that choice's row.
            shadowOf(activity).clickMenuItem(R.id.menu_sort_by);
            idle();
            DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("sort_options");
            sheet.requireDialog().findViewById(rows[i]).performClick();
            idle();
            assertEquals(expected[i], order(page));
        }
        // The last choice is stored per document type; after the date row the Word option reads 3.
        assertEquals(3, new OptionService(activity).getSortOption(DocType.MS_WORD));
    }

    @Test
    public void storagePickerOpensInternalStorage() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.open_storages_button).performClick();
        idle();
        View sheet = ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("home_storage_picker")).requireDialog().getWindow().getDecorView();
        // Rows carry their menu ids as tags, so the internal storage row is looked up by
        // R.id.menu_storages_internal as a tag.
        View row = sheet.findViewWithTag(R.id.menu_storages_internal);
        assertTrue(allTexts(row), allTexts(row).contains(activity.getString(R.string.lbl_internal_storage)));
        row.performClick();
        // Tapping it starts the folder screen with storage id internal.
        Intent folder = shadowOf(activity).getNextStartedActivity();
        assertEquals(net.telrario.officereader.files.FolderActivity.class.getName(), folder.getComponent().getClassName());
        assertEquals("internal", folder.getStringExtra(net.telrario.officereader.files.FolderActivity.STORAGE_ID));
    }

    /** A picked PDF (its result without a type) and a picked .docx (with its MIME type) are copied under their names and open in their viewers. */
    @Test
    public void pickedDocumentIsCopiedAndOpensInItsViewer() throws Exception {
        MainActivity activity = start();
        // Each pick holds the display name, the type in the result (none for the PDF) and the
        // viewer expected.
        String[][] picks = {{"memo.pdf", null, ViewPdfActivity.class.getName()},
                {"letter.docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", ViewOfficeActivity.class.getName()}};
        // An empty document written by Apache POI gives real .docx bytes.
        java.io.ByteArrayOutputStream docx = new java.io.ByteArrayOutputStream();
        new org.apache.poi.xwpf.usermodel.XWPFDocument().write(docx);
        byte[][] contents = {"%PDF-1.4".getBytes(), docx.toByteArray()};
        for (int p = 0; p < picks.length; p++) {
            String[] picked = picks[p];
            activity.viewBinding.fab.performClick();
            org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
            Uri uri = Uri.parse("content://docs.test/item/" + picked[0]);
            // The shadow content resolver serves these bytes for the content URI handed back.
            shadowOf(activity.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(contents[p]));
            // Delivers the picker result the activity asked for; the file name comes from the
            // URI's last segment.
            shadowOf(activity).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().setDataAndType(uri, picked[1]));
            Intent viewer = null;
            // The viewer starts only after further queued work, so the loop idles up to 30 times
            // until one is recorded.
            for (int i = 0; i < 30 && viewer == null; i++) {
                idle();
                viewer = shadowOf(activity).getNextStartedActivity();
            }
            assertEquals(picked[2], viewer.getComponent().getClassName());
            // The filePath extra names the copy, which keeps the picked name and all its bytes.
            File copy = new File(viewer.getStringExtra("filePath"));
            assertEquals(picked[0], copy.getName());
            assertTrue(java.util.Arrays.equals(contents[p], Files.readAllBytes(copy.toPath())));
        }
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp")
    public void tabletSplitsIntoRailListAndPreview() throws Exception {
        MainActivity activity = start();
        // The tablet layout is expanded with its rail shown and the bottom navigation hidden.
        assertTrue(activity.tabletLayout.isExpanded());
        assertEquals(View.VISIBLE, activity.tabletLayout.getRail().getVisibility());
        assertEquals(View.GONE, activity.viewBinding.bottomNavigation.getVisibility());
        // Rail item 1 opens the Word list tagged f1.
        activity.tabletLayout.navItems[1].performClick();
        idle();
        View page = activity.getSupportFragmentManager().findFragmentByTag("f1").requireView();
        ViewerTestSupport.idleUntil(() -> ViewerTestSupport.row(page, "report") != null);
        ViewerTestSupport.row(page, "report").performClick();
        idle();
        // On a tablet a row opens in the preview pane instead of starting a viewer, and the pane's
        // title shows report.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        TextView title = activity.findViewById(R.id.tablet_preview_title);
        assertEquals("report", title.getText().toString().replace(".docx", ""));
        assertTrue(title.isShown());
    }

    @Test
    public void removeAdsIsOfferedOnlyWithTheStoreServicesAndBuyingLeavesItUnpaid() throws Exception {
        MainActivity activity = start();
        // Without the com.google.android.gms package installed, the remove-ads item is hidden.
        assertFalse(activity.viewBinding.appbar.toolbar.getMenu().findItem(R.id.menu_remove_ads).isVisible());

        // Installs an enabled com.google.android.gms package with the largest int version code.
        android.content.pm.PackageInfo services = new android.content.pm.PackageInfo();
        services.packageName = "com.google.android.gms";
        services.setLongVersionCode(Integer.MAX_VALUE);
        services.applicationInfo = new android.content.pm.ApplicationInfo();
        services.applicationInfo.packageName = services.packageName;
        services.applicationInfo.enabled = true;
        shadowOf(activity.getPackageManager()).installPackage(services);
        // The home is started again so its menu is built with the package present.
        activity = start();
        android.view.Menu menu = activity.viewBinding.appbar.toolbar.getMenu();
        assertTrue(menu.findItem(R.id.menu_remove_ads).isVisible());
        shadowOf(activity).clickMenuItem(R.id.menu_remove_ads);
        idle();
        // Tapping remove ads leaves the purchase flag unset and the item still offered.
        assertFalse(new OptionService(activity).isPurchased());
        assertTrue(menu.findItem(R.id.menu_remove_ads).isVisible());
    }
}
