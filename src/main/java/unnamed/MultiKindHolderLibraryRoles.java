// Library roles once merged into MultiKindHolder (toolbar/bottom-navigation menu callbacks, transport/source provider, key-converter cast, progress-dialog handle, matcher, connection failure, proto field writer, channel drain, RecyclerView child removal); no constructor reaches them, kept out of the build.
package unnamed;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.lang.reflect.Field;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.util.ArrayList;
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
import net.telrario.officereader.ui.activities.MainActivity;
import net.telrario.officereader.ui.activities.ViewDjvuActivity;
import net.telrario.officereader.ui.activities.ViewHtmlActivity;
import net.telrario.officereader.ui.activities.ViewJtdActivity;
import net.telrario.officereader.ui.activities.ViewOdfActivity;
import net.telrario.officereader.ui.activities.ViewTextActivity;
import net.telrario.officereader.ui.text.LargeTextReader;
import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;
import org.chromium.support_lib_boundary.ProfileStoreBoundaryInterface;
import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;
import sun.misc.Unsafe;

public class MultiKindHolderLibraryRoles implements ValueSource, Monitor, Observer, SearchMatcher, ConnectionListener, Decoder, MenuCallback, Drainable {
    public byte kind;
    public Object payload;

    private final void noOp(Menu menu) {
    }

    @Override
    public final boolean hasMatch() {
        // Matcher.find resumes after the previous match, so repeated calls step through successive
        // matches and return false once none remain.
        return ((Matcher) this.payload).find();
    }

    /**
     * For kinds holding a ConversionProgressDialog, finishDialog closes it and isCancelled reports
     * whether cancellation was requested on it.
     */
    @Override
    public final void finishDialog() {
        ((ConversionProgressDialog) this.payload).finish();
    }

    /**
     * For kind 8, builds a new EventTransport from the Context in a Holder payload, using a fixed
     * event name and the static EventTransport.version. Every other kind treats payload as an
     * Observer, calls its get and wraps the Source in a SourceWrapper. Each call creates a new
     * object.
     */
    @Override
    public final Object get() {
        switch (this.kind) {
            case 8:
                Context context = (Context) ((Holder) this.payload).value;
                byte version = EventTransport.version;
                return new EventTransport(context, "com.google.android.datatransport.events", version);
            default:
                Source source = (Source) ((Observer) this.payload).get();
                return new SourceWrapper(source);
        }
    }

    /**
     * Returns the KeyConverterRegistry payload (kind 4) only when cls is exactly
     * KeyConverterType.class; any other class gets null. cls.cast throws ClassCastException if the
     * registry is not an instance of that type.
     */
    public final Object castTo(Class cls) {
        if (cls.equals(KeyConverterType.class)) {
            return cls.cast((KeyConverterRegistry) this.payload);
        }
        return null;
    }

    @Override
    public final boolean isCancelled() {
        return ((ConversionProgressDialog) this.payload).isCancellationRequested();
    }

    /**
     * Kind 1 ignores menu updates. Otherwise, a showing overflow menu is reported closed with
     * panel id 108. If the overflow menu is not showing, the menu is reported opened only when
     * onPreparePanel with feature 0 returns true.
     */
    @Override
    public final void onMenuUpdated(Menu menu) {
        switch (this.kind) {
            case 1:
                return;
            default:
                ToolbarHolder viewToolbarMenuPresenterCallbackDelegate = (ToolbarHolder) this.payload;
                boolean isOverflowMenuShowing = viewToolbarMenuPresenterCallbackDelegate.toolbarWrapper.toolbar.isOverflowMenuShowing();
                WindowCallbackDelegate windowCallbackDelegate = viewToolbarMenuPresenterCallbackDelegate.windowCallback;
                if (isOverflowMenuShowing) {
                    windowCallbackDelegate.onPanelClosed(108, menu);
                    return;
                } else if (windowCallbackDelegate.onPreparePanel(0, null, menu)) {
                    windowCallbackDelegate.onMenuOpened(108, menu);
                    return;
                } else {
                    return;
                }
        }
    }

    @Override
    public final void onConnectionFailed(ConnectionError connectionError) {
        ((ConnectionDelegate) this.payload).onConnectionFailed(connectionError);
    }

