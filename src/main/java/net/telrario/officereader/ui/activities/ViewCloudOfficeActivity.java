/*
 * Loads a URL passed in the intent extra fileUrl straight into a WebView, with no upload or viewer
 * wrapping. It installs an inset listener on the WebView's parent, a chrome client, a back
 * callback, a touch listener and a page client. The URL is saved across recreation, the WebView is
 * released on destroy, and scroll tracking is reset on pause.
 */
package net.telrario.officereader.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import net.telrario.officereader.R;

import unnamed.ViewerChromeClient;
import unnamed.CallbackAdapter;
import unnamed.PageLoadWebClient;
import unnamed.InsetsHelper;
import unnamed.WebViewScripts;
import unnamed.ActionConsumer;

public class ViewCloudOfficeActivity extends BaseViewerActivity {

    private static final int DEFAULT_STATE = 0;
    public boolean active;
    public float scrollPosition;
    public int scrollState;
    public long lastScrollTime;
    public long lastTouchTime;
    public String fileUrl;
    public WebView webView;
    public boolean windowFocused;
    public boolean visible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_cloud_office);

        registerActionConsumer(new ActionConsumer((byte) 17, this));

        applyEdgeToEdgeInsets();

        // A saved URL is used before the intent extra, so a recreated activity reloads the same
        // page.
        if (savedInstanceState != null) {
            fileUrl = savedInstanceState.getString("fileUrl");
        } else {
            fileUrl = getIntent().getStringExtra("fileUrl");
        }

        webView = findViewById(R.id.web_view);
        View webParent = (View) webView.getParent();
        // Insets go to the WebView's parent, and a new dispatch is requested so the listener runs
        // at once.
        InsetsHelper.setOnApplyWindowInsetsListener(webParent, new CallbackAdapter((byte) 8, this));
        webParent.requestApplyInsets();

        WebViewScripts.applyDefaultSettings(webView, null);
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webView.setWebChromeClient(new ViewerChromeClient((byte) 1, this));

        getOnBackPressedDispatcher().addCallback(this, new ViewerBackPressedCallback(this, (byte) 1));
        webView.setOnTouchListener(tapToggleListener());
        WebViewScripts.setWebViewClient(webView, new PageLoadWebClient((byte) 3, this));
        setWebViewFocusHandler(webView);

        // fileUrl is loaded as given, without the buildViewerUrl wrapping.
        WebViewScripts.load(webView, fileUrl);
    }

    @Override
    public void onDestroy() {
        active = false;
        // The WebView is released and the field cleared before the base teardown.
        WebViewScripts.release(webView, false);
        webView = null;

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("fileUrl", fileUrl);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        visible = false;
        windowFocused = false;
        // Scroll tracking is cleared so a stale position or time does not affect the first gesture
        // after resuming.
        resetScrollState();
        super.onPause();
    }

    public final void resetScrollState() {
        scrollPosition = 0f;
        scrollState = DEFAULT_STATE;
        lastScrollTime = 0L;
    }

    @Override
    public boolean shouldApplySystemBarInsetsToContent() {
        return false;
    }
}
