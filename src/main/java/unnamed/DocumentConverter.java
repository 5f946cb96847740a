/*
 * Gathers many unrelated roles in one class: the byte `type` and the object held in `delegate`
 * decide which role an instance plays, and each method casts `delegate` to the class it expects.
 * Most methods upload one file as multipart form data to a document conversion endpoint through
 * the shared ApiClient. They return either the converted bytes or a parsed Item. Other methods
 * forward menu and window-inset callbacks, rewind or release a marked stream, query image
 * thumbnails, build asset loaders and write prefix-limited integers. getHandler creates, under a
 * static lock, one shared instance whose handler runs on its own looper thread. An instance must
 * be built with the delegate a method needs before that method is called.
 */
package unnamed;

import com.cloudmersive.client.invoker.ApiClient;
import com.cloudmersive.client.invoker.Configuration;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import net.telrario.officereader.files.FolderFragment;

public final class DocumentConverter implements Finishable, MenuCallback, Adapter, AnalyticsLogger, ObjectCreator, WindowInsetsListener, FactoryProvider, StreamSource, RefreshCallback, AssetOpener, Provider2 {
    public static volatile DocumentConverter instance = null;
    public static DocumentConverter handlerInstance = null;
    public static final Object lock = new Object();
    /**
     * Single-column projection used by queryThumbnail, so each returned row carries only the
     * "_data" column.
     */
    public static final String[] dataProjection = {"_data"};
    /**
     * Chooses the constructor branch and, in onOpenMenu and onMenuClosed, whether `delegate` is
     * read as a DecorDelegate (type 5) or a ToolbarDelegate (any other value).
     */
    public final byte type;
    /**
     * Holds a different class per role. Every method casts it without checking, so calling a
     * method on an instance built for another role throws ClassCastException, and a null delegate
     * fails on the first dereference.
     */
    public Object delegate;

    /**
     * Picks a default delegate from the type code: the default API client for 1, an empty
     * AtomicReference for 9, a TaggedHolder for 11, and an empty HashSet for every other code.
     */
    public DocumentConverter(byte type) {
        this.type = type;
        switch (type) {
            case 1:
                // The default client is read once, so a client made default later is not picked up
                // by this instance.
                ApiClient workbook = Configuration.getDefaultApiClient();
                this.delegate = workbook;
                return;
            case 9:
                delegate = new AtomicReference(null);
                return;
            case 11:
                delegate = new TaggedHolder((byte) 29);
                return;
            default:
                this.delegate = new HashSet();
                return;
        }
    }

    /**
     * Stores the caller's delegate as is. The caller must pass the class the intended methods will
     * cast to.
     */
    public DocumentConverter(byte type, Object delegate) {
        this.type = type;
        this.delegate = delegate;
    }

    /**
     * Leaves `delegate` null. Any method that dereferences it throws NullPointerException until
     * the public field is assigned.
     */
    public DocumentConverter(byte type, boolean unused) {
        this.type = type;
    }

    /**
     * Builds the looper-backed role with type 2, wrapping the given looper in a LooperHandler.
     * getHandler uses this constructor to wrap its background looper.
     */
    public DocumentConverter(Looper looper) {
        this.type = 2;
        LooperHandler handler = new LooperHandler(looper, (byte) 3, false);
        Looper.getMainLooper();
        this.delegate = handler;
    }

    /**
     * Wraps the stream so it can be rewound. Marking right after construction makes the mark sit
     * at the start of the data, which resetStream and finish rely on.
     */
    public DocumentConverter(InputStream stream, ReaderOptions options) {
        super();

        this.type = 25;
        MarkableStream reader = new MarkableStream(stream, options);
        this.delegate = reader;
        // The mark is taken with a read limit of 5242880. Rewinding after reading beyond that
        // limit depends on how MarkableStream honours it.
        reader.mark(5242880);
    }
    /**
     * Returns the single shared handler instance and creates it on first use. The static lock
     * makes concurrent first calls agree on one instance, so only one background thread is
     * started.
     */
    public static DocumentConverter getHandler() {
        Object obj = lock;
        synchronized (obj) {
            // Checked inside the lock, so a second caller sees the instance stored by the first
            // caller and never starts another thread.
            DocumentConverter handler = handlerInstance;
            if (handler != null) {
                return handler;
            }
            HandlerThread thread = new HandlerThread("MLHandler", 9);
            // The thread must be started first: HandlerThread.getLooper returns null for a thread
            // that is not alive, and otherwise blocks until the thread has prepared its looper.
            thread.start();
            Looper looper = thread.getLooper();
            DocumentConverter created = new DocumentConverter(looper);
            handlerInstance = created;
            return created;
        }
    }

