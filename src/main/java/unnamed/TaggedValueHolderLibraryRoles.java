// Library roles once merged into TaggedValueHolder (toolbar/bottom-navigation menu callback, Glide cache key and asset loader, store provider, JSON encoder, digest setup, RecyclerView child removal, connection-failure and progress-dialog handles); no constructor reaches them, kept out of the build.
package unnamed;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import net.telrario.officereader.R;
import net.telrario.officereader.converters.ConversionProgressDialog;
import net.telrario.officereader.databinding.ActivityViewHtmlBinding;
import net.telrario.officereader.databinding.ActivityViewOdfBinding;
import net.telrario.officereader.databinding.ActivityViewTextBinding;
import net.telrario.officereader.ui.activities.MainActivity;
import net.telrario.officereader.ui.activities.ViewDjvuActivity;
import net.telrario.officereader.ui.activities.ViewHtmlActivity;
import net.telrario.officereader.ui.activities.ViewJtdActivity;
import net.telrario.officereader.ui.activities.ViewOdfActivity;
import net.telrario.officereader.ui.activities.ViewTextActivity;
import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;
import org.chromium.support_lib_boundary.ProfileStoreBoundaryInterface;
import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;
import sun.misc.Unsafe;

/**
 * Holds a kind byte and one value object, and serves several callback and provider roles by
 * casting that value to whatever type the called method needs and delegating to it. Only the two
 * menu callbacks read kind: kind 3 handles bottom-navigation item selection, and any other kind
 * drives toolbar overflow-menu panels. The other methods ignore kind and simply act on value, so a
 * caller must pair each role with a value of the matching type or the cast fails with
 * ClassCastException.
 */
public class TaggedValueHolderLibraryRoles implements MenuCallback, Adapter, Provider2, CacheKeyUpdater, ConnectionFailureListener {
    /**
     * Chooses the menu behaviour; 3 selects the bottom-navigation path and any other value selects
     * the toolbar path.
     */
    public byte kind;
    /**
     * Delegate object whose type depends on which method is called.
     */
    public Object value;

    private final void ignoreMenu(MenuModel menu) {
    }

    @Override
    public final void updateDiskCacheKey(byte[] bArr, Object obj, MessageDigest messageDigest) {
        Integer num = (Integer) obj;
        // A null key leaves the digest untouched; not even bArr is added.
        if (num == null) {
            return;
        }
        messageDigest.update(bArr);
        // The shared buffer is locked so that concurrent callers cannot interleave the position
        // reset with putInt.
        synchronized (((ByteBuffer) this.value)) {
            ((Buffer) this.value).position(0);
            messageDigest.update(((ByteBuffer) this.value).putInt(num.intValue()).array());
        }
    }

    @Override
    public final void finish() {
        ((ConversionProgressDialog) this.value).finish();
    }

    @Override
    public final Object get() {
        return new StoreHandle((Store) ((Provider2) this.value).get());
    }

    public final String serialize(Object obj) {
        StringWriter stringWriter = new StringWriter();
        // The JSON is built in memory; an IOException is ignored, so the returned text is whatever
        // reached the writer before the failure.
        try {
            EncoderConfig config = (EncoderConfig) this.value;
            JsonEncoderContext context =
                    new JsonEncoderContext(stringWriter, config.objectEncoders, config.valueEncoders,
                            config.fallbackEncoder, config.ignoreNullValues);
            context.add(obj);
            context.finish();
            // Flushing the context's writer pushes any buffered output into stringWriter before
            // its text is read.
            context.writer.flush();
        } catch (IOException e) {
        }
        return stringWriter.toString();
    }

    public final DigestCalculation createDigest(PayloadValue payloadValue) throws SetupException {
        try {
            // The digest comes from the wrapper's delegate and is attached to a fresh stream, so
            // data written through the returned calculation updates that digest.
            MessageDigest messageDigest = ((DigestProvider) ((MultiWrapper) this.value).delegate).newDigest(payloadValue);
            NonClosingOutputStream nonClosingOutputStream =
                    new NonClosingOutputStream((byte) 0);
            nonClosingOutputStream.digest = messageDigest;
            return new DigestCalculation(nonClosingOutputStream);
        } catch (GeneralSecurityException e) {
            // Security failures during setup surface as SetupException, with the original kept as
            // the cause.
            throw new SetupException("exception on setup: " + e, e);
        }
    }

