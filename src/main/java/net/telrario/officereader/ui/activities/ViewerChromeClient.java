/*
 * Reacts to page-load progress for several web-based viewers, choosing the host class from a
 * numeric kind. Once progress reaches 95 and the host is still alive, each branch does its part of
 * the finishing work: hiding the loading view, reapplying the file's stored night mode, or telling
 * the thumbnail scheduler the content is ready. For one kind it also consumes console messages.
 */
package net.telrario.officereader.ui.activities;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import unnamed.StringUtils2;
import unnamed.WebViewHelper;

public final class ViewerChromeClient extends WebChromeClient {
    public final byte type;
    public final BaseViewerActivity activity;

    public ViewerChromeClient(BaseViewerActivity host, byte kind) {
        type = kind;
        activity = host;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        switch (type) {
            case 1: {
                ViewEmailMsgActivity msg = (ViewEmailMsgActivity) activity;
                if (!WebViewHelper.isAlive(view) || msg.isFinishing() || msg.isDestroyed())
                    return;
                // A load at 95 or more counts as done; the thumbnail waits for displayOptionsReady
                // and is skipped while attachments exist or a load task is pending.
                if (progress >= 95 && msg.displayOptionsReady) {
                    msg.showLoadingView(false);
                    if (msg.attachmentPath.length != 0 || msg.pendingLoadTask != null)
                        return;
                    msg.thumbnailScheduler.onContentReady(msg.filePath, msg.binding.webView);
                }
                return;
            }
            case 4: {
                ViewMathmlActivity math = (ViewMathmlActivity) activity;
                if (!WebViewHelper.isAlive(view) || math.isFinishing() || math.isDestroyed())
                    return;
                if (progress >= 95 && math.readingOptionsReady && StringUtils2.isNotEmpty(math.filePath))
                    math.applyNightMode(math.rememberService.isDarkMode(math.filePath));
                return;
            }
            case 3: {
                ViewMarkDownActivity md = (ViewMarkDownActivity) activity;
                // The Markdown and HTML branches reapply night mode on each progress report of 95
                // or more while a file path is set.
                if (WebViewHelper.isAlive(view) && !md.isFinishing() && progress >= 95 && StringUtils2.isNotEmpty(md.filePath)) {
                    boolean darkMode = md.rememberService.isDarkMode(md.filePath);
                    md.applyNightMode(darkMode);
                }
                return;
            }
            case 0: {
                ViewEmailEmlActivity eml = (ViewEmailEmlActivity) activity;
                if (!WebViewHelper.isAlive(view) || eml.isFinishing() || eml.isDestroyed())
                    return;
                // For email files, progress is ignored until parsingModel is set.
                if (eml.parsingModel != null) {
                    if (progress < 95 || !eml.readingOptionsReady)
                        return;
                    eml.showLoadingView(false);
                    eml.thumbnailScheduler.onContentReady(eml.filePath, eml.binding.webView);
                }
                return;
            }
            case 2: {
                ViewHtmlActivity html = (ViewHtmlActivity) activity;
                if (WebViewHelper.isAlive(view) && !html.isFinishing() && progress >= 95 && StringUtils2.isNotEmpty(html.filePath)) {
                    boolean darkMode = html.rememberService.isDarkMode(html.filePath);
                    html.applyNightMode(darkMode);
                }
                return;
            }
            // Kinds other than 0 to 4 are handled as the MHTML viewer, which hides loading and
            // reapplies night mode once reading options are ready.
            default: {
                ViewMhtmlActivity mhtml = (ViewMhtmlActivity) activity;
                if (WebViewHelper.isAlive(view) && !mhtml.isFinishing() && !mhtml.isDestroyed()) {
                    if (!mhtml.readingOptionsReady || progress < 95)
                        return;
                    mhtml.showLoadingView(false);
                    if (StringUtils2.isNotEmpty(mhtml.filePath))
                        mhtml.applyNightMode(mhtml.rememberService.isDarkMode(mhtml.filePath));
                }
            }
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // For kind 3, returning true marks the message as handled, so WebView's default console
        // logging is skipped; other kinds keep the default behaviour.
        switch (type) {
            case 3: {
                if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR ||
                    consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.WARNING) {
                    consoleMessage.messageLevel().name();
                    consoleMessage.lineNumber();
                }
                break;
            }
            default:
                return super.onConsoleMessage(consoleMessage);
        }
        return true;
    }

}
