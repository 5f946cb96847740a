/*
 * Hosts one page of a book in a WebView and keeps that page in step with a view model shared
 * across the hosting activity. onCreate reads the page index from the arguments and gets the
 * shared model. onViewCreated configures the WebView, installs the page-load client and touch
 * listener, tells the host activity about the new view, and observes three model values for the
 * view's lifetime. scrollToNavigationTarget runs script to jump to an anchor when the model
 * targets this page. handleLinkClick sends in-document links to the reader activity and opens web,
 * mail and phone links externally. onDestroyView undoes all of this and releases the WebView.
 */
package net.telrario.officereader.ui.activities.epub;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import java.util.concurrent.Future;
import java.util.regex.Pattern;

import net.telrario.common.views.NestedScrollWebView;
import net.telrario.officereader.R;
import net.telrario.officereader.databinding.FgEpubWebviewBinding;
import net.telrario.officereader.ui.activities.ViewEpubActivity;
import net.telrario.officereader.ui.activities.ViewMobiActivity;
import net.telrario.officereader.ui.fragments.BaseFragment;

import org.json.JSONObject;

import unnamed.ViewerChromeClient;
import unnamed.EBookWebTouchListener;
import unnamed.ErrorHelper;
import unnamed.IntentLauncher;
import unnamed.ObserverCallback;
import unnamed.RunnableDispatcher2;
import unnamed.PageLoadWebClient;
import unnamed.SwipeGestureState;
import unnamed.WebViewHelper;

/**
 * Fragment containing a WebView for displaying a single page of document content.
 */
public class WebFragment extends BaseFragment {

    /**
     * Matches a whole meta tag whose name attribute is "viewport", in either quote style, ignoring
     * case.
     */
    public static final Pattern VIEWPORT_META_PATTERN = Pattern.compile(
        "(?i)<meta\\b[^>]*\\bname\\s*=\\s*([\"'])viewport\\1[^>]*>");
    public static final Pattern WIDTH_ATTR_PATTERN = Pattern.compile(
        "(?i)(\\bwidth\\s*=\\s*)(\\d+)");
    public static final Pattern PARAGRAPH_PATTERN = Pattern.compile(
        "(?is)<p\\b([^>]*)>(.*?)</p>");
    public static final Pattern EMPTY_SPAN_PATTERN = Pattern.compile(
        "(?is)<span\\b[^>]*>\\s*</span>");
    public static final Pattern CLASS_ATTR_PATTERN = Pattern.compile(
        "(?i)\\bclass\\s*=\\s*([\"'])([^\"']*)\\1");
    public static final Pattern BR_WITH_CLOSING_TAG_PATTERN = Pattern.compile(
        "(?i)<br\\b([^>]*)>\\s*</br\\s*>");
    public static final Pattern BR_PATTERN = Pattern.compile(
        "(?i)<br\\b[^>]*>");
    /**
     * Matches the start of a font tag whose size attribute is 1 or 2, so size="12" does not match.
     */
    public static final Pattern SMALL_FONT_PATTERN = Pattern.compile(
        "(?i)<font\\b[^>]*\\bsize\\s*=\\s*[\"']?[12](?!\\d)[\"']?");
    public static final Pattern FONT_TAG_PATTERN = Pattern.compile(
        "(?i)</?font\\b[^>]*>");
    public static final Pattern FONT_SIZE_ATTR_PATTERN = Pattern.compile(
        "(?i)\\bsize\\s*=\\s*[\"']?([1-7])(?!\\d)[\"']?");
    public static final Pattern TAG_PATTERN = Pattern.compile(
        "(?s)<[^>]+>");
    public static final float[] WAVE_PROFILE = {3.75F, 5.5F, 6.5F, 8.75F, 10.5F, 11.5F, 12.0F, 12.2F, 11.8F, 10.8F,
            9.5F, 8.0F, 6.6F, 5.1F, 4.25F, 3.5F, 3.25F, 3.25F, 3.7F, 4.2F, 4.9F, 5.3F, 6.5F, 7.2F, 8.1F, 8.6F, 9.1F,
            9.1F, 8.4F, 7.3F, 6.5F, 5.8F, 5.0F, 4.5F, 4.25F, 4.15F, 4.0F, 4.4F, 4.7F, 5.1F, 5.8F, 6.4F, 6.7F, 7.0F,
            7.2F, 7.0F, 6.5F, 5.7F, 4.6F};
    public NestedScrollWebView webView;
    public EpubContentViewModel viewModel;
    public int pageIndex = -1;
    public boolean contentReady;
    public boolean pageVisible;
    public EpubContentViewModel.NavigationTarget lastNavigationTarget;
    public int contentVersionSeen = 0;
    public Future loadFuture;
    public EBookWebTouchListener touchListener;
    