    @Override
    public final boolean isCancelled() {
        return ((ConversionProgressDialog) this.value).isCancellationRequested();
    }

    @Override
    public final void onMenuModeChange(MenuModel menu) {
        // Kind 3 ignores mode changes; other kinds close the panel when the overflow menu is
        // already showing, and otherwise open it only if onPreparePanel agrees.
        switch (this.kind) {
            case 3:
                break;
            default:
                ToolbarMenuState menuState = (ToolbarMenuState) this.value;
                WindowCallback windowCallback = menuState.windowCallback;
                if (menuState.decorToolbar.toolbar.isOverflowMenuShowing()) {
                    windowCallback.onPanelClosed(108, menu);
                } else if (windowCallback.onPreparePanel(0, null, menu)) {
                    windowCallback.onMenuOpened(108, menu);
                }
                break;
        }
    }

    @Override
    public final boolean onMenuItemSelected(MenuModel menu, MenuItem menuItem) {
        switch (this.kind) {
            case 3:
                // Without a selection listener nothing is animated and no tab change is reported.
                ItemSelectedListener listener = ((BottomNavigationView) this.value).e;
                if (listener != null) {
                    MainActivity mainActivity = ((NavigationSelectionListener) listener).activity;
                    boolean z = MainActivity.shouldRecreate;
                    int itemId = menuItem.getItemId();
                    // Maps the item to a tab index: word 1, excel 2, powerpoint 3, pdf 4, and any
                    // other id, home included, 0.
                    int i2 =
                            (itemId == R.id.menu_word
                                    ? 1
                                    : itemId == R.id.menu_excel
                                            ? 2
                                            : itemId == R.id.menu_powerpoint
                                                    ? 3
                                                    : itemId == R.id.menu_pdf ? 4 : 0);
                    View view = mainActivity.viewBinding.bottomNavigation.findViewById(itemId);
                    if (view != null) {
                        View findViewById = view.findViewById(R.id.navigation_bar_item_icon_view);
                        if (findViewById != null) {
                            // The previously scaled icon is reset before the new one is tracked,
                            // so only one icon stays enlarged.
                            mainActivity.resetScaledView();
                            mainActivity.scaledView = findViewById;
                            float f;
                            // Home uses scale 1.0 and the others 1.02; for example, a non-home
                            // icon jumps to 1.02 × 0.78 = 0.7956 at alpha 0.55, then animates to
                            // 1.122 at full alpha over 110 ms.
                            if (itemId == R.id.menu_home) {
                                f = 1.0f;
                            } else {
                                f = 1.02f;
                            }
                            mainActivity.iconScale = f;
                            findViewById.setScaleX(f * 0.78f);
                            findViewById.setScaleY(mainActivity.iconScale * 0.78f);
                            findViewById.setAlpha(0.55f);
                            findViewById.animate()
                                    .scaleX(mainActivity.iconScale * 1.1f)
                                    .scaleY(mainActivity.iconScale * 1.1f)
                                    .alpha(1.0f)
                                    .setDuration(110)
                                    .setInterpolator(MainActivity.DECELERATE_INTERPOLATOR)
                                    .withEndAction(new IconAnimationEndAction(mainActivity, findViewById, (byte) 0))
                                    .start();
                        }
                    }
                    // The tab change is reported even when the item view or its icon is missing;
                    // only the animation depends on them.
                    mainActivity.onTabSelected(i2);
                }
                // Both kinds return false, so selection is never reported as handled here.
                return false;
            default:
                return false;
        }
    }

    @Override
    public final void onConnectionFailed(ReaderHost readerHost) {
        ConnectionFailedHandler handler = (ConnectionFailedHandler) this.value;
        handler.onConnectionFailed(readerHost);
    }

    @Override
    public final FactoryNode adapt(FactoryDescriptor binding) {
        // Wraps the Resources with the Uri to AssetFileDescriptor loader taken from the
        // descriptor.
        return new ResourceModelLoader((Resources) this.value, binding.build(Uri.class, AssetFileDescriptor.class));
    }

    public final void removeChildAt(int position) {
        RecyclerView recyclerView = (RecyclerView) this.value;
        View childAt = recyclerView.getChildAt(position);
        // A position with no child skips the per-child cleanup, but removeViewAt still runs for
        // that position.
        if (childAt != null) {
            recyclerView.q(childAt);
            childAt.clearAnimation();
        }
        recyclerView.removeViewAt(position);
    }
}
