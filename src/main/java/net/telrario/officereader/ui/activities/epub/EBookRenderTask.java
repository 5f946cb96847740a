/*
 * Loads an EPUB file on a background thread and turns each content document into a WebFragment
 * page of a ViewPagerAdapter. It then copies resources of the media types m.a.e through m.a.h into
 * a private directory, which is also handed to every page. Progress goes to the progress listener
 * as (page, percent, kind) string triples, and the book and adapter go to the render listener when
 * the task ends. Page building and extraction share the book, adapter and epubDir fields, so
 * extraction can only run after the book has been read.
 */
package net.telrario.officereader.ui.activities.epub;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.telrario.advancedasynctask.AdvancedAsyncTask;
import com.ralderen.utils.StreamUtil;
import com.ralderen.utils.LogUtil;
import com.ralderen.utils.ObjectUtil;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubReader;

public class EBookRenderTask extends AdvancedAsyncTask<String, String, ViewPagerAdapter> {

    private AppCompatActivity activity;
    private ViewPagerAdapter adapter;
    private Book book;
    private EBookPageClick pageClickListener;
    private EBookRenderListener renderListener;
    private EBookProgressListener progressListener;

    /**
     * Holds the concatenated HTML of all pages, in content order.
     */
    StringBuilder contentBuilder;
    private String epubDir;

    /**
     * Render Task constructor.
     *
     * @param activity         Activity that provides the fragment manager and the storage directory.
     * @param rendeListener    Listener notified with the book and the adapter when rendering ends.
     * @param progressListener Listener capable of passing progress back to View through activity.
     * @param clickEvent       Click events.
     */
    public EBookRenderTask(AppCompatActivity activity, EBookRenderListener rendeListener, EBookProgressListener progressListener, EBookPageClick clickEvent) {
        this.activity = activity;
        this.pageClickListener = clickEvent;
        this.progressListener = progressListener;
        this.renderListener = rendeListener;
    }

    /**
     * Extracts images and styles from the ePub file to the given directory.
     *
     * @param dir Directory in which the files need to be written to.
     */
    private void extractResources(String dir) {
        // Any exception stops the whole loop, so the resources after a failing one are not
        // written.
        try {
            for (Resource resource : book.getResources().getAll()) {
                // Media types are compared by reference. Matching resources are written with the
                // "OEBPS/" prefix dropped from the href, while m.a.e resources below keep their
                // href as it is.
                if (resource.getMediaType() == m.a.f || resource.getMediaType() == m.a.g || resource.getMediaType() == m.a.h) {
                    Log.d("Href", resource.getHref());
                    File file = new File(dir, resource.getHref().replace("OEBPS/", ""));
                    // Hrefs that resolve outside dir, such as ../../x, are skipped instead of
                    // written.
                    if (!isInsideDir(dir, file)) {
                        continue;
                    }
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                    // Reports each written file with percent "100" and an empty page field.
                    publishProgress("", "100", "image");
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    try {
                        fileOutputStream.write(resource.getData());
                    } finally {
                        fileOutputStream.close();
                    }
                } else if (resource.getMediaType() == m.a.e) {
                    File file = new File(dir, resource.getHref());
                    if (!isInsideDir(dir, file)) {
                        continue;
                    }
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                    publishProgress("", "100", "style");

                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    try {
                        fileOutputStream.write(resource.getData());
                    } finally {
                        fileOutputStream.close();
                    }
                }
            }
        } catch (Exception ioe) {
            LogUtil.logException(ioe);
        }

    }

    private static boolean isInsideDir(String dir, File file) throws IOException {
        // The trailing separator stops a sibling such as /data/epub2/x from matching the base
        // /data/epub.
        String basePath = new File(dir).getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    @Override
    protected ViewPagerAdapter doInBackground(String... location) {

        FileInputStream epubInputStream = null;
        try {
            contentBuilder = new StringBuilder(64);
            // Created first, so the catch can still return the pages built before a failure.
            adapter = new ViewPagerAdapter(activity.getSupportFragmentManager(), androidx.fragment.app.FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            // Resources are extracted under this path, and every page is given the same path.
            epubDir = activity.getDir("epub", Context.MODE_PRIVATE) + "/epub/";

            // An empty path yields an empty adapter, skips extraction, and leaves book null for
            // onPostExecute.
            if (ObjectUtil.isEmpty(location[0])) {
                return adapter;
            }

            epubInputStream = new FileInputStream(location[0]);
            book = new EpubReader().readEpub(epubInputStream);
            int index = 1;

            for (Resource spineRef : book.getContents()) {
                InputStream is = spineRef.getInputStream();
                StringBuilder htmlContent = new StringBuilder(64);

                BufferedReader r = new BufferedReader(new InputStreamReader(is));
                String aux;

                // readLine strips line endings and they are rejoined with '\n', so CRLF becomes
                // LF.
                while ((aux = r.readLine()) != null) {
                    htmlContent.append(aux).append('\n');
                }

                r.close();

                String urlString = htmlContent.toString();
                contentBuilder.append(urlString);

                new WebFragment();
                // The page label counts from 1, so the third of eight documents is "3/8". A
                // missing title becomes an empty string.
                WebFragment webFragment = WebFragment.newInstance(urlString, epubDir, book.getTitle() != null ? book.getTitle() : "", index + "/" + book.getContents().size(), pageClickListener);
                adapter.addFragment(webFragment);
                // Integer percent: 3 * 100 / 8 gives 37, and the last page always gives 100.
                int progress = index * 100 / book.getContents().size();
                publishProgress(String.valueOf(index), String.valueOf(progress), "page");
                index++;
            }
        } catch (Exception ex) {
            LogUtil.logException(ex);
            // Null is returned only when the failure happened before the adapter existed. A partly
            // built adapter is returned without extracting resources.
            if (adapter != null) {
                return adapter;
            }

            return null;
        } finally {
            StreamUtil.close(epubInputStream);
        }

        // Reached only after every page was built, because the catch returns early.
        extractResources(epubDir);
        return adapter;
    }

    @Override
    protected void onPostExecute(ViewPagerAdapter result) {
        super.onPostExecute(result);
        // Passes the fields rather than result. book stays null when the location was empty or
        // reading failed before readEpub returned.
        renderListener.onSuccessfulExecute(book, adapter);
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
        // Every publishProgress call here sends exactly three strings, and these indexes rely on
        // that.
        progressListener.onSuccessfulExecute(progress[0], progress[1], progress[2]);
    }
}
