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
     * Search form: the request id passed on to the posted runnable. Comic form: the exclusive end page.
     */
    public final int second;
    /**
     * Search form: the revision passed on to the posted runnable. Comic form: the load generation this
     * run belongs to.
     */
    public final int third;
    public final Object source;

    public TaskRunnable2(LargeTextReader largeTextReader, LargeTextDocument.SearchResults searchResults, int matchIndex, int requestId, int revision) {
        this.tag = (byte) 0;
        this.owner = largeTextReader;
        this.source = searchResults;
        this.first = matchIndex;
        this.second = requestId;
        this.third = revision;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.tag) {
            case 0:
                LargeTextReader largeTextReader = (LargeTextReader) this.owner;
                LargeTextDocument.SearchResults searchResults = (LargeTextDocument.SearchResults) this.source;
                int matchIndex = this.first;
                int requestId = this.second;
                int revision = this.third;
                Handler handler = largeTextReader.handler;
                try {
                    // Both offsets are read on whatever thread runs this task, and only the posted
                    // runnable reaches the handler.
                    long offset = searchResults.offsetAt(matchIndex);
                    handler.post(new SearchMatchRunnable(largeTextReader, requestId, revision, offset, searchResults.endAt(matchIndex)));
                    return;
                } catch (IOException unused) {
                    // The failure runnable receives third then second, the reverse of the order
                    // given to SearchMatchRunnable.
                    handler.post(new ReaderCallbackRunnable(largeTextReader, revision, requestId, (byte) 0));
                    return;
                }
            default:
                ViewComicActivity viewComicActivity = (ViewComicActivity) this.owner;
                int page = this.first;
                int endPage = this.second;
                int generation = this.third;
                ComicSource comicSource = (ArchiveComicSource) this.source;
                // Preloads pages until the range ends or a newer load replaces this one.
                while (page < endPage && !viewComicActivity.destroyed && generation == viewComicActivity.loadGeneration) {
                    // The returned bitmap is discarded.
                    comicSource.getPageBitmap(page);
                    page++;
                }
                return;
        }
    }

    public TaskRunnable2(ViewComicActivity viewComicActivity, int startPage, int endPage, int generation, ArchiveComicSource archiveComicSource) {
        this.tag = (byte) 1;
        this.owner = viewComicActivity;
        this.first = startPage;
        this.second = endPage;
        this.third = generation;
        this.source = archiveComicSource;
    }
}
