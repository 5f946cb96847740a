// A WebView that shows a document page (source code, HWP pages): line-number and zoom switches and the
// scroll ranges the reading scroll handle follows.
package com.talmelia.highlightjs;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import unnamed.HighlightLanguage;
import unnamed.HighlightTheme;
import unnamed.LoadListener;
import unnamed.MarkupHighlightHandler;
import unnamed.ReaderSource;
import unnamed.ReadingStyleSpec;

public class HighlightJsView extends WebView {
    public boolean showLineNumbers;
    public boolean zoomSupportEnabled;

    // The code viewer's source page (set by ViewCodeActivity and its helpers).
    /** Characters highlighted per chunk. */
    public static int chunkChars = 1 << 18;
    /** Font size and line height the page is drawn with; applied by applyReadingStyle(). */
    public ReadingStyleSpec readingStyle;
    /** Runs source loading and the view's own search off the UI thread. */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** The running search of the view's own search, cancelled by stopOwnSearch(). */
    public Future searchTask;
    /** Generation of the latest load request; a result of an older one is dropped. */
    public long loadGeneration;
    /** Generation of the page currently shown. */
    public long shownGeneration;
    /** Set once the view is destroyed; nothing is loaded or searched after that. */
    public boolean destroyed;
    /** The loaded source document, if a chunked loader attached one; closed on destroy. */
    public Closeable document;
    /** 1 once a source page is shown, 0 before. */
    public int pageState;
    public LoadListener loadListener;
    /** Index of the current match of the view's own search, -1 for none. */
    public int matchIndex = -1;
    /** Query of the view's own search, null when it is not searching. */
    public String searchQuery;
    /** The page file shown, deleted when replaced or on destroy. */
    public File pageFile;
    /** The source text shown (after markup formatting). */
    public volatile String source;
    public HighlightTheme theme = HighlightTheme.GITHUB_GIST;
    public HighlightLanguage language = HighlightLanguage.AUTO_DETECT;
    public boolean sourcePaginationEnabled;
    public volatile long searchGeneration;

    public HighlightJsView(Context context) {
        super(context);
    }

    public HighlightJsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighlightJsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setShowLineNumbers(boolean show) {
        showLineNumbers = show;
    }

    /** Pinch zoom on or off, without the on-screen zoom buttons. */
    public void setZoomSupportEnabled(boolean enabled) {
        zoomSupportEnabled = enabled;
        getSettings().setSupportZoom(enabled);
        getSettings().setBuiltInZoomControls(enabled);
        getSettings().setDisplayZoomControls(false);
    }

    /** How far the content scrolls vertically, in pixels (0 when it fits). */
    public int getVerticalScrollRangePx() {
        return Math.max(0, computeVerticalScrollRange() - computeVerticalScrollExtent());
    }

    public int getHorizontalScrollRangePx() {
        return Math.max(0, computeHorizontalScrollRange() - computeHorizontalScrollExtent());
    }

    public void setOnLoadListener(LoadListener listener) {
        loadListener = listener;
    }

    public void setTheme(HighlightTheme theme) {
        this.theme = theme;
        if (pageState == 1) {
            evaluateJavascript("document.body.className='" + themeClass() + "'", null);
        }
    }

    /** Takes effect with the next loadSource() or setSource(). */
    public void setHighlightLanguage(HighlightLanguage language) {
        this.language = language;
    }

    /** With pagination on, the view searches the source itself (usesOwnSearch()); off, the WebView's find is used. */
    public void setSourcePaginationEnabled(boolean enabled) {
        sourcePaginationEnabled = enabled;
    }

    /** True when searches run through the view's own search rather than the WebView's find. */
    public boolean usesOwnSearch() {
        return sourcePaginationEnabled && pageState == 1 && !destroyed;
    }

    public boolean usesCustomSearch() {
        return usesOwnSearch();
    }

    public boolean isSearchActive() {
        return usesOwnSearch() && searchQuery != null;
    }

    public void clearSearch() {
        stopOwnSearch();
    }

    /** Stops the view's own search and forgets its query and match. */
    public void stopOwnSearch() {
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        searchGeneration++;
        searchQuery = null;
        matchIndex = -1;
        clearMatches();
    }

    /** Starts a new search generation; results of older ones are dropped. */
    public long newSearchGeneration() {
        return ++searchGeneration;
    }

    /** Applies readingStyle (font size and line height) to the shown page. */
    public void applyReadingStyle() {
        if (pageState == 1 && readingStyle != null) {
            evaluateJavascript("document.body.style.fontSize='" + readingStyle.fontSize + "px';"
                    + "document.body.style.lineHeight='" + readingStyle.lineHeight + "';", null);
        }
    }

