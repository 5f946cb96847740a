/*
 * Handles the back press for every viewer activity, choosing the host's class from a numeric kind
 * and casting to it. Most branches follow one order: close an open search view, else clear an
 * active text selection, else finish. Each step consumes the press, so one back press does only
 * one of them. A few kinds add a step, such as going back in WebView history or reopening the main
 * screen before finishing.
 */
package net.telrario.officereader.ui.activities;

import android.content.Intent;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;
import unnamed.WebViewHelper;

public final class ViewerBackPressedCallback extends OnBackPressedCallback {
    /**
     * Kinds 0 through 17 each select one viewer class; any other value is handled as the UDF
     * viewer.
     */
    public final byte type;
    public final BaseViewerActivity activity;

    /**
     * kind must match the host's class, since each branch casts activity to one class and a
     * mismatch throws ClassCastException on the first back press.
     */
    public ViewerBackPressedCallback(BaseViewerActivity host, byte kind) {
        // Passing true registers the callback enabled, so it intercepts back presses from the
        // start.
        super(true);
        type = kind;
        activity = host;
    }

    @Override
    public void handleOnBackPressed() {
        switch (type) {
            // The cloud office viewer has no search view to close; a selection is dropped by
            // clearing WebView focus, otherwise the activity finishes.
            case 1:
                ViewCloudOfficeActivity cloud = (ViewCloudOfficeActivity) activity;
                if (cloud.isTextSelected) {
                    cloud.isTextSelected = false;
                    cloud.webView.clearFocus();
                } else
                    cloud.finish();
                return;
            case 6: {
                ViewHtmlActivity html = (ViewHtmlActivity) activity;
                // A true result from closeIfOpen ends the handling; on false the press goes on to
                // the selection check and then to finishing.
                if (!html.binding.appbar.searchview.closeIfOpen()) {
                    if (html.isTextSelected) {
                        html.isTextSelected = false;
                        html.binding.webView.clearFocus();
                    } else
                        html.finish();
                }
                return;
            }
            // The PGN, RTF, MathML, IPYNB, HWP, Markdown, code, FB2 and cloud-files branches
            // repeat the same three steps with no extra ones.
            case 15: {
                ViewPgnActivity pgn = (ViewPgnActivity) activity;
                if (!pgn.binding.appbar.searchview.closeIfOpen()) {
                    if (pgn.isTextSelected) {
                        pgn.isTextSelected = false;
                        pgn.binding.webView.clearFocus();
                    } else
                        pgn.finish();
                }
                return;
            }
            case 16: {
                ViewRtfActivity rtf = (ViewRtfActivity) activity;
                if (!rtf.binding.appbar.searchview.closeIfOpen()) {
                    if (rtf.isTextSelected) {
                        rtf.isTextSelected = false;
                        rtf.binding.webView.clearFocus();
                    } else
                        rtf.finish();
                }
                return;
            }
            case 11: {
                ViewMathmlActivity mathml = (ViewMathmlActivity) activity;
                if (!mathml.binding.appbar.searchview.closeIfOpen()) {
                    if (mathml.isTextSelected) {
                        mathml.isTextSelected = false;
                        mathml.binding.webView.clearFocus();
                    } else
                        mathml.finish();
                }
                return;
            }
            case 3: {
                // Before finishing, the email viewer first steps back through the WebView's
                // history, so earlier loaded pages are revisited one at a time.
                ViewEmailEmlActivity eml = (ViewEmailEmlActivity) activity;
                if (!eml.binding.appbar.searchview.closeIfOpen()) {
                    if (eml.isTextSelected) {
                        eml.isTextSelected = false;
                        eml.binding.webView.clearFocus();
                    } else if (eml.binding.webView.canGoBack())
                        eml.binding.webView.goBack();
                    else
                        eml.finish();
                }
                return;
            }
            case 8: {
                ViewIpynbActivity ipynb = (ViewIpynbActivity) activity;
                if (!ipynb.binding.appbar.searchview.closeIfOpen()) {
                    if (ipynb.isTextSelected) {
                        ipynb.isTextSelected = false;
                        ipynb.binding.webView.clearFocus();
                    } else
                        ipynb.finish();
                }
                return;
            }
            case 17: {
                ViewTextActivity text = (ViewTextActivity) activity;
                if (!text.binding.appbar.searchview.closeIfOpen()) {
                    // The text viewer drops its selection by clearing focus on largeTextList
                    // rather than on a WebView.
                    if (text.isTextSelected) {
                        text.isTextSelected = false;
                        text.binding.largeTextList.clearFocus();
                    } else
                        text.finish();
                }
                return;
            }
            case 4: {
                ViewEpubActivity epub = (ViewEpubActivity) activity;
                if (!epub.binding.appbar.searchview.closeIfOpen()) {
                    if (epub.isTextSelected) {
                        epub.isTextSelected = false;

                        // The WebView for the current section is looked up afresh and may be
                        // absent from the map, hence the null check; currentWebView is updated as
                        // a side effect.
                        epub.currentWebView = epub.webViewsBySection.get(epub.currentSection);
                        if (epub.currentWebView != null)
                            epub.currentWebView.clearFocus();
                    } else
                        epub.finish();
                }
                return;
            }
            case 13: {
                ViewMobiActivity mobi = (ViewMobiActivity) activity;
                if (!mobi.binding.appbar.searchview.closeIfOpen()) {
                    if (mobi.isTextSelected) {
                        mobi.isTextSelected = false;

                        // Same lookup as the EPUB branch, keyed by the current page instead of the
                        // section.
                        mobi.currentWebView = mobi.webViewsByPage.get(mobi.currentPage);
                        if (mobi.currentWebView != null)
                            mobi.currentWebView.clearFocus();
                    } else
                        mobi.finish();
                }
                return;
            }
            case 7: {
                ViewHwpActivity hwp = (ViewHwpActivity) activity;
                if (!hwp.binding.appbar.searchview.closeIfOpen()) {
                    if (hwp.isTextSelected) {
                        hwp.isTextSelected = false;
                        hwp.binding.webView.clearFocus();
                    } else
                        hwp.finish();
                }
                return;
            }
            case 10: {
                ViewMarkDownActivity md = (ViewMarkDownActivity) activity;
                if (!md.binding.appbar.searchview.closeIfOpen()) {
                    if (md.isTextSelected) {
                        md.isTextSelected = false;
                        md.binding.webView.clearFocus();
                    } else
                        md.finish();
                }
                return;
            }
            case 2: {
                ViewCodeActivity code = (ViewCodeActivity) activity;
                if (!code.binding.appbar.searchview.closeIfOpen()) {
                    if (code.isTextSelected) {
                        code.isTextSelected = false;
                        code.binding.webView.clearFocus();
                    } else
                        code.finish();
                }
                return;
            }
            case 12: {
                ViewMhtmlActivity mhtml = (ViewMhtmlActivity) activity;
                // Like the email viewer, the MHTML viewer walks back through WebView history
                // before finishing.
                if (!mhtml.binding.appbar.searchview.closeIfOpen()) {
                    if (mhtml.isTextSelected) {
                        mhtml.isTextSelected = false;
                        mhtml.binding.webView.clearFocus();
                    } else if (mhtml.binding.webView.canGoBack())
                        mhtml.binding.webView.goBack();
                    else
                        mhtml.finish();
                }
                return;
            }
            case 5: {
                ViewFb2Activity fb2 = (ViewFb2Activity) activity;
                if (!fb2.binding.appbar.searchview.closeIfOpen()) {
                    if (fb2.isTextSelected) {
                        fb2.isTextSelected = false;
                        fb2.binding.webView.clearFocus();
                    } else
                        fb2.finish();
                }
                return;
            }
            case 0: {
                ViewCloudFilesActivity me = (ViewCloudFilesActivity) activity;
                if (!me.binding.appbar.searchview.closeIfOpen()) {
                    if (me.isTextSelected) {
                        me.isTextSelected = false;
                        me.binding.webView.clearFocus();
                    } else
                        me.finish();
                }
                return;
            }
            case 14: {
                ViewOdfActivity self = (ViewOdfActivity) activity;
                if (!self.binding.appbar.searchview.closeIfOpen()) {
                    if (self.isTextSelected) {
                        self.isTextSelected = false;
                        self.binding.webView.clearFocus();
                    } else {
                        // When this viewer is the only activity in its task, finishing would leave
                        // the app, so MainActivity is started first; CLEAR_TOP with SINGLE_TOP
                        // reuses an existing main screen instead of stacking a new one.
                        if (self.isTaskRoot()) {
                            Intent intent = new Intent(self, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            self.startActivity(intent);
                        }
                        self.finish();
                    }
                }
                return;
            }
            case 9: {
                ViewJtdActivity jtd = (ViewJtdActivity) activity;
                if (!jtd.binding.appbar.searchview.closeIfOpen()) {
                    if (jtd.isTextSelected) {
                        // The JTD viewer drops its selection by running script that removes all
                        // selection ranges instead of clearing focus.
                        jtd.evaluateScript("window.getSelection().removeAllRanges()");
                        jtd.isTextSelected = false;
                    } else
                        jtd.finish();
                }
                return;
            }
            // No kind from 0 to 17 reaches here, so the UDF viewer is reached with any value
            // outside that range.
            default: {
                ViewUdfActivity ud = (ViewUdfActivity) activity;
                if (!ud.binding.appbar.searchview.closeIfOpen()) {
                    if (ud.isTextSelected) {
                        // The selection is cleared in page script with no result callback, and the
                        // flag is reset right away without waiting for the script.
                        WebViewHelper.evaluateJavascript(ud.binding.webView,
                                "getSelection().removeAllRanges()", null);
                        ud.isTextSelected = false;
                    } else
                        ud.finish();
                }
            }
        }
    }
}
