package unnamed;

import android.app.Dialog;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.github.barteksc.pdfviewer.PDFView;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.function.Consumer;
import net.telrario.officereader.R;
import net.telrario.officereader.global.CloudRewardedAd;
import net.telrario.officereader.global.ContentPathFinder;
import net.telrario.officereader.ui.activities.HomeCreateFileDialog;
import net.telrario.officereader.ui.activities.PdfLoadListener;
import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.ui.activities.edit.EditHtmlActivity;
import net.telrario.officereader.ui.activities.edit.EditOfficeActivity;
import net.telrario.officereader.ui.edit.EditorDocumentAppearance;
import net.telrario.officereader.ui.edit.HtmlEditorPreview;
import net.telrario.officereader.ui.edit.HtmlRichEditorShell;
import org.apache.commons.compress.archivers.dump.DumpArchiveEntry;
import org.apache.commons.compress.archivers.dump.DumpArchiveInputStream;
import org.apache.commons.compress.harmony.pack200.CPSignature;
import org.apache.commons.compress.harmony.pack200.CpBands;
import org.apache.commons.compress.harmony.unpack200.bytecode.ExceptionTableEntry;
import org.apache.logging.log4j.Logger;
import org.apache.poi.hemf.draw.HemfGraphics;
import org.apache.poi.hemf.record.emfplus.HemfPlusRecord;
import org.apache.poi.hemf.record.emfplus.HemfPlusRegion;
import org.apache.poi.hslf.model.textproperties.TextProp;
import org.apache.poi.hslf.usermodel.HSLFTextParagraph;
import org.apache.poi.util.GenericRecordJsonWriter;
import org.apache.poi.xslf.model.CharacterPropertyFetcher;
import org.apache.xmlbeans.impl.soap.SOAPElement;
import org.apache.xmlbeans.impl.soap.SOAPPart;
import org.apache.xmlbeans.impl.store.DomImpl;
import org.apache.xmlbeans.impl.values.XmlObjectBase;
import org.apache.xmlbeans.impl.xb.xmlconfig.impl.ExtensionconfigImpl;
import org.apache.xmlbeans.impl.xb.xsdownload.impl.DownloadedSchemaEntryImpl;
import org.apache.xmlbeans.impl.xb.xsdownload.impl.DownloadedSchemasDocumentImpl;
import org.json.JSONException;
import org.json.JSONObject;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTTableImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTTableStyleListImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTTextBodyImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTTextParagraphImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTTableColumnsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTTableStyleImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.impl.CTTblImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.impl.CTTcImpl;

// SwitchingConsumer's kinds that name POI/xmlbeans/Firebase internals (accept bodies, one method per kind); no constructor reaches them, kept out of the build
final class SwitchingConsumerDeadKinds
{
    Object target;

    final void kind7(Object obj) {
                ((CTTextParagraphImpl) this.target).E2(((Integer) obj).intValue());
                return;
    }

    final void kind8(Object obj) {
                ((CharacterPropertyFetcher) this.target).b(obj);
                return;
    }

    final void kind9(Object obj) {
                {
                CloudRewardedAd.Request request = (CloudRewardedAd.Request) this.target;
                Boolean bool = (Boolean) obj;
                // The result is not handled on the calling thread; it is wrapped and passed to
                // _access$onMain.
                CloudRewardedAd._access$onMain(CloudRewardedAd.INSTANCE, new RequestResultRunnable(request, bool, (byte) 7));
                return;
            }
    }

    final void kind11(Object obj) {
                {
                CPSignature cPSignature = (CPSignature) obj;
                CpBands.e((CpBands) this.target, cPSignature);
                return;
            }
    }

