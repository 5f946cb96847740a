/*
 * Wraps an InputConnection so that content an input method commits goes to the host's
 * AppCompatEditText as clip data instead of straight to the wrapped connection. commitContent
 * wraps the InputContentInfo, requests URI permission when the flags ask for it, and builds a
 * ClipData from the content's description and URI. It then passes that through
 * AccessibilityUtils.performReceiveContent and falls through to the wrapped connection only when
 * part of the content comes back unconsumed.
 */
package unnamed;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import androidx.appcompat.widget.AppCompatEditText;

public final class ContentCommitConnection extends InputConnectionWrapper
{
    public final ServiceCallbackAdapter host;
    
    @Override
    public final boolean commitContent(final InputContentInfo inputContentInfo, final int n, final Bundle bundle) {
        ContentInfoHolder2 contentInfoHolder2;
        if (inputContentInfo == null) {
            contentInfoHolder2 = null;
        }
        else {
            contentInfoHolder2 = new ContentInfoHolder2((byte)22, new MultiWrapper(inputContentInfo));
        }
        final AppCompatEditText appCompatEditText = (AppCompatEditText)this.host.target;
        final ContentInfoHolder2 contentInfoHolder3 = contentInfoHolder2;
        Bundle bundle2 = bundle;
        // When bit 1 of the flags is set, permission is requested before the content is read; if
        // that throws, the commit is handed unchanged to the wrapped connection.
        if ((n & 1) != 0x0) {
            try {
                ((InputContentInfo)((MultiWrapper)contentInfoHolder3.impl).wrapped).requestPermission();
            }
            catch (Exception ex) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", ex);
                return super.commitContent(inputContentInfo, n, bundle);
            }
            final InputContentInfo inputContentInfo2 = (InputContentInfo)((MultiWrapper)contentInfoHolder3.impl).wrapped;
            final Bundle bundle3 = bundle2;
            // The caller's bundle is copied rather than changed before the InputContentInfo is
            // added under the androidx extra key, and a null bundle just yields a fresh one.
            Bundle extras;
            if (bundle3 == null) {
                extras = new Bundle();
            }
            else {
                extras = new Bundle(bundle3);
            }
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo2);
            bundle2 = extras;
        }
        final InputContentInfo inputContentInfo3 = (InputContentInfo)((MultiWrapper)contentInfoHolder3.impl).wrapped;
        final ClipData clipData = new ClipData(inputContentInfo3.getDescription(), new ClipData.Item(inputContentInfo3.getContentUri()));
        ClipDataBuilderBase clipDataBuilderBase;
        // API 31 and later use the dedicated builder, while older versions set clip and source
        // directly on the legacy builder; both then receive the link URI and the extras.
        if (Build.VERSION.SDK_INT >= 31) {
            clipDataBuilderBase = new ClipDataBuilderApi31(clipData, 2);
        }
        else {
            final ClipDataBuilderLegacy legacyBuilder = new ClipDataBuilderLegacy();
            clipDataBuilderBase = legacyBuilder;
            legacyBuilder.clip = clipData;
            legacyBuilder.source = 2;
        }
        clipDataBuilderBase.setLinkUri(inputContentInfo3.getLinkUri());
        clipDataBuilderBase.setExtras(bundle2);
        // A null remainder means the view consumed all of the content.
        if (AccessibilityUtils.performReceiveContent(appCompatEditText, clipDataBuilderBase.build()) == null) {
            return true;
        }
        // This fallback passes the original flags and bundle, not the extended extras.
        return super.commitContent(inputContentInfo, n, bundle);
    }
    
    public ContentCommitConnection(final InputConnection inputConnection, final ServiceCallbackAdapter host) {
        super(inputConnection, false);
        this.host = host;
    }
}