    // Main-thread handler for delayed callbacks
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final RunnableDispatcher2 scrollRunnable = new RunnableDispatcher2((byte) 14, this);

    /**
     * Returns the part of a link after its last '/', or null when there is none.
     */
    public static String getFileName(String link) {
        if (link == null) return null;
        // For example "OEBPS/text/ch1.xhtml" gives "ch1.xhtml", while a link ending in '/' gives
        // an empty string rather than null.
        int idx = link.lastIndexOf('/');
        if (idx != -1) {
            return link.substring(idx + 1);
        }
        return null;
    }
    
    /**
     * Creates a new instance of WebFragment for a specific page.
     * @param pageIndex The 0-based page index to display
     * @return A new WebFragment instance
     */
    public static WebFragment newInstance(int pageIndex) {
        WebFragment f = new WebFragment();
        Bundle b = new Bundle();
        b.putInt("pageIndex", pageIndex);
        f.setArguments(b);
        return f;
    }

    public static FragmentActivity activityOf(WebFragment fragment) {
        return fragment.activity;
    }
    
    /**
     * Strips the fragment part from a link (e.g. "file.html#section" -> "file.html").
     */
    public static String removeFragment(String link) {
        if (link == null) return null;
        // The cut is at the first '#', so "a.html#x#y" gives "a.html" and "#top" gives an empty
        // string.
        int idx = link.indexOf('#');
        return (idx != -1) ? link.substring(0, idx) : link;
    }

    /**
     * Returns true when the markup contains text other than tags and non-breaking spaces.
     */
    public static boolean hasVisibleText(String html) {
        // Tags are stripped before the entities are removed, so "<p>&nbsp;</p>" gives false and
        // "<p> x </p>" gives true.
        return !TAG_PATTERN.matcher(html).replaceAll("").replace("&nbsp;", "").replace("&#160;", "")
                .replace("\u00a0", "").trim().isEmpty();
    }