    final void kind12(Object obj) {
                {
                // Nothing happens for this request unless the current upload is cancelled or done;
                // otherwise it is dropped without any listener call. activeUpload must never be
                // null.
                HeapDumpUploadCoordinator coordinator = (HeapDumpUploadCoordinator) this.target;
                HeapDumpRequest request = (HeapDumpRequest) obj;
                String appId = (String) coordinator.settings.value;
                String dumpName = request.name;
                String fileKey = request.fileKey;
                // Level 3 is Log.DEBUG, so this line logs only when debug logging is enabled for
                // the tag.
                if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                    Log.d("FirebaseCrashlytics", "About to trigger an upload!", null);
                }
                // The local copy and request.resumeHandle read the same field, so exactly one of
                // the two branches below runs.
                String resumeHandle = request.resumeHandle;
                // Resume an interrupted upload
                if (resumeHandle != null) {
                    HeapDumpUploader uploader = coordinator.uploader;
                    HeapDumpUploadListener listener = new HeapDumpUploadListener(coordinator, fileKey, (byte) 0);
                    if (uploader.activeUpload.isCancelled() || uploader.activeUpload.isDone()) {
                        File file = uploader.heapDumpFile(fileKey);
                        if (file.exists()) {
                            try {
                                ClientProvider clientProvider = uploader.clientProvider;
                                // The body is stored on the listener before the upload starts.
                                FileRequestBody body = listener.body = new FileRequestBody(file);
                                UploadClient client = (UploadClient) clientProvider.client;
                                ResumableUpload upload = new ResumableUpload(resumeHandle, "PUT", null, body, null, client, true);
                                upload.listen(listener, 1048576, 500);
                                Log.i("FirebaseCrashlytics",
                                        "Resuming a heap dump upload with handle: " + resumeHandle, null);
                                uploader.activeUpload = upload.start();
                            } catch (Exception e) {
                                // A failed start reports both onFailed and onFinished; a missing
                                // file below reports only onFinished.
                                Log.e("FirebaseCrashlytics", "Couldn't upload", e);
                                listener.onFailed();
                                listener.onFinished();
                            }
                        } else {
                            Log.w("FirebaseCrashlytics",
                                    "Heapdump no longer exists, skipping resuming upload; " + fileKey, null);
                            listener.onFinished();
                        }
                    }
                }
                // Start a new upload
                if (request.resumeHandle == null) {
                    HeapDumpUploader uploader = coordinator.uploader;
                    int dumpType = request.dumpType;
                    HeapDumpUploadListener listener = new HeapDumpUploadListener(coordinator, fileKey, (byte) 1);
                    if (uploader.activeUpload.isCancelled() || uploader.activeUpload.isDone()) {
                        File file = uploader.heapDumpFile(fileKey);
                        if (file.exists()) {
                            try {
                                String uploadUrl = HeapDumpUploader.uploadUrl(dumpType, uploader.endpoint, appId, dumpName);
                                // Example: dumpName "d1" with a file ending ".zip" uploads as
                                // "d1.perfetto.zip"; any other file name gives "d1.perfetto".
                                String uploadName = dumpName + "."
                                        + (file.getName().endsWith(".zip") ? "perfetto.zip" : "perfetto");
                                HeaderList headers = new HeaderList((byte) 2);
                                headers.add("Content-Type", "application/octet-stream");
                                headers.add("X-Goog-Upload-File-Name", uploadName);
                                ClientProvider clientProvider = uploader.clientProvider;
                                FileRequestBody body = new FileRequestBody(file);
                                listener.body = body;
                                UploadClient client = (UploadClient) clientProvider.client;
                                if (!"POST".equalsIgnoreCase("put") && !"POST".equalsIgnoreCase("post")) {
                                    throw new IllegalArgumentException();
                                }
                                UploadTask task;
                                if (body.getSize() != -1L && body.getSize() < 0L) {
                                    task = new DirectUpload(uploadUrl, headers, body, client);
                                } else {
                                    task = new ResumableUpload(uploadUrl, "POST", headers, body, "", client, false);
                                }
                                task.listen(listener, 1048576, 1000);
                                Log.i("FirebaseCrashlytics",
                                        "Triggering a heap dump upload for: " + file.getName() + ", uploaded as: "
                                        + uploadName + " to " + uploadUrl, null);
                                uploader.activeUpload = task.start();
                            } catch (Exception e) {
                                Log.e("FirebaseCrashlytics", "Couldn't upload", e);
                                listener.onFailed();
                                listener.onFinished();
                            }
                        } else {
                            Log.w("FirebaseCrashlytics", "Heapdump does not exist, skipping upload; " + fileKey, null);
                            listener.onFinished();
                        }
                    }
                }
                return;
            }
    }

    final void kind13(Object obj) {
                {
                DialogCallbackHolder holder = (DialogCallbackHolder) this.target;
                NullPointerException exception = (NullPointerException) obj;
                Dialog dialog = (Dialog) holder.dialogRef.get();
                ErrorLogger.log(exception);
                // Posted to the main looper so it runs on the UI thread whatever thread called
                // accept.
                new Handler(Looper.getMainLooper()).post(new DispatchRunnable((byte) 27, holder));
                return;
            }
    }

    final void kind14(Object obj) {
                DomImpl.T((SOAPPart) this.target, (DomImpl.Dom) obj);
                return;
    }

    final void kind16(Object obj) {
                DomImpl.l0((SOAPElement) this.target, (DomImpl.Dom) obj);
                return;
    }

    final void kind19(Object obj) {
                {
                PdfLoadHandler handler = (PdfLoadHandler) this.target;
                PdfLayoutState state = (PdfLayoutState) obj;
                // The view's previous S is saved into the handler before the new layout is
                // applied.
                handler.savedState = handler.pdfView.S;
                handler.layoutState = state;
                handler.pageSizes = state.pageSizes;
                handler.pageOffsets = state.pageOffsets;
                handler.pageSpacing = state.pageSpacing;
                PDFView pdfView = handler.pdfView;
                // Both y and z take the same scale.
                pdfView.y = pdfView.z = state.scale;
                pdfView.A = state.offsetX;
                pdfView.B = state.offsetY;
                pdfView.v = true;
                PdfPagesView pagesView = pdfView.O;
                // With no pages view the layout is still stored, and the load listener and
                // viewport end are still updated.
                if (pagesView != null) {
                    pagesView.renderedParts.clear();
                    pagesView.visibleParts.clear();
                    pagesView.visibleParts.add(state.firstPart);
                    pagesView.pdfView.t.set(state.bounds);
                    pagesView.pdfView.u.set(state.viewport);
                    PDFView pagesPdfView = pagesView.pdfView;
                    pagesPdfView.r = state.scrollX;
                    pagesPdfView.s = state.scrollY;
                    RenderListener renderListener = pagesPdfView.K;
                    if (renderListener != null) {
                        ((ViewPdfActivity) ((ActivityRenderListener) renderListener).activity).loadingAnimation.stop();
                    }
                    // A paused pages view is updated but not redrawn.
                    if (!pagesView.paused) {
                        pagesView.invalidate();
                    }
                }
                LoadCompleteListener loadListener = handler.pdfView.J;
                if (loadListener != null) {
                    ((PdfLoadListener) loadListener).onLoadComplete(true);
                }
                if (handler.keepZoom) {
                    handler.zoom = handler.pdfView.D;
                }
                PointF viewportEnd = handler.viewportEnd;
                // Read after u may have been set to state.viewport above, so viewportEnd reflects
                // the restored viewport.
                RectF viewport = handler.pdfView.u;
                viewportEnd.set(viewport.right, viewport.bottom);
                return;
            }
    }

    final void kind20(Object obj) {
                DumpArchiveInputStream.a((DumpArchiveInputStream) this.target, (DumpArchiveEntry) obj);
                return;
    }

    final void kind21(Object obj) {
                {
                EditHtmlActivity editHtmlActivity = (EditHtmlActivity) this.target;
                LoadedHtml loadedHtml = (LoadedHtml) obj;
                String originalSavedExtra = EditHtmlActivity.EXTRA_ORIGINAL_SAVED;
                HtmlEditorPreview preview = editHtmlActivity.editorPreview;
                // Skips all work once the activity is closing or destroyed, so a late result does
                // not touch its views.
                if (!editHtmlActivity.closing && !editHtmlActivity.destroyed) {
                    try {
                        editHtmlActivity.documentHtml = preview.baseUrl(new File(editHtmlActivity.filePath), loadedHtml.html,
                                !ContentPathFinder.isCachedFile(editHtmlActivity, editHtmlActivity.filePath));
                        // The editor bridge is created once and reused on later loads.
                        if (editHtmlActivity.editorBridge == null) {
                            editHtmlActivity.setupEditorBridge();
                        }
                        JSONObject theme = EditorDocumentAppearance.theme(editHtmlActivity, false);
                        // Relative references in the editor page resolve against the preview
                        // origin given as base URL.
                        editHtmlActivity.binding.htmlEditorPreview.loadDataWithBaseURL(preview.origin() + "/editor.html",
                                HtmlRichEditorShell.create(editHtmlActivity.documentHtml, false,
                                editHtmlActivity.getString(R.string.html_edit_document_description),
                                theme.getString("background"), theme.getString("text"),
                                theme.getString("accent")), "text/html", "UTF-8", null);
                    } catch (IOException | IllegalArgumentException | JSONException e) {
                        // A file, argument or theme error shows the load error instead of a
                        // partial page.
                        editHtmlActivity.showLoadError(R.string.html_edit_load_error, new ActivityAction(editHtmlActivity, (byte) 1));
                    }
                }
                return;
            }
    }

    final void kind22(Object obj) {
                {
                EditOfficeActivity editOfficeActivity = (EditOfficeActivity) this.target;
                String script = (String) obj;
                String originalSavedExtra = EditOfficeActivity.EXTRA_ORIGINAL_SAVED;
                try {
                    // The script is dropped, not queued, while the editor is not ready.
                    if (editOfficeActivity.isEditorReady()) {
                        editOfficeActivity.binding.codeEditorWeb.evaluateJavascript(script, null);
                    }
                } catch (OutOfMemoryError e) {
                    // Out-of-memory while evaluating goes to handleOutOfMemory instead of ending
                    // accept with an error.
                    editOfficeActivity.handleOutOfMemory(e);
                }
                return;
            }
    }

    final void kind24(Object obj) {
                {
                GenericRecordJsonWriter genericRecordJsonWriter = (GenericRecordJsonWriter) this.target;
                String writerConstant = GenericRecordJsonWriter.e;
                genericRecordJsonWriter.m(obj, null);
                // d is incremented after each write, so it counts the objects written through this
                // consumer.
                genericRecordJsonWriter.d++;
                return;
            }
    }

    final void kind25(Object obj) {
                {
                // Here target is the value and obj the property: the same Integer is applied to
                // each TextProp passed in.
                Integer num = (Integer) this.target;
                TextProp textProp = (TextProp) obj;
                Logger logger = HSLFTextParagraph.f;
                textProp.l(num);
                return;
            }
    }

    final void kind27(Object obj) {
                ((HemfPlusRegion.EmfPlusRegion) this.target).b = (HemfPlusRegion.EmfPlusRegionNodeData) obj;
                return;
    }
}
