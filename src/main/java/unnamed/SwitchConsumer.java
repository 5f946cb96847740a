/*
 * Consumer that packs eight unrelated callbacks into one class; kind picks how the three captured
 * objects are cast and what happens to the accepted value. Kinds 0 to 6 number pack200 members,
 * set a SOAP fault string, set a namespaced DOM attribute, build an HSSF shape tree, queue a crash
 * report, pad an HTML viewer's WebView and settle a Word thumbnail check. Any other kind resolves
 * a viewer Intent for a file path and hands it to a continuation. The branches share no state;
 * each reads only its constructor fields and the accepted value.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Locale;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import net.telrario.office.wp.control.WPControl;
import net.telrario.office.wp.control.Word;
import net.telrario.officereader.databinding.ActivityViewHtmlBinding;
import net.telrario.officereader.ui.activities.ViewHtmlActivity;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.utils.ViewerActivityUtils;

import org.apache.commons.compress.harmony.pack200.CPMethodOrField;
import org.apache.commons.compress.harmony.pack200.CpBands;
import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.hssf.record.EscherAggregate;
import org.apache.poi.hssf.usermodel.HSSFShapeFactory;
import org.apache.poi.hssf.usermodel.HSSFShapeGroup;
import org.apache.poi.poifs.filesystem.DirectoryNode;
import org.apache.xmlbeans.impl.soap.SOAPFault;
import org.apache.xmlbeans.impl.store.DomImpl;

public final class SwitchConsumer
        implements Consumer
{
    /**
     * Selects the branch in accept. The typed constructor fixes it at 0, while the general
     * constructor takes any byte, and unlisted values go to the default branch.
     */
    public final byte kind;

    public final Object first;

    public final Object second;

    public final Object third;

    /**
     * The BiFunction goes into third and the second map into second, matching how kind 0 reads
     * them back in accept.
     */
    public SwitchConsumer(HashMap firstMap, BiFunction intsummer, HashMap secondMap)
    {
        kind = 0;
        first = firstMap;
        third = intsummer;
        second = secondMap;
    }

    public SwitchConsumer(Object first, Object second, Object third, byte kind)
    {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void accept(Object value)
    {
        byte currentKind = kind;
        Object thirdArg = third;
        Object secondArg = second;
        Object firstArg = first;
        switch (currentKind)
        {
        default:
            Context ctx = (Context)firstArg;
            Activity host = (Activity)secondArg;
            Consumer continuation = (Consumer)thirdArg;
            String filePath = (String)value;
            // The intent is resolved before the host check, so it is built even when the finishing
            // check then discards it.
            Intent intent = ViewerActivityUtils.resolveViewerIntent(ctx, filePath);
            if (host != null) {
                // The host leaves activityProbes before the finishing check, so the entry is
                // dropped even when the intent is never delivered. A null host always delivers.
                ViewerActivityUtils.activityProbes.remove(host);
                if (host.isFinishing() || host.isDestroyed()) break;
            }
            continuation.accept(intent);
            break;
        case 0:
            HashMap firstMap = (HashMap)firstArg;
            BiFunction intsummer = (BiFunction)thirdArg;
            HashMap secondMap = (HashMap)secondArg;
            CPMethodOrField methodOrField = (CPMethodOrField)value;
            // Called once per member; the two maps persist across calls, so numbering continues
            // for as long as the same consumer is reused.
            assignIndices(firstMap, intsummer, secondMap, methodOrField);
            break;
        case 1:
            SOAPFault soapfault = (SOAPFault)firstArg;
            String faultText = (String)secondArg;
            Locale locale = (Locale)thirdArg;
            DomImpl.Dom node = (DomImpl.Dom)value;
            // Only the accepted node, the captured text and the locale reach DomImpl.
            DomImpl.soapFault_setFaultString(node, faultText, locale);
            break;
        case 2:
            String qnamespace = (String)firstArg;
            String qualifiedName = (String)secondArg;
            String attributeValue = (String)thirdArg;
            DomImpl.Dom element = (DomImpl.Dom)value;
            // The accepted element is the target; namespace, qualified name and value stay fixed
            // for every element this consumer visits.
            DomImpl.element_setAttributeNS(element, qnamespace, qualifiedName, attributeValue);
            break;
        case 3:
            EscherAggregate escheraggregate = (EscherAggregate)firstArg;
            HSSFShapeGroup hssfshapegroup = (HSSFShapeGroup)secondArg;
            DirectoryNode directorynode = (DirectoryNode)thirdArg;
            EscherContainerRecord escherrecord = (EscherContainerRecord)value;
            // The accepted record is the root of the tree, while the aggregate, parent group and
            // directory are fixed per consumer.
            HSSFShapeFactory.createShapeTree(escherrecord, escheraggregate, hssfshapegroup, directorynode);
            break;
        case 4:
            CrashReportController controller = (CrashReportController)firstArg;
            String sessionId = (String)secondArg;
            UploadRequest uploadRequest = (UploadRequest)thirdArg;
            String reportName = (String)value;
            Log.i("FirebaseCrashlytics", StringConcat.concat("Queueing ", reportName, " for upload for session: ", sessionId), null);
            MainProcessStore store = (MainProcessStore)controller.stateStore;
            // Only the type byte of the request is passed on to the queued task.
            byte requestType = uploadRequest.type;
            // The existing comment applies only inside this SDK check; below it the report is
            // queued without the process check, and the log line above is still written.
            boolean mainProcess = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Context context = (Context)store.context;
                // Application.getProcessName exists from API 28, which is why this check is gated
                // on P.
                String processName = Application.getProcessName();
                String configuredProcessName = context.getApplicationInfo().processName;
                // Only queue the report from the main process.
                mainProcess = configuredProcessName != null ? processName.equals(configuredProcessName)
                        : processName.equals(context.getPackageName());
            }
            if (mainProcess) {
                store.call(new QueueReportTask(store, reportName, sessionId, requestType));
            }
            break;
        case 5:
            ViewHtmlActivity activity = (ViewHtmlActivity)firstArg;
            WebView originalChild = (WebView)secondArg;
            net.telrario.officereader.ui.activities.ReaderDispatchTask dispatchTask = (net.telrario.officereader.ui.activities.ReaderDispatchTask)thirdArg;
            ReadingPageRequest request = (ReadingPageRequest)value;

            // A finishing or destroyed activity drops the request without touching the WebView.
            if (activity.isFinishing() || activity.isDestroyed()) {
                break;
            }

            ActivityViewHtmlBinding activityViewHtmlBinding = activity.binding;
            // The request applies only if the captured WebView is still the binding's webView and
            // still belongs to request.viewerId; requests from a replaced viewer are dropped.
            if (activityViewHtmlBinding == null || originalChild != activityViewHtmlBinding.webView || !WebViewHelper.isCurrentViewer(originalChild, request.viewerId)) {
                break;
            }

            // This branch only ever sets scriptPending and never clears it.
            if (request.pendingScript) {
                activity.scriptPending = true;
            }

            if (!WebViewHelper.isCurrentViewer(originalChild, request.viewerId)) {
                break;
            }

            WebView webView = originalChild;

            // With scriptPending, the bars are kept out as WebView margins and the page padding
            // below is 0. Without it, the margins are left unchanged and the bar heights become
            // page padding. setLayoutParams runs only when a margin actually changes, which avoids
            // a needless layout pass.
            if (activity.scriptPending) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();

                int actionBarHeight = activity.getActionBarHeight();
                int bottomBarHeight = activity.getBottomBarHeight();

                if (marginLayoutParams.topMargin != actionBarHeight || marginLayoutParams.bottomMargin != bottomBarHeight) {
                    marginLayoutParams.topMargin = actionBarHeight;
                    marginLayoutParams.bottomMargin = bottomBarHeight;
                    webView.setLayoutParams(marginLayoutParams);
                }
            }

            boolean scriptPending = activity.scriptPending;
            // Example: with bars of 56 and 48 px and no scriptPending, the insets are 56 and 48;
            // with scriptPending both are 0.
            int insetTop = scriptPending ? 0 : activity.getActionBarHeight();
            int insetBottom = activity.scriptPending ? 0 : activity.getBottomBarHeight();

            // The anchor and insets are stored on the activity in either case, but the scroll
            // handle is updated at once only when this WebView is the current one.
            activity.scrollAnchorView = webView;
            activity.trackInsetStart = insetTop;
            activity.trackInsetEnd = insetBottom;

            if (activity.currentWebView == webView && activity.scrollHandle != null) {
                activity.scrollHandle.setTrackInsets(insetTop, insetBottom);
            }

            // The script divides the visual viewport width by this px width. A 1080 px view
            // showing a 360 CSS px viewport gives a ratio of 1/3, so a 56 px inset becomes
            // round(56/3) = 19 CSS px. If either width is 0, the ratio is 0 and the toCssPixels
            // values are used instead.
            int pageWidth = webView.getWidth();
            int edgeTopDp = activity.toCssPixels(insetTop);
            int edgeBottomDp = activity.toCssPixels(insetBottom);

            StringBuilder script = MiscUtils.newBuilder("(function(){var body=document.body,doc=document.documentElement;if(!body||!doc){return false;}var viewport=window.visualViewport;var viewportWidth=viewport&&viewport.width>0?viewport.width:window.innerWidth;var ratio=viewportWidth>0&&", pageWidth, ">0?viewportWidth/", pageWidth, ":0;var top=ratio>0?Math.round(");
            MiscUtils.appendMixedInPlace(script, insetTop, "*ratio):", edgeTopDp, ";var bottom=ratio>0?Math.round(");

            // The script saves the body's original padding once in data attributes, so repeated
            // runs add the inset to that original instead of stacking. When the page was scrolled
            // past the old top spacing, it shifts scrollTop by the change to keep content in
            // place. The outcome goes to a ScriptCallback of kind 3.
            WebViewHelper.evaluateJavascript(webView, request.wrapScript(MiscUtils.appendMixedAndBuild(script, insetBottom, "*ratio):", edgeBottomDp, ";if(!body.hasAttribute('data-office-reader-padding')){var style=window.getComputedStyle(body);body.setAttribute('data-office-reader-padding','1');body.setAttribute('data-office-reader-padding-top',style.paddingTop||'0px');body.setAttribute('data-office-reader-padding-bottom',style.paddingBottom||'0px');}var oldTop=window.__officeReaderHtmlTopSpacing||0;var scrolling=document.scrollingElement||doc;var oldScroll=scrolling.scrollTop||0;var originalTop=body.getAttribute('data-office-reader-padding-top')||'0px';var originalBottom=body.getAttribute('data-office-reader-padding-bottom')||'0px';body.style.setProperty('padding-top','calc('+originalTop+' + '+top+'px)','important');body.style.setProperty('padding-bottom','calc('+originalBottom+' + '+bottom+'px)','important');window.__officeReaderHtmlTopSpacing=top;window.__officeReaderHtmlBottomSpacing=bottom;if(oldScroll>oldTop+1&&oldTop!==top){scrolling.scrollTop=oldScroll+(top-oldTop);}return true;})();")), new ScriptCallback(activity, dispatchTask, webView, (byte) 3));
            break;
        case 6:
            ViewOfficeActivity viewofficeactivity = (ViewOfficeActivity)firstArg;
            WPControl wpcontrol = (WPControl)secondArg;
            Word word = (Word)thirdArg;
            Boolean result = (Boolean)value;
            // The pending check is cleared first, whatever the result; a null Boolean would throw
            // on unboxing in the test below.
            viewofficeactivity.wordThumbnailCheck = null;
            // A false result calls scheduleWordThumbnail(0L) only if the same WPControl and Word
            // are still shown. A true result, or a changed document, releases the thumbnail
            // instead.
            if(!result && viewofficeactivity.wpControl == wpcontrol && viewofficeactivity.thumbnailWord == word)
                viewofficeactivity.scheduleWordThumbnail(0L);
            else
                viewofficeactivity.releaseWordThumbnail();
            break;
        }
    }

    // Numbers each method within its class, and each constructor among its class's constructors, in visiting order.
    static void assignIndices(HashMap indices, BiFunction summer, HashMap constructorIndices, CPMethodOrField member) {
        Object cls = member.getClassName();
        // A class seen for the first time gets index 0. merge then stores 1, or combines the old
        // count with 1 through summer, so with an adding summer three methods of class A get 0, 1
        // and 2.
        Integer index = (Integer) indices.get(cls);
        member.setIndexInClass(index == null ? 0 : index);
        indices.merge(cls, 1, summer);
        // Constructors also get a separate counter. With an adding summer, members m, <init>, n,
        // <init> give the constructors class indices 1 and 3 and constructor indices 0 and 1.
        if (member.getDesc().getName().equals("<init>")) {
            Integer ctorIndex = (Integer) constructorIndices.get(cls);
            member.setIndexInClassForConstructor(ctorIndex == null ? 0 : ctorIndex);
            constructorIndices.merge(cls, 1, summer);
        }
    }
}