    public WebView getWebView(){
        return webView;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Scoped to the hosting activity under ViewModelProvider's default key, so every page
        // fragment in the activity shares one EpubContentViewModel.
        viewModel = new ViewModelProvider(requireActivity()).get(EpubContentViewModel.class);

        // Read page index
        if (getArguments() != null) {
            // Stays -1 when there are no arguments or the key is missing, and then no navigation
            // target can match this page.
            pageIndex = getArguments().getInt("pageIndex", -1);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(
             R.layout.fg_epub_webview, container, false
        );
    }
    
    @Override
    public void onDestroyView() {
        // Drops a scroll still queued by onResume so it cannot run against a view that is being
        // torn down.
        handler.removeCallbacks(scrollRunnable);
        contentReady = false;
        pageVisible = false;
        // Incremented on teardown, so it differs from any value recorded while the view was live.
        contentVersionSeen++;

        Future pendingLoad = this.loadFuture;
        if (pendingLoad != null) {
            // Passing true interrupts a load that is already running, not only one that is waiting
            // to start.
            pendingLoad.cancel(true);
            this.loadFuture = null;
        }

        // Get a reference to the WebView before clearing it
        NestedScrollWebView currentWebView = this.webView;
        EBookWebTouchListener listener = this.touchListener;
        if (listener != null) {
            WebView touchWebView = listener.webView;
            SwipeGestureState gestureState = listener.touchState;
            // The gesture state is detached from the WebView the listener was built with, which is
            // captured before webView is cleared below.
            if (gestureState != null) {
                gestureState.detach(touchWebView);
                touchWebView.removeOnAttachStateChangeListener(listener);
            }
            this.touchListener = null;
        }

        FragmentActivity activity = getActivity();
        // The host is told before the WebView is destroyed, so it still receives a live instance.
        if (currentWebView != null && activity instanceof EBookWebViewHost) {
            ((EBookWebViewHost) activity).onEBookWebViewDestroyed(pageIndex, currentWebView);
        }

        // Destroy the WebView instance
        WebViewHelper.destroy(currentWebView, false);
        // After this, getWebView returns null until the next onViewCreated.
        this.webView = null;

        super.onDestroyView();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        handler.removeCallbacks(scrollRunnable);
        // Any pending run is removed first, so repeated resumes leave exactly one scroll queued,
        // 100 ms later.
        handler.postDelayed(scrollRunnable, 100);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        webView = FgEpubWebviewBinding.bind(view).epubWebview;
        
        WebViewHelper.configureWebView(webView, null);
        
        webView.getSettings().setUseWideViewPort(true);
        // With wide viewport and overview mode both on, the WebView honours the page's viewport
        // and zooms out to fit content to the screen width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowFileAccess(true);

        // Remove the "; wv" marker from the user agent
        String newUA = webView.getSettings().getUserAgentString().replace("; wv", "");
        webView.getSettings().setUserAgentString(newUA);

        webView.setPadding(0, 0, 0, 0);
        // A scale of 0 leaves the initial zoom to the WebView's default, which follows the two
        // settings above.
        webView.setInitialScale(0);

        // Slightly larger text in the MOBI reader
        FragmentActivity activity = getActivity();
        if (activity instanceof ViewMobiActivity) {
            // Text zoom is a percentage, so 110 draws text 10% larger than the default of 100.
            webView.getSettings().setTextZoom(110);
        }

        WebViewHelper.applyForceDark(this.activity, webView);

        webView.setWebChromeClient(new ViewerChromeClient((byte) 6, this));
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // This has to run after webView is assigned, because attachTouchListener does nothing when
        // the view is not alive.
        attachTouchListener();

        if (activity instanceof EBookWebViewHost) {
            ((EBookWebViewHost) activity).onEBookWebViewReady(pageIndex, webView);
        }
        
        // Observe changes of the content version
        viewModel.getContentVersion().observe(
              getViewLifecycleOwner(), new ObserverCallback(this, (byte) 0)
        );
        // Observe navigation target changes
        viewModel.getNavigationTarget().observe(
              getViewLifecycleOwner(), new ObserverCallback(this, (byte) 1)
        );
        // Observe resource failure
        viewModel.getResourceFailure().observe(
              getViewLifecycleOwner(), new ObserverCallback(this, (byte) 2)
        );
    }

    public final void scrollToNavigationTarget() {
        // The page must be visible and its WebView alive. An off-screen page keeps the target for
        // a later call.
        if (!pageVisible || viewModel == null || !WebViewHelper.isAlive(webView)) return;

        EpubContentViewModel.NavigationTarget target = (EpubContentViewModel.NavigationTarget) viewModel.getNavigationTarget().getValue();
        // Targets are compared by reference. The same object is never applied twice, but a new
        // target with equal values scrolls again.
        if (target == null || target.pageIndex != pageIndex || target == lastNavigationTarget) return;

        lastNavigationTarget = target;
        String fragment = target.fragment;
        // JSONObject.quote turns the fragment into a JS string literal. The node is looked up by
        // id first, then by the first element with that name. With no fragment the page scrolls to
        // the top. For example, fragment "ch2" runs getElementById("ch2").
        String js = fragment != null && !fragment.isEmpty()
              ? "(function(){var id=" + JSONObject.quote(fragment) +
                ";var node=document.getElementById(id)||document.getElementsByName(id)[0];" +
                "if(node){node.scrollIntoView();}})();"
              : "window.scrollTo(0,0);";
        WebViewHelper.evaluateJavascript(webView, js, null);
    }
    
    public final void handleLinkClick(String href) {
        if (href == null) return;

        String filePath = WebViewHelper.resolveDocumentPath(webView, href);

        // A resolvable document path is handled by the reader activity and never falls through to
        // scheme handling. Under any other activity the click is ignored.
        if (filePath != null) {
            if (getActivity() instanceof ViewEpubActivity) {
                ((ViewEpubActivity) getActivity()).onClickedFromWebView(filePath);
            } else if (getActivity() instanceof ViewMobiActivity) {
                ((ViewMobiActivity) getActivity()).onClickedFromWebView(filePath);
            }
            return;
        }

        Uri uri = Uri.parse(href);
        String scheme = uri.getScheme();
        if (uri.getHost() != null
              && uri.getHost().endsWith(".officereader.invalid")) {
            // Internal document host; nothing to open externally.
            return;
        }
        // Schemes other than http, https, mailto and tel are silently ignored.
        if ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme)) {
            IntentLauncher.openUri(getContext(), href);
        } else if ("mailto".equalsIgnoreCase(scheme)) {
            IntentLauncher.sendEmail(getContext(), uri.getSchemeSpecificPart());
        } else if ("tel".equalsIgnoreCase(scheme)) {
            IntentLauncher.dialNumber(getContext(), uri.getSchemeSpecificPart());
        }
    }
    
    public final void attachTouchListener() {
        if (!WebViewHelper.isAlive(webView)) return;

        WebViewHelper.setClient(webView, new PageLoadWebClient((byte) 15, this));

        // One listener is kept per view and is reset to null in onDestroyView. The page-load
        // client above is replaced on every call.
        if (touchListener == null) {
            touchListener = new EBookWebTouchListener(this, webView);
        }

        webView.setOnTouchListener(touchListener);
    }
}
