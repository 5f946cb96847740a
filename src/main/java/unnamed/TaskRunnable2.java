/*
 * Runs one of two background jobs, chosen by the constructor used. The LargeTextReader form reads
 * the start and end offsets of one search match and posts a result runnable to the reader's
 * handler, or a failure runnable if reading fails. The ViewComicActivity form requests page
 * bitmaps over a half-open range and stops early once the activity is destroyed or a newer load
 * begins.
 */
package unnamed;

import android.os.Handler;

import java.io.IOException;

import net.telrario.officereader.ui.activities.ViewComicActivity;
import net.telrario.officereader.ui.activities.comic.ComicSource;
import net.telrario.officereader.ui.text.LargeTextDocument;
import net.telrario.officereader.ui.text.LargeTextReader;

public final class TaskRunnable2 implements Runnable {
    /**
     * 0 for the search form and 1 for the comic form; only the constructors set it.
     */
    public final byte tag;
    public final Object owner;
    /**
     * Search form: the match index. Comic form: the first page to load.
     */
    public final int first;
    /**
     * Search form: a value passed on to the posted runnable. Comic form: the exclusive end page.
     */
    public final int second;
    /**
     * Search form: a value passed on to the posted runnable. Comic form: the load generation this
     * run belongs to.
     */
    public final int third;
    public final Object source;

    public TaskRunnable2(LargeTextReader largeTextReader, LargeTextDocument.SearchResults searchResults, int i, int i2, int i3) {
        this.tag = (byte) 0;
        this.owner = largeTextReader;
        this.source = searchResults;
        this.first = i;
        this.second = i2;
        this.third = i3;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.tag) {
            case 0:
                LargeTextReader largeTextReader = (LargeTextReader) this.owner;
                LargeTextDocument.SearchResults searchResults = (LargeTextDocument.SearchResults) this.source;
                int i2 = this.first;
                int i3 = this.second;
                int i4 = this.third;
                Handler handler = largeTextReader.handler;
                try {
                    // Both offsets are read on whatever thread runs this task, and only the posted
                    // runnable reaches the handler.
                    long offset = searchResults.offsetAt(i2);
                    handler.post(new SearchMatchRunnable(largeTextReader, i3, i4, offset, searchResults.endAt(i2)));
                    return;
                } catch (IOException unused) {
                    // The failure runnable receives third then second, the reverse of the order
                    // given to SearchMatchRunnable.
                    handler.post(new ReaderCallbackRunnable(largeTextReader, i4, i3, (byte) 0));
                    return;
                }
            default:
                ViewComicActivity viewComicActivity = (ViewComicActivity) this.owner;
                int i5 = this.first;
                int i6 = this.second;
                int i7 = this.third;
                ComicSource comicSource = (ArchiveComicSource) this.source;
                int i8 = ViewComicActivity.INITIAL_PAGE;
                // Preloads pages until the range ends or a newer load replaces this one.
                while (i5 < i6 && !viewComicActivity.destroyed && i7 == viewComicActivity.loadGeneration) {
                    // The returned bitmap is discarded.
                    comicSource.getPageBitmap(i5);
                    i5++;
                }
                return;
        }
    }

    public TaskRunnable2(ViewComicActivity viewComicActivity, int i, int i2, int i3, ArchiveComicSource archiveComicSource) {
        this.tag = (byte) 1;
        this.owner = viewComicActivity;
        this.first = i;
        this.second = i2;
        this.third = i3;
        this.source = archiveComicSource;
    }
}