    /** After a new page file was loaded: the previous one is no longer needed. */
    public void deletePreviousPage() {
        if (pageFile != null) {
            pageFile.delete();
            pageFile = null;
        }
    }

    /** Shows the given source text. */
    public void setSource(String text) {
        final long generation = ++loadGeneration;
        executor.execute(() -> render(text, generation));
    }

    /**
     * Reads the source off the UI thread, passes XML-family text through the markup handler when
     * one is given, and shows it; a failure goes to the load listener.
     */
    public void loadSource(ReaderSource reader, MarkupHighlightHandler handler) {
        final long generation = ++loadGeneration;
        executor.execute(() -> {
            String text;
            try (Reader in = reader.open()) {
                StringBuilder builder = new StringBuilder(16384);
                char[] buffer = new char[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    builder.append(buffer, 0, n);
                }
                text = builder.toString();
                if (handler != null) {
                    text = handler.prepare(text);
                }
            } catch (Exception ex) {
                post(() -> {
                    if (!destroyed && generation == loadGeneration && loadListener != null) loadListener.onLoadFailed(ex);
                });
                return;
            }
            render(text, generation);
        });
    }

    /** Writes the page for text to a cache file and loads it on the UI thread (worker thread). */
    private void render(String text, long generation) {
        File page;
        try {
            page = File.createTempFile("code-view-", ".html", getContext().getCacheDir());
            try (Writer out = new OutputStreamWriter(new FileOutputStream(page), StandardCharsets.UTF_8)) {
                writePage(out, text);
            } catch (Exception ex) {
                page.delete();
                throw ex;
            }
        } catch (Exception ex) {
            post(() -> {
                if (!destroyed && generation == loadGeneration && loadListener != null) loadListener.onLoadFailed(ex);
            });
            return;
        }
        post(() -> {
            if (destroyed || generation != loadGeneration) {
                page.delete();
                return;
            }
            source = text;
            pageState = 1;
            shownGeneration = generation;
            matchIndex = -1;
            searchQuery = null;
            getSettings().setAllowFileAccess(true);
            setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    if (!destroyed && shownGeneration == generation && loadListener != null) loadListener.onLoaded();
                }
            });
            loadUrl(Uri.fromFile(page).toString());
            deletePreviousPage();
            pageFile = page;
        });
    }

    private String themeClass() {
        return theme == HighlightTheme.DARK ? "dark" : "light";
    }

    /** The page: line numbers beside the escaped source, coloured by SourceColorizer. */
    private void writePage(Writer out, String text) throws java.io.IOException {
        int fontSize = readingStyle != null ? readingStyle.fontSize : 14;
        float lineHeight = readingStyle != null ? readingStyle.lineHeight : 1.4f;
        out.write("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>"
                + "body{margin:0;padding:8px;background:transparent;font-family:monospace;"
                + "font-size:" + fontSize + "px;line-height:" + String.format(Locale.ROOT, "%.2f", lineHeight) + ";}"
                + ".row{display:flex;}pre{margin:0;font:inherit;white-space:pre;}"
                + ".ln{text-align:right;padding-right:10px;margin-right:10px;user-select:none;-webkit-user-select:none;}"
                + "body.light{color:#333}body.light .ln{color:#999;border-right:1px solid #ddd}"
                + "body.light .c{color:#998}body.light .s{color:#d14}body.light .n{color:#099}body.light .k{color:#000;font-weight:bold}body.light .t{color:#000080}"
                + "body.dark{color:#ddd}body.dark .ln{color:#777;border-right:1px solid #444}"
                + "body.dark .c{color:#7f9f7f}body.dark .s{color:#cc9393}body.dark .n{color:#8cd0d3}body.dark .k{color:#f0dfaf;font-weight:bold}body.dark .t{color:#e3ceab}"
                + "</style></head><body class=\"" + themeClass() + "\"><div class=\"row\">");
        if (showLineNumbers) {
            int lines = 1;
            for (int p = 0; p < text.length(); p++) {
                if (text.charAt(p) == '\n') lines++;
            }
            StringBuilder numbers = new StringBuilder(lines * 6);
            for (int n = 1; n <= lines; n++) {
                numbers.append(n).append('\n');
            }
            out.write("<pre class=\"ln\">");
            out.write(numbers.toString());
            out.write("</pre>");
        }
        out.write("<pre class=\"code\">");
        out.write(SourceColorizer.colorize(text, language));
        out.write("</pre></div></body></html>");
    }

    @Override
    public void destroy() {
        destroyed = true;
        if (searchTask != null) searchTask.cancel(true);
        executor.shutdownNow();
        if (pageFile != null) {
            pageFile.delete();
            pageFile = null;
        }
        if (document != null) {
            try {
                document.close();
            } catch (Exception ignored) {
            }
            document = null;
        }
        super.destroy();
    }
}