    /**
     * Wraps an accessibility collection item built from the given row and column position and
     * spans. The heading flag is always false, so only `selected` is taken from the caller.
     */
    public static DocumentConverter createCollectionItemInfo(int rowIndex, int rowSpan, int columnIndex, int columnSpan, boolean selected) {
        return new DocumentConverter((byte) 4, AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, columnIndex, columnSpan, false, selected));
    }

    // Throws for the first element if the list is not empty.
    public static void checkEmpty(List list) {
        Iterator it = list.iterator();
        if (it.hasNext()) {
            throw ErrorHelper.unexpectedElement(it);
        }
    }

    /**
     * Wraps the callable in a runner tied to a fresh TaskSource and hands the runner to
     * TaskExecutor.INSTANCE. The source's task is returned at once, so the caller may receive a
     * task that has not completed yet.
     */
    public static PendingTask submit(Callable callable) {
        TaskSource source = new TaskSource();
        CallableRunner runner = new CallableRunner(callable, source, (byte) 11);
        TaskExecutor.INSTANCE.execute(runner);
        return source.task;
    }

    /**
     * Uploads the file to the PPTX-to-PDF endpoint and returns the raw response bytes. The request
     * takes the same path as every converter here: empty path and query parameters, a form map
     * with one "inputFile" entry, Accept and Content-Type headers, API-key auth, then buildCall
     * and execute on the same client.
     */
    public final byte[] convertPptxToPdf(File inputFile)  {
        ApiClient localVarApiClient = (ApiClient) delegate;
        // create path and map variables
        String localVarPath = "/convert/pptx/to/pdf";

        // The endpoint path has no placeholders, so the path and query parameter lists stay empty.
        ArrayList localVarPathParams = new ArrayList();

        ArrayList<Object> localVarQueryParams = new ArrayList();

        HashMap localVarHeaderParams = new HashMap();

        // The server reads the upload from the form field named "inputFile". Renaming the key
        // would send the file under a field the endpoint does not read.
        HashMap localVarFormParams = MapHelper.singleEntry(inputFile, "inputFile");

        String[] localVarAccepts = {
                "application/octet-stream"
        };
        // Dereferences the client, so an instance whose delegate is null fails here with
        // NullPointerException before any request is built.
        localVarApiClient.getClass();
        // selectAccept chooses from the listed media types. A null result leaves the Accept header
        // out instead of storing a null value.
        String localVarAccept = ApiClient.selectAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String[] localVarContentTypes = {
                "multipart/form-data"
        };
        // Unlike Accept, Content-Type is put into the headers whatever selectContentType returns.
        String localVarContentType = ApiClient.selectContentType(localVarContentTypes);
        localVarHeaderParams.put("Content-Type", localVarContentType);

        // Names the authentication scheme that buildCall applies to the request, here the API key
        // configured on the client.
        String[] localVarAuthNames = new String[]{ "Apikey" };
        // execute deserializes the body using the type carried by the response object. The `value`
        // it returns is cast to byte[], so a response type whose value is not a byte array would
        // throw ClassCastException here.
        byte[] localVarReturnType = (byte[]) localVarApiClient.execute(((ApiClient) this.delegate).buildCall(localVarPath, localVarPathParams, localVarQueryParams, localVarHeaderParams, localVarFormParams, localVarAuthNames), new PptxToPdfResponse().type).value;
        return localVarReturnType;
    }

    /**
     * Same upload as the PDF converters, but the endpoint returns text. The result is deserialized
     * into an Item instead of raw bytes.
     */
    public final Item convertPptxToTxt(File inputFile)  {
        ApiClient localVarApiClient = (ApiClient) delegate;
        // create path and map variables
        String localVarPath = "/convert/pptx/to/txt";

        ArrayList localVarPathParams = new ArrayList();

        ArrayList<Object> localVarQueryParams = new ArrayList();

        HashMap localVarHeaderParams = new HashMap();

        HashMap localVarFormParams = MapHelper.singleEntry(inputFile, "inputFile");

        // Lists JSON and XML media types instead of octet-stream, because the text result comes
        // back as a structured document.
        String[] localVarAccepts = {
                "application/json",
                "text/json",
                "application/xml",
                "text/xml"
        };
        localVarApiClient.getClass();
        String localVarAccept = ApiClient.selectAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String[] localVarContentTypes = {
                "multipart/form-data"
        };
        String localVarContentType = ApiClient.selectContentType(localVarContentTypes);
        localVarHeaderParams.put("Content-Type", localVarContentType);

        String[] localVarAuthNames = new String[]{ "Apikey" };
        // The response type object decides how the body is parsed. Its value must be an Item, or
        // this cast throws.
        Item localVarReturnType = (Item) localVarApiClient.execute(((ApiClient) this.delegate).buildCall(localVarPath, localVarPathParams, localVarQueryParams, localVarHeaderParams, localVarFormParams, localVarAuthNames), new PptxToTxtResponse().type).value;
        return localVarReturnType;
    }

    /**
     * Uploads an RTF file and returns the DOCX bytes. Apart from the endpoint path and the
     * response type, this follows convertPptxToPdf step for step.
     */
    public final byte[] convertRtfToDocx(File inputFile)  {
        ApiClient localVarApiClient = (ApiClient) delegate;
        // create path and map variables
        String localVarPath = "/convert/rtf/to/docx";

        ArrayList localVarPathParams = new ArrayList();

        ArrayList<Object> localVarQueryParams = new ArrayList();

        HashMap localVarHeaderParams = new HashMap();

        HashMap localVarFormParams = MapHelper.singleEntry(inputFile, "inputFile");

        String[] localVarAccepts = {
                "application/octet-stream"
        };
        localVarApiClient.getClass();
        String localVarAccept = ApiClient.selectAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String[] localVarContentTypes = {
                "multipart/form-data"
        };
        String localVarContentType = ApiClient.selectContentType(localVarContentTypes);
        localVarHeaderParams.put("Content-Type", localVarContentType);

        String[] localVarAuthNames = new String[]{ "Apikey" };
        byte[] localVarReturnType = (byte[]) localVarApiClient.execute(((ApiClient) this.delegate).buildCall(localVarPath, localVarPathParams, localVarQueryParams, localVarHeaderParams, localVarFormParams, localVarAuthNames), new RtfToDocxResponse().type).value;
        return localVarReturnType;
    }

    /**
     * Uploads an RTF file and returns the PDF bytes produced by the "/convert/rtf/to/pdf"
     * endpoint, built like the other octet-stream converters.
     */
    public final byte[] convertRtfToPdf(File inputFile)  {
        ApiClient localVarApiClient = (ApiClient) delegate;
        // create path and map variables
        String localVarPath = "/convert/rtf/to/pdf";

        ArrayList localVarPathParams = new ArrayList();

        ArrayList<Object> localVarQueryParams = new ArrayList();

        HashMap localVarHeaderParams = new HashMap();

        HashMap localVarFormParams = MapHelper.singleEntry(inputFile, "inputFile");

        String[] localVarAccepts = {
                "application/octet-stream"
        };
        localVarApiClient.getClass();
        String localVarAccept = ApiClient.selectAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String[] localVarContentTypes = {
                "multipart/form-data"
        };
        String localVarContentType = ApiClient.selectContentType(localVarContentTypes);
        localVarHeaderParams.put("Content-Type", localVarContentType);

        String[] localVarAuthNames = new String[]{ "Apikey" };
        byte[] localVarReturnType = (byte[]) localVarApiClient.execute(((ApiClient) this.delegate).buildCall(localVarPath, localVarPathParams, localVarQueryParams, localVarHeaderParams, localVarFormParams, localVarAuthNames), new RtfToPdfResponse().type).value;
        return localVarReturnType;
    }

    /**
     * Uploads an XLS workbook and returns the PDF bytes, using the same single-field multipart
     * request as the other byte-returning converters.
     */
    public final byte[] convertXlsToPdf(File inputFile)  {
        ApiClient localVarApiClient = (ApiClient) delegate;
        // create path and map variables
        String localVarPath = "/convert/xls/to/pdf";

        ArrayList localVarPathParams = new ArrayList();

        ArrayList<Object> localVarQueryParams = new ArrayList();

        HashMap localVarHeaderParams = new HashMap();

        HashMap localVarFormParams = MapHelper.singleEntry(inputFile, "inputFile");

        String[] localVarAccepts = {
                "application/octet-stream"
        };
        localVarApiClient.getClass();
        String localVarAccept = ApiClient.selectAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String[] localVarContentTypes = {
                "multipart/form-data"
        };
        String localVarContentType = ApiClient.selectContentType(localVarContentTypes);
        localVarHeaderParams.put("Content-Type", localVarContentType);

        String[] localVarAuthNames = new String[]{ "Apikey" };
        byte[] localVarReturnType = (byte[]) localVarApiClient.execute(((ApiClient) this.delegate).buildCall(localVarPath, localVarPathParams, localVarQueryParams, localVarHeaderParams, localVarFormParams, localVarAuthNames), new XlsToPdfResponse().type).value;
        return localVarReturnType;
    }

    /**
     * Uploads an XLSX workbook and returns the PDF bytes. Only the path and the response type
     * differ from convertXlsToPdf.
     */
    public final byte[] convertXlsxToPdf(File inputFile)  {
        ApiClient localVarApiClient = (ApiClient) delegate;
        // create path and map variables
        String localVarPath = "/convert/xlsx/to/pdf";

        ArrayList localVarPathParams = new ArrayList();

        ArrayList<Object> localVarQueryParams = new ArrayList();

        HashMap localVarHeaderParams = new HashMap();

        HashMap localVarFormParams = MapHelper.singleEntry(inputFile, "inputFile");

        String[] localVarAccepts = {
                "application/octet-stream"
        };
        localVarApiClient.getClass();
        String localVarAccept = ApiClient.selectAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String[] localVarContentTypes = {
                "multipart/form-data"
        };
        String localVarContentType = ApiClient.selectContentType(localVarContentTypes);
        localVarHeaderParams.put("Content-Type", localVarContentType);

        String[] localVarAuthNames = new String[]{ "Apikey" };
        byte[] localVarReturnType = (byte[]) localVarApiClient.execute(((ApiClient) this.delegate).buildCall(localVarPath, localVarPathParams, localVarQueryParams, localVarHeaderParams, localVarFormParams, localVarAuthNames), new XlsxToPdfResponse().type).value;
        return localVarReturnType;
    }

    /**
     * Uploads an XLSX workbook and returns the extracted text as an Item, negotiated from the JSON
     * or XML media types listed below.
     */
    public final Item convertXlsxToTxt(File inputFile)  {
        ApiClient localVarApiClient = (ApiClient) delegate;
        // create path and map variables
        String localVarPath = "/convert/xlsx/to/txt";

        ArrayList localVarPathParams = new ArrayList();

        ArrayList<Object> localVarQueryParams = new ArrayList();

        HashMap localVarHeaderParams = new HashMap();

        HashMap localVarFormParams = MapHelper.singleEntry(inputFile, "inputFile");

        String[] localVarAccepts = {
                "application/json",
                "text/json",
                "application/xml",
                "text/xml"
        };
        localVarApiClient.getClass();
        String localVarAccept = ApiClient.selectAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String[] localVarContentTypes = {
                "multipart/form-data"
        };
        String localVarContentType = ApiClient.selectContentType(localVarContentTypes);
        localVarHeaderParams.put("Content-Type", localVarContentType);

        String[] localVarAuthNames = new String[]{ "Apikey" };
        Item localVarReturnType = (Item) localVarApiClient.execute(((ApiClient) this.delegate).buildCall(localVarPath, localVarPathParams, localVarQueryParams, localVarHeaderParams, localVarFormParams, localVarAuthNames), new XlsxToTxtResponse().type).value;
        return localVarReturnType;
    }

    /**
     * Runs the fragment manager's queued transactions now. This requires a FragmentHolder
     * delegate.
     */
    public final void release() {
        ((FragmentHolder) this.delegate).manager.execPendingActions();
    }

    /**
     * Reloads the folder fragment held in `delegate`, passing false to reload.
     */
    @Override
    public final void refreshFolder() {
        ((FolderFragment) this.delegate).reload(false);
    }

    /**
     * Rewinds the marked stream to the position marked in the constructor and returns the same
     * stream object, so reads start from that position again.
     */
    @Override
    public final Object resetStream() {
        MarkableStream stream = (MarkableStream) this.delegate;
        stream.reset();
        return stream;
    }

    /**
     * Looks up image thumbnails for the image whose id is the URI's last path segment. For
     * example, a URI ending in "/42" matches rows where kind = 1 and image_id = 42. The caller
     * owns the returned cursor and must close it.
     */
    @Override
    public final Cursor queryThumbnail(Uri uri) {
        String[] selectionArgs = {uri.getLastPathSegment()};
        return ((ContentResolver) delegate)
                .query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, dataProjection, "kind = 1 AND image_id = ?", selectionArgs, null);
    }

    /**
     * Completes the held task with a null result. TaskCompletionSource.setResult throws
     * IllegalStateException if that task has already been completed.
     */
    public final void clearResult() {
        ((com.google.android.gms.tasks.TaskCompletionSource) ((TaggedHolder) delegate).value).setResult(null);
    }

    /**
     * Builds a new ManifestSessionsConfig on every call from the Context held inside the
     * MultiWrapper delegate. No instance is cached.
     */
    @Override
    public final Object get() {
        Context context = (Context) ((MultiWrapper) delegate).delegate;
        return new ManifestSessionsConfig(context);
    }

    /**
     * Uploads a DOC file and returns the DOCX bytes, built like convertPptxToPdf except for the
     * path and the response type.
     */
    public final byte[] convertDocToDocx(File inputFile)  {
        ApiClient localVarApiClient = (ApiClient) delegate;
        // create path and map variables
        String localVarPath = "/convert/doc/to/docx";

        ArrayList localVarPathParams = new ArrayList();

        ArrayList<Object> localVarQueryParams = new ArrayList();

        HashMap localVarHeaderParams = new HashMap();

        HashMap localVarFormParams = MapHelper.singleEntry(inputFile, "inputFile");

        String[] localVarAccepts = {
                "application/octet-stream"
        };
        localVarApiClient.getClass();
        String localVarAccept = ApiClient.selectAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String[] localVarContentTypes = {
                "multipart/form-data"
        };
        String localVarContentType = ApiClient.selectContentType(localVarContentTypes);
        localVarHeaderParams.put("Content-Type", localVarContentType);

        String[] localVarAuthNames = new String[]{ "Apikey" };
        byte[] localVarReturnType = (byte[]) localVarApiClient.execute(((ApiClient) this.delegate).buildCall(localVarPath, localVarPathParams, localVarQueryParams, localVarHeaderParams, localVarFormParams, localVarAuthNames), new DocToDocxResponse().type).value;
        return localVarReturnType;
    }

    /**
     * For type 5, opening the root menu is neither recorded nor forwarded, and false is returned.
     * A submenu has its item id stored as the open submenu and is passed to the registered
     * callback, whose answer is returned. Other types notify the window callback with feature id
     * 108 and always return true.
     */
    @Override
    public final boolean onOpenMenu(MenuBuilder id) {
        switch (this.type) {
            case 5: {
                DecorDelegate presenter = (DecorDelegate) this.delegate;
                // Any menu other than the root is assumed to be a MenuItemHolder. Another
                // MenuBuilder subclass would throw ClassCastException at the cast below.
                if (id != presenter.menu) {
                    presenter.openSubMenuId = ((MenuItemHolder) id).item.itemId;
                    MenuCallback callback = presenter.callback;
                    if (callback != null) {
                        return callback.onOpenMenu(id);
                    }
                }
                return false;
            }
            default: {
                Window.Callback callback = ((ToolbarDelegate) this.delegate).window.getCallback();
                if (callback != null) {
                    callback.onMenuOpened(108, id);
                }
                return true;
            }
        }
    }

    /**
     * Uploads a DOC file and returns the PDF bytes from "/convert/doc/to/pdf", with the same
     * headers and form field as the other byte-returning converters.
     */
    public final byte[] convertDocToPdf(File inputFile)  {
        ApiClient localVarApiClient = (ApiClient) delegate;
        // create path and map variables
        String localVarPath = "/convert/doc/to/pdf";

        ArrayList localVarPathParams = new ArrayList();

        ArrayList<Object> localVarQueryParams = new ArrayList();

        HashMap localVarHeaderParams = new HashMap();

        HashMap localVarFormParams = MapHelper.singleEntry(inputFile, "inputFile");

        String[] localVarAccepts = {
                "application/octet-stream"
        };
        localVarApiClient.getClass();
        String localVarAccept = ApiClient.selectAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String[] localVarContentTypes = {
                "multipart/form-data"
        };
        String localVarContentType = ApiClient.selectContentType(localVarContentTypes);
        localVarHeaderParams.put("Content-Type", localVarContentType);

        String[] localVarAuthNames = new String[]{ "Apikey" };
        byte[] localVarReturnType = (byte[]) localVarApiClient.execute(((ApiClient) this.delegate).buildCall(localVarPath, localVarPathParams, localVarQueryParams, localVarHeaderParams, localVarFormParams, localVarAuthNames), new DocToPdfResponse().type).value;
        return localVarReturnType;
    }

    /**
     * Uploads a DOC file and returns its text as an Item, using JSON or XML negotiation like the
     * other text converters.
     */
    public final Item convertDocToTxt(File inputFile)  {
        ApiClient localVarApiClient = (ApiClient) delegate;
        // create path and map variables
        String localVarPath = "/convert/doc/to/txt";

        ArrayList localVarPathParams = new ArrayList();

        ArrayList<Object> localVarQueryParams = new ArrayList();

        HashMap localVarHeaderParams = new HashMap();

        HashMap localVarFormParams = MapHelper.singleEntry(inputFile, "inputFile");

        String[] localVarAccepts = {
                "application/json",
                "text/json",
                "application/xml",
                "text/xml"
        };
        localVarApiClient.getClass();
        String localVarAccept = ApiClient.selectAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String[] localVarContentTypes = {
                "multipart/form-data"
        };
        String localVarContentType = ApiClient.selectContentType(localVarContentTypes);
        localVarHeaderParams.put("Content-Type", localVarContentType);

        String[] localVarAuthNames = new String[]{ "Apikey" };
        Item localVarReturnType = (Item) localVarApiClient.execute(((ApiClient) this.delegate).buildCall(localVarPath, localVarPathParams, localVarQueryParams, localVarHeaderParams, localVarFormParams, localVarAuthNames), new DocToTxtResponse().type).value;
        return localVarReturnType;
    }

    /**
     * Differs from the other PDF converters in three ways: it adds a "compatabilityMode" header
     * built from "maximum", it builds the form map directly, and it asks for application/pdf
     * instead of octet-stream.
     */
    public final byte[] convertDocxToPdf(File inputFile)  {
        ApiClient localVarApiClient = (ApiClient) delegate;
        // create path and map variables
        String localVarPath = "/convert/docx/to/pdf";

        ArrayList localVarPathParams = new ArrayList();

        ArrayList<Object> localVarQueryParams = new ArrayList();

        HashMap localVarHeaderParams = new HashMap();

        // The header value comes from the client's compatibilityValue, so its final form depends
        // on how the client renders "maximum".
        localVarHeaderParams.put("compatabilityMode", localVarApiClient.compatibilityValue("maximum"));
        // The form map is filled by hand here instead of through MapHelper.singleEntry. Its single
        // "inputFile" entry matches what the other converters send.
        HashMap localVarFormParams = new HashMap();

        localVarFormParams.put("inputFile", inputFile);

        String[] localVarAccepts = {
                "application/pdf"
        };
        localVarApiClient.getClass();
        String localVarAccept = ApiClient.selectAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String[] localVarContentTypes = {
                "multipart/form-data"
        };
        String localVarContentType = ApiClient.selectContentType(localVarContentTypes);
        localVarHeaderParams.put("Content-Type", localVarContentType);

        String[] localVarAuthNames = new String[]{ "Apikey" };
        byte[] localVarReturnType = (byte[]) localVarApiClient.execute(((ApiClient) this.delegate).buildCall(localVarPath, localVarPathParams, localVarQueryParams, localVarHeaderParams, localVarFormParams, localVarAuthNames), new DocxToPdfResponse().type).value;
        return localVarReturnType;
    }

    /**
     * Uploads a DOCX file and returns its text as an Item. Unlike convertDocxToPdf, this endpoint
     * gets no compatibility header.
     */
    public final Item convertDocxToTxt(File inputFile)  {
        ApiClient localVarApiClient = (ApiClient) delegate;
        // create path and map variables
        String localVarPath = "/convert/docx/to/txt";

        ArrayList localVarPathParams = new ArrayList();

        ArrayList<Object> localVarQueryParams = new ArrayList();

        HashMap localVarHeaderParams = new HashMap();

        HashMap localVarFormParams = MapHelper.singleEntry(inputFile, "inputFile");

        String[] localVarAccepts = {
                "application/json",
                "text/json",
                "application/xml",
                "text/xml"
        };
        localVarApiClient.getClass();
        String localVarAccept = ApiClient.selectAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String[] localVarContentTypes = {
                "multipart/form-data"
        };
        String localVarContentType = ApiClient.selectContentType(localVarContentTypes);
        localVarHeaderParams.put("Content-Type", localVarContentType);

        String[] localVarAuthNames = new String[]{ "Apikey" };
        Item localVarReturnType = (Item) localVarApiClient.execute(((ApiClient) this.delegate).buildCall(localVarPath, localVarPathParams, localVarQueryParams, localVarHeaderParams, localVarFormParams, localVarAuthNames), new DocxToTxtResponse().type).value;
        return localVarReturnType;
    }

    /**
     * Uploads an ODP presentation and returns the PDF bytes, built like convertPptxToPdf.
     */
    public final byte[] convertOdpToPdf(File inputFile)  {
        ApiClient localVarApiClient = (ApiClient) delegate;
        // create path and map variables
        String localVarPath = "/convert/odp/to/pdf";

        ArrayList localVarPathParams = new ArrayList();

        ArrayList<Object> localVarQueryParams = new ArrayList();

        HashMap localVarHeaderParams = new HashMap();

        HashMap localVarFormParams = MapHelper.singleEntry(inputFile, "inputFile");

        String[] localVarAccepts = {
                "application/octet-stream"
        };
        localVarApiClient.getClass();
        String localVarAccept = ApiClient.selectAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String[] localVarContentTypes = {
                "multipart/form-data"
        };
        String localVarContentType = ApiClient.selectContentType(localVarContentTypes);
        localVarHeaderParams.put("Content-Type", localVarContentType);

        String[] localVarAuthNames = new String[]{ "Apikey" };
        byte[] localVarReturnType = (byte[]) localVarApiClient.execute(((ApiClient) this.delegate).buildCall(localVarPath, localVarPathParams, localVarQueryParams, localVarHeaderParams, localVarFormParams, localVarAuthNames), new OdpToPdfResponse().type).value;
        return localVarReturnType;
    }

    /**
     * Uploads an ODP presentation and returns the PPTX bytes. Only the path and the response type
     * differ from convertOdpToPdf.
     */
    public final byte[] convertOdpToPptx(File inputFile)  {
        ApiClient localVarApiClient = (ApiClient) delegate;
        // create path and map variables
        String localVarPath = "/convert/odp/to/pptx";

        ArrayList localVarPathParams = new ArrayList();

        ArrayList<Object> localVarQueryParams = new ArrayList();

        HashMap localVarHeaderParams = new HashMap();

        HashMap localVarFormParams = MapHelper.singleEntry(inputFile, "inputFile");

        String[] localVarAccepts = {
                "application/octet-stream"
        };
        localVarApiClient.getClass();
        String localVarAccept = ApiClient.selectAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String[] localVarContentTypes = {
                "multipart/form-data"
        };
        String localVarContentType = ApiClient.selectContentType(localVarContentTypes);
        localVarHeaderParams.put("Content-Type", localVarContentType);

        String[] localVarAuthNames = new String[]{ "Apikey" };
        byte[] localVarReturnType = (byte[]) localVarApiClient.execute(((ApiClient) this.delegate).buildCall(localVarPath, localVarPathParams, localVarQueryParams, localVarHeaderParams, localVarFormParams, localVarAuthNames), new OdpToPptxResponse().type).value;
        return localVarReturnType;
    }

    /**
     * Creates an AssetRequest for the given path. adapt passes this instance to AssetFactory as
     * its asset opener.
     */
    @Override
    public final Request2 openAsset(AssetManager manager, String path) {
        return new AssetRequest(manager, path, (byte) 0);
    }

    /**
     * Uploads an ODS spreadsheet and returns the XLSX bytes, using the same single-field multipart
     * request as the other converters.
     */
    public final byte[] convertOdsToXlsx(File inputFile)  {
        ApiClient localVarApiClient = (ApiClient) delegate;
        // create path and map variables
        String localVarPath = "/convert/ods/to/xlsx";

        ArrayList localVarPathParams = new ArrayList();

        ArrayList<Object> localVarQueryParams = new ArrayList();

        HashMap localVarHeaderParams = new HashMap();

        HashMap localVarFormParams = MapHelper.singleEntry(inputFile, "inputFile");

        String[] localVarAccepts = {
                "application/octet-stream"
        };
        localVarApiClient.getClass();
        String localVarAccept = ApiClient.selectAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String[] localVarContentTypes = {
                "multipart/form-data"
        };
        String localVarContentType = ApiClient.selectContentType(localVarContentTypes);
        localVarHeaderParams.put("Content-Type", localVarContentType);

        String[] localVarAuthNames = new String[]{ "Apikey" };
        byte[] localVarReturnType = (byte[]) localVarApiClient.execute(((ApiClient) this.delegate).buildCall(localVarPath, localVarPathParams, localVarQueryParams, localVarHeaderParams, localVarFormParams, localVarAuthNames), new OdsToXlsxResponse().type).value;
        return localVarReturnType;
    }

    /**
     * When the insets differ from the last ones seen, stores them and decides whether to draw the
     * status bar background. It then offers the insets to each child that fits system windows and
     * has a behavior, stopping once a behavior consumes them. When the insets equal the stored
     * ones, nothing is dispatched or re-laid out.
     */
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat n) {
        InsetsImpl impl = n.impl;
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) this.delegate;
        if (!Objects.equals(coordinatorLayout.mLastInsets, n)) {
            coordinatorLayout.mLastInsets = n;
            // Only a positive top inset turns the background on. A top inset of 0 turns it off
            // again.
            boolean drawBackground = n.topInset() > 0;
            coordinatorLayout.mDrawStatusBarBackground = drawBackground;
            // The layout skips drawing only when there is neither a status bar background to paint
            // nor a background drawable. With a top inset of 24 it must still draw, even without a
            // background.
            coordinatorLayout.setWillNotDraw(!drawBackground && coordinatorLayout.getBackground() == null);
            // Insets that arrive already consumed are not offered to any child, but the layout is
            // still requested.
            if (!impl.isConsumed()) {
                int childCount = coordinatorLayout.getChildCount();
                for (int index = 0; index < childCount; index++) {
                    View childAt = coordinatorLayout.getChildAt(index);
                    WeakHashMap tags = AccessibilityUtils.tagMap;
                    Behavior behavior = ((CoordinatorLayoutParams) childAt.getLayoutParams()).behavior;
                    // Children that do not fit system windows, or that have no behavior, are
                    // skipped and leave the insets unchanged.
                    if (childAt.getFitsSystemWindows() && behavior != null) {
                        // A behavior that consumes the insets ends the dispatch.
                        n = behavior.onApplyWindowInsets(coordinatorLayout, childAt, n);
                        impl = n.impl;
                        if (impl.isConsumed()) {
                            break;
                        }
                    }
                }
            }
            // Runs after any change of stored insets, so children are laid out again even when no
            // behavior received them.
            coordinatorLayout.requestLayout();
        }
        // The insets are returned as the behaviors left them.
        return n;
    }

    /**
     * Uploads an ODT document and returns the DOCX bytes, built like the other octet-stream
     * converters.
     */
    public final byte[] convertOdtToDocx(File inputFile)  {
        ApiClient localVarApiClient = (ApiClient) delegate;
        // create path and map variables
        String localVarPath = "/convert/odt/to/docx";

        ArrayList localVarPathParams = new ArrayList();

        ArrayList<Object> localVarQueryParams = new ArrayList();

        HashMap localVarHeaderParams = new HashMap();

        HashMap localVarFormParams = MapHelper.singleEntry(inputFile, "inputFile");

        String[] localVarAccepts = {
                "application/octet-stream"
        };
        localVarApiClient.getClass();
        String localVarAccept = ApiClient.selectAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String[] localVarContentTypes = {
                "multipart/form-data"
        };
        String localVarContentType = ApiClient.selectContentType(localVarContentTypes);
        localVarHeaderParams.put("Content-Type", localVarContentType);

        String[] localVarAuthNames = new String[]{ "Apikey" };
        byte[] localVarReturnType = (byte[]) localVarApiClient.execute(((ApiClient) this.delegate).buildCall(localVarPath, localVarPathParams, localVarQueryParams, localVarHeaderParams, localVarFormParams, localVarAuthNames), new OdtToDocxResponse().type).value;
        return localVarReturnType;
    }

    /**
     * Uploads an ODT document and returns the PDF bytes. Only the path and the response type
     * differ from convertOdtToDocx.
     */
    public final byte[] convertOdtToPdf(File inputFile)  {
        ApiClient localVarApiClient = (ApiClient) delegate;
        // create path and map variables
        String localVarPath = "/convert/odt/to/pdf";

        ArrayList localVarPathParams = new ArrayList();

        ArrayList<Object> localVarQueryParams = new ArrayList();

        HashMap localVarHeaderParams = new HashMap();

        HashMap localVarFormParams = MapHelper.singleEntry(inputFile, "inputFile");

        String[] localVarAccepts = {
                "application/octet-stream"
        };
        localVarApiClient.getClass();
        String localVarAccept = ApiClient.selectAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String[] localVarContentTypes = {
                "multipart/form-data"
        };
        String localVarContentType = ApiClient.selectContentType(localVarContentTypes);
        localVarHeaderParams.put("Content-Type", localVarContentType);

        String[] localVarAuthNames = new String[]{ "Apikey" };
        byte[] localVarReturnType = (byte[]) localVarApiClient.execute(((ApiClient) this.delegate).buildCall(localVarPath, localVarPathParams, localVarQueryParams, localVarHeaderParams, localVarFormParams, localVarAuthNames), new OdtToPdfResponse().type).value;
        return localVarReturnType;
    }

    /**
     * Uploads a PDF and returns the DOCX bytes produced by "/convert/pdf/to/docx".
     */
    public final byte[] convertPdfToDocx(File inputFile)  {
        ApiClient localVarApiClient = (ApiClient) delegate;
        // create path and map variables
        String localVarPath = "/convert/pdf/to/docx";

        ArrayList localVarPathParams = new ArrayList();

        ArrayList<Object> localVarQueryParams = new ArrayList();

        HashMap localVarHeaderParams = new HashMap();

        HashMap localVarFormParams = MapHelper.singleEntry(inputFile, "inputFile");

        String[] localVarAccepts = {
                "application/octet-stream"
        };
        localVarApiClient.getClass();
        String localVarAccept = ApiClient.selectAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String[] localVarContentTypes = {
                "multipart/form-data"
        };
        String localVarContentType = ApiClient.selectContentType(localVarContentTypes);
        localVarHeaderParams.put("Content-Type", localVarContentType);

        String[] localVarAuthNames = new String[]{ "Apikey" };
        byte[] localVarReturnType = (byte[]) localVarApiClient.execute(((ApiClient) this.delegate).buildCall(localVarPath, localVarPathParams, localVarQueryParams, localVarHeaderParams, localVarFormParams, localVarAuthNames), new PdfToDocxResponse().type).value;
        return localVarReturnType;
    }

    /**
     * Ignores the descriptor and wraps the AssetManager held in `delegate`. It passes this
     * instance as the factory's asset opener, so assets are opened through openAsset.
     */
    @Override
    public final ResourceLoader adapt(FactoryDescriptor multiFactory) {
        return new AssetFactory((AssetManager) this.delegate, this, (byte) 0);
    }

    /**
     * Uploads a PDF and returns the PPTX bytes, using the same request building as the other
     * byte-returning converters.
     */
    public final byte[] convertPdfToPptx(File inputFile)  {
        ApiClient localVarApiClient = (ApiClient) delegate;
        // create path and map variables
        String localVarPath = "/convert/pdf/to/pptx";

        ArrayList localVarPathParams = new ArrayList();

        ArrayList<Object> localVarQueryParams = new ArrayList();

        HashMap localVarHeaderParams = new HashMap();

        HashMap localVarFormParams = MapHelper.singleEntry(inputFile, "inputFile");

        String[] localVarAccepts = {
                "application/octet-stream"
        };
        localVarApiClient.getClass();
        String localVarAccept = ApiClient.selectAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String[] localVarContentTypes = {
                "multipart/form-data"
        };
        String localVarContentType = ApiClient.selectContentType(localVarContentTypes);
        localVarHeaderParams.put("Content-Type", localVarContentType);

        String[] localVarAuthNames = new String[]{ "Apikey" };
        byte[] localVarReturnType = (byte[]) localVarApiClient.execute(((ApiClient) this.delegate).buildCall(localVarPath, localVarPathParams, localVarQueryParams, localVarHeaderParams, localVarFormParams, localVarAuthNames), new PdfToPptxResponse().type).value;
        return localVarReturnType;
    }

    /**
     * Uploads a PDF and returns its text as an Item, negotiated from the JSON or XML media types.
     */
    public final Item convertPdfToTxt(File inputFile)  {
        ApiClient localVarApiClient = (ApiClient) delegate;
        // create path and map variables
        String localVarPath = "/convert/pdf/to/txt";

        ArrayList localVarPathParams = new ArrayList();

        ArrayList<Object> localVarQueryParams = new ArrayList();

        HashMap localVarHeaderParams = new HashMap();

        HashMap localVarFormParams = MapHelper.singleEntry(inputFile, "inputFile");

        String[] localVarAccepts = {
                "application/json",
                "text/json",
                "application/xml",
                "text/xml"
        };
        localVarApiClient.getClass();
        String localVarAccept = ApiClient.selectAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String[] localVarContentTypes = {
                "multipart/form-data"
        };
        String localVarContentType = ApiClient.selectContentType(localVarContentTypes);
        localVarHeaderParams.put("Content-Type", localVarContentType);

        String[] localVarAuthNames = new String[]{ "Apikey" };
        Item localVarReturnType = (Item) localVarApiClient.execute(((ApiClient) this.delegate).buildCall(localVarPath, localVarPathParams, localVarQueryParams, localVarHeaderParams, localVarFormParams, localVarAuthNames), new PdfToTxtResponse().type).value;
        return localVarReturnType;
    }

    /**
     * Uploads a PPT presentation and returns the PDF bytes from "/convert/ppt/to/pdf".
     */
    public final byte[] convertPptToPdf(File inputFile)  {
        ApiClient localVarApiClient = (ApiClient) delegate;
        // create path and map variables
        String localVarPath = "/convert/ppt/to/pdf";

        ArrayList localVarPathParams = new ArrayList();

        ArrayList<Object> localVarQueryParams = new ArrayList();

        HashMap localVarHeaderParams = new HashMap();

        HashMap localVarFormParams = MapHelper.singleEntry(inputFile, "inputFile");

        String[] localVarAccepts = {
                "application/octet-stream"
        };
        localVarApiClient.getClass();
        String localVarAccept = ApiClient.selectAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String[] localVarContentTypes = {
                "multipart/form-data"
        };
        String localVarContentType = ApiClient.selectContentType(localVarContentTypes);
        localVarHeaderParams.put("Content-Type", localVarContentType);

        String[] localVarAuthNames = new String[]{ "Apikey" };
        byte[] localVarReturnType = (byte[]) localVarApiClient.execute(((ApiClient) this.delegate).buildCall(localVarPath, localVarPathParams, localVarQueryParams, localVarHeaderParams, localVarFormParams, localVarAuthNames), new PptToPdfResponse().type).value;
        return localVarReturnType;
    }

    /**
     * Uploads a PPT presentation and returns the PPTX bytes. Only the path and the response type
     * differ from convertPptToPdf.
     */
    public final byte[] convertPptToPptx(File inputFile)  {
        ApiClient localVarApiClient = (ApiClient) delegate;
        // create path and map variables
        String localVarPath = "/convert/ppt/to/pptx";

        ArrayList localVarPathParams = new ArrayList();

        ArrayList<Object> localVarQueryParams = new ArrayList();

        HashMap localVarHeaderParams = new HashMap();

        HashMap localVarFormParams = MapHelper.singleEntry(inputFile, "inputFile");

        String[] localVarAccepts = {
                "application/octet-stream"
        };
        localVarApiClient.getClass();
        String localVarAccept = ApiClient.selectAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String[] localVarContentTypes = {
                "multipart/form-data"
        };
        String localVarContentType = ApiClient.selectContentType(localVarContentTypes);
        localVarHeaderParams.put("Content-Type", localVarContentType);

        String[] localVarAuthNames = new String[]{ "Apikey" };
        byte[] localVarReturnType = (byte[]) localVarApiClient.execute(((ApiClient) this.delegate).buildCall(localVarPath, localVarPathParams, localVarQueryParams, localVarHeaderParams, localVarFormParams, localVarAuthNames), new PptToPptxResponse().type).value;
        return localVarReturnType;
    }

    /**
     * The view is set to GONE only while it has a parent. The delegate's inset is reset to 0
     * either way, even for a detached view.
     */
    public final void hideView(View view) {
        if (view.getParent() != null) {
            view.setVisibility(View.GONE);
        }
        ((InsetHost) this.delegate).setInset(0);
    }

    /**
     * Releases the marked stream held in `delegate`. After this, resetStream on the same instance
     * works on a released stream.
     */
    @Override
    public final void finish() {
        ((MarkableStream) delegate).release();
    }

    /**
     * For type 5, closes the whole menu tree when a submenu closes, then forwards the close to the
     * callback if one is set. Other types hand the menu to the toolbar delegate's
     * notifyMenuClosed.
     */
    @Override
    public final void onMenuClosed(MenuBuilder id, boolean z) {
        switch (this.type) {
            case 5:
                if (id instanceof MenuItemHolder) {
                    ((MenuItemHolder) id).menuView.getRootMenu().close(false);
                }
                MenuCallback callback = ((DecorDelegate) this.delegate).callback;
                if (callback != null) {
                    callback.onMenuClosed(id, z);
                    break;
                } else {
                    return;
                }
            default:
                ((ToolbarDelegate) this.delegate).notifyMenuClosed(id);
                break;
        }
    }

    /**
     * Forwards the bundle to the analytics host as an event, using the fixed strings "clx" and
     * "_ae". This requires an AnalyticsHostImpl delegate.
     */
    @Override
    public final void logAppEvent(Bundle bundle) {
        ((AnalyticsHostImpl) ((AnalyticsHost) this.delegate))
                .logEvent("clx", "_ae", bundle);
    }

    /**
     * Builds a new ReleaseHandler on every call from the seven fields of the builder in
     * `delegate`. Each field is cast to the parameter type in the order the constructor takes
     * them, so a field of another type throws ClassCastException.
     */
    @Override
    public final Object create() {
        RsaSsaPssPrivateKeyBuilder params = (RsaSsaPssPrivateKeyBuilder) delegate;
        return new ReleaseHandler(
            (ParamValue) params.first,
            (ParamValue) params.second,
            (ParamValue) params.third,
            (ParamValue) params.fourth,
            (ByteParam) params.firstBytes,
            (ByteParam) params.secondBytes,
            (SerializedParameters) params.cache);
    }

    // Writes the value against a prefix limit; values at or above it continue in 7-bit groups.
    public final void writeVarint(int value, int prefixLimit) {
        MetadataWriter writer = (MetadataWriter) this.delegate;
        if (value < prefixLimit) {
            writer.writeByte(value);
            return;
        }
        // Writing the limit itself marks that more bytes follow. The rest of the value then goes
        // out seven bits at a time, least significant group first.
        writer.writeByte(prefixLimit);
        int remaining;
        // Example with limit 31 and value 300: after the limit byte 31, 269 remains. Its low seven
        // bits 13 go out with the high bit set as 141, then 269 >>> 7 = 2 goes out as the final
        // byte. A reader rebuilds 31 + 13 + 2 * 128 = 300.
        for (remaining = value - prefixLimit;
             remaining >= 128;
             remaining >>>= 7)
        {
            writer.writeByte((remaining & 127) | 128);
        }
        // The last group is below 128, so its high bit is clear, which tells a reader this is the
        // final byte.
        writer.writeByte(remaining);
    }
}