    /**
     * Only kind 1, holding a BottomNavigationView with a selection listener, reacts; that listener
     * is cast to ActivityHolder to reach MainActivity. Item ids map to tabs 0 (home) through 4
     * (pdf), and unrecognised ids fall back to 0. The method always returns false.
     */
    @Override
    public final boolean onMenuItemSelected(Menu menu, MenuItem menuItem) {
        switch (this.kind) {
            case 1:
                MenuListener menuListener = ((BottomNavigationView) this.payload).selectedListener;
                if (menuListener != null) {
                    boolean shouldRecreate = MainActivity.shouldRecreate;
                    MainActivity mainActivity = ((ActivityHolder) menuListener).activity;
                    int itemId = menuItem.getItemId();
                    int tabIndex = 0;
                    if (itemId == R.id.menu_home) {
                        tabIndex = 0;
                    } else if (itemId == R.id.menu_word) {
                        tabIndex = 1;
                    } else if (itemId == R.id.menu_excel) {
                        tabIndex = 2;
                    } else if (itemId == R.id.menu_powerpoint) {
                        tabIndex = 3;
                    } else if (itemId == R.id.menu_pdf) {
                        tabIndex = 4;
                    }
                    View item = mainActivity.viewBinding.bottomNavigation.findViewById(itemId);
                    if (item != null) {
                        View view = item.findViewById(R.id.navigation_bar_item_icon_view);
                        if (view != null) {
                            // Any running tab animation is cancelled before the new icon is
                            // recorded in animatedTabIcon.
                            mainActivity.resetScaledView();
                            mainActivity.scaledView = view;
                            // Home uses a base scale of 1.0 and other tabs 1.02. The icon drops to
                            // base * 0.78 at alpha 0.55, then grows to base * 1.1 at full alpha
                            // over 110 ms. For the word tab that is 0.7956 up to 1.122, and
                            // TabAnimationListener runs at the end.
                            mainActivity.iconScale = (itemId == R.id.menu_home) ? 1.0f : 1.02f;
                            view.setScaleX(mainActivity.iconScale * 0.78f);
                            view.setScaleY(mainActivity.iconScale * 0.78f);
                            view.setAlpha(0.55f);
                            view.animate().scaleX(mainActivity.iconScale * 1.1f).scaleY(mainActivity.iconScale * 1.1f).alpha(1.0f).setDuration(110L).setInterpolator(MainActivity.DECELERATE_INTERPOLATOR).withEndAction(new IconAnimationEndAction(mainActivity, view, (byte) 0)).start();
                        }
                    }
                    // Runs even when the item or its icon view was not found, so tab switching
                    // does not depend on the animation.
                    mainActivity.onTabSelected(tabIndex);
                    return false;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * The RecyclerView is told the child is detaching and the child's animation is stopped before
     * removal. If no child exists at index, removeViewAt is still called.
     */
    public final void removeChildAt(int index) {
        RecyclerView recyclerView = (RecyclerView) this.payload;
        View childAt = recyclerView.getChildAt(index);
        if (childAt != null) {
            recyclerView.dispatchChildDetached(childAt);
            childAt.clearAnimation();
        }
        recyclerView.removeViewAt(index);
    }

    /**
     * Writes a tag with wire type 2, then the message's serialized size via writeUInt32, then the
     * body through writer with this holder as the output. The length has to precede the body.
     */
    public final void writeField(int fieldNumber, Object obj, Writer writer) {
        ImageContainer codedOutputStream = (ImageContainer) this.payload;
        Message message = (Message) obj;
        codedOutputStream.writeTag(fieldNumber, 2);
        codedOutputStream.writeUInt32(message.getSerializedSize(writer));
        writer.writeTo(message, this);
    }

    /**
     * The read into the channel's buffer is called on the current thread and returns before a
     * kind-6 ReadTask is queued on the channel's executor.
     */
    @Override
    public final void drainBuffer() {
        AsyncChannel asyncChannel = (AsyncChannel) this.payload;
        ByteBuffer byteBuffer = asyncChannel.buffer;
        asyncChannel.source.read(asyncChannel, byteBuffer);
        ReadTask readTask = new ReadTask((byte) 6, asyncChannel);
        asyncChannel.executor.execute(readTask);
    }

    /**
     * Kind 28 links the two objects both ways: this holder writes through the container, and the
     * container's writer field refers back to this holder.
     */
    /**
     * Kind 4 only checks the three maps for null and does not keep them; the registry is the only
     * thing stored, for castTo.
     */
    public MultiKindHolderLibraryRoles(HashMap hashMap, HashMap hashMap2, HashMap hashMap3, KeyConverterRegistry keyConverterRegistry) {
        this.kind = (byte) 4;
        Objects.requireNonNull(hashMap);
        Objects.requireNonNull(hashMap2);
        Objects.requireNonNull(hashMap3);
        this.payload = keyConverterRegistry;
    }

    public MultiKindHolderLibraryRoles(ImageContainer imageContainer) {
        this.kind = (byte) 28;
        byte[] emptyBytes = ByteConstants.EMPTY;
        this.payload = imageContainer;
        imageContainer.writer = this;
    }
}
