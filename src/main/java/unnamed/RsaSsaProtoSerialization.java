/*
 * Collects several unrelated callbacks behind one class, plus static helpers that each build a
 * message and throw an exception. It filters Visio shapes, puts entries into a log4j StringMap,
 * handles the result of enqueuing a Crashlytics report, copies window insets into view margins and
 * renders RTF image previews. These callbacks share no state. Each constructor only sets the
 * variant byte.
 */
package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;


import java.io.File;
import java.io.InvalidObjectException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Iterator;
import java.util.Objects;

import net.telrario.officereader.ui.edit.RtfEmbeddedImage;
import net.telrario.officereader.ui.edit.RtfImagePreviewRenderer;
import net.telrario.officereader.ui.edit.RtfViewerObjectPreviews;

import org.apache.logging.log4j.util.StringMap;
import org.apache.logging.log4j.util.TriConsumer;
import org.apache.poi.xdgf.usermodel.XDGFShape;
import org.apache.poi.xdgf.usermodel.shape.ShapeVisitorAcceptor;
import org.apache.xmlbeans.impl.values.XmlValueOutOfRangeException;

public final class RsaSsaProtoSerialization implements RtfViewerObjectPreviews.Renderer, TaskContinuation, ShapeVisitorAcceptor, TriConsumer, SplitStrategy {
    // Selects which of the merged implementations this instance provides.
    public final byte variant;

    public RsaSsaProtoSerialization(byte variant) {
        this.variant = variant;
    }

    /**
     * This constructor always sets variant to 22, whatever controller is passed.
     */
    public RsaSsaProtoSerialization(CrashReportController controller) {
        this.variant = 22;
    }

    public static void throwUnsupported() {
        throw new GeneralSecurityFailure();
    }

    /**
     * The message is msg, then the index, then a period, so ("bad entry ", 3) gives "bad entry
     * 3.".
     */
    public static void throwInvalidObject(int idx, String msg) throws InvalidObjectException {
        throw new InvalidObjectException(msg + idx + '.');
    }

    public static void throwError(Object arg, String msg) {
        throw new Error(msg + String.valueOf(arg));
    }

    /**
     * Both arguments are added after msg through String.valueOf, so a null argument shows as
     * "null" and does not throw a NullPointerException.
     */
    public static void throwIllegalState(Object arg1, String msg, Object arg2) {
        throw new IllegalStateException(msg + String.valueOf(arg1) + String.valueOf(arg2));
    }

    public static void throwFormatted(String msg) {
        throw new FormattedException(msg);
    }

    public static void throwRuntime(String msg, Object arg, Throwable cause) {
        throw new RuntimeException(msg + String.valueOf(arg), cause);
    }

    /**
     * The caller's builder is changed by both appends before the exception is thrown.
     */
    public static void throwIllegalArgument(StringBuilder sb, Object arg1, Object arg2) {
        sb.append(arg1);
        sb.append(arg2);
        throw new IllegalArgumentException(sb.toString());
    }

    public static void throwOutOfRange() {
        throw new XmlValueOutOfRangeException();
    }

    public static void throwIllegalStateDetailed(Object arg1, String msg, Object arg2) {
        throw new IllegalStateException(msg + String.valueOf(arg1) + String.valueOf(arg2));
    }

    public static void throwEmptyIllegalArgument() {
        throw new IllegalArgumentException();
    }

    @Override
    public final void accept(Object obj, Object obj2, Object obj3) {
        String str = (String) obj;
        StringMap stringMap = (StringMap) obj3;
        stringMap.putValue(str, obj2);
    }

    @Override
    public final boolean accept(XDGFShape shape) {
        // Returns false only when the shape's sheet is marked deleted.
        return !shape.getXmlObject().isSetDel() || !shape.getXmlObject().getDel();
    }

    /**
     * Returns a boxed Boolean that tells whether the report was enqueued. Once it is enqueued, the
     * local report file is deleted. A failed delete only logs a warning and still counts as
     * success.
     */
    public final Object onReportEnqueued(Result2 task) {
        boolean successfullyEnqueued;
        if (task.isSuccessful()) {
            CrashReportFile report = (CrashReportFile) task.getResult();
            CrashlyticsLogger logger = CrashlyticsLogger.INSTANCE;
            logger.debug("Crashlytics report successfully enqueued to DataTransport: " + report.sessionId);
            File file = report.reportFile;
            if (file.delete()) {
                logger.debug("Deleted report file: " + file.getPath());
            } else {
                logger.warn("Crashlytics could not delete report file: " + file.getPath(), null);
            }
            successfullyEnqueued = true;
        } else {
            Log.w("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport", task.getException());
            successfullyEnqueued = false;
        }
        return successfullyEnqueued;
    }

    public final WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        // Takes the insets for this type mask from the incoming insets.
        Insets systemInsets = insets.getInsets(655);
        ViewGroup.MarginLayoutParams oldLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Margins are written, and layout params set again, only when at least one edge differs,
        // which avoids an extra layout pass on repeated inset dispatches.
        if (oldLayoutParams.leftMargin != systemInsets.left || oldLayoutParams.topMargin != systemInsets.top || oldLayoutParams.rightMargin != systemInsets.right || oldLayoutParams.bottomMargin != systemInsets.bottom) {
            oldLayoutParams.setMargins(systemInsets.left, systemInsets.top, systemInsets.right, systemInsets.bottom);
            view.setLayoutParams(oldLayoutParams);
        }
        // Returning CONSUMED keeps these insets from being dispatched to the view's children.
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    public final byte[] render(RtfEmbeddedImage image) {
        return RtfImagePreviewRenderer.render(image);
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast to T is unchecked, so the throwable is rethrown unchanged
        // with no ClassCastException. The RuntimeException return type lets callers write throw
        // sneakyThrow(e) so that flow analysis sees the method end.
        throw (T) thrown;
    }
}
