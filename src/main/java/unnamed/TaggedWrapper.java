/*
 * Multiplexes several unrelated roles in one class, picked by the kind tag, with target and count
 * read differently by each role. The roles are a truncating wrapper over another ByteSink digest,
 * a dialog builder whose DialogParams become a DialogHolder in buildDialog, and an evaluator that
 * turns DrawingML shape guide formulas into a name-to-value map. The others are a growable char
 * buffer, a 1-based heap of PooledRecord entries ordered by timestamp, and an action-sheet
 * callback for the viewer activities. Each method casts target to the type its role expects, so
 * calling a method meant for another role fails with a ClassCastException. In the action-sheet
 * role, onSheetShown, onSheetItemSelected and onSheetDismissed run in that order, and count
 * carries the chosen menu item id between them, with zero meaning nothing was picked.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import net.telrario.officereader.services.officeedit.PowerPointEditorGeometry;
import net.telrario.officereader.ui.activities.BaseViewerActivity;
import net.telrario.officereader.ui.activities.ViewCodeActivity;
import net.telrario.officereader.ui.activities.ViewComicActivity;
import net.telrario.officereader.ui.activities.ViewCsvActivity;
import net.telrario.officereader.ui.activities.ViewDjvuActivity;
import net.telrario.officereader.ui.activities.ViewEmailEmlActivity;
import net.telrario.officereader.ui.activities.ViewEmailMsgActivity;
import net.telrario.officereader.ui.activities.ViewEpubActivity;
import net.telrario.officereader.ui.activities.ViewFb2Activity;
import net.telrario.officereader.ui.activities.ViewHtmlActivity;
import net.telrario.officereader.ui.activities.ViewHwpActivity;
import net.telrario.officereader.ui.activities.ViewIpynbActivity;
import net.telrario.officereader.ui.activities.ViewMarkDownActivity;
import net.telrario.officereader.ui.activities.ViewMathmlActivity;
import net.telrario.officereader.ui.activities.ViewMhtmlActivity;
import net.telrario.officereader.ui.activities.ViewMobiActivity;
import net.telrario.officereader.ui.activities.ViewOdfActivity;
import net.telrario.officereader.ui.activities.ViewOdsActivity;
import net.telrario.officereader.ui.activities.ViewPgnActivity;
import net.telrario.officereader.ui.activities.ViewRtfActivity;

import org.w3c.dom.Element;

/**
 * The ByteSink methods work only when target is itself a ByteSink, and the sheet callbacks only
 * when kind and target match one of the viewer activities handled in the switches below.
 */
public class TaggedWrapper implements ByteSink, BottomSheetCallback {
    /**
     * Role tag: 0 is the dialog builder, 1 a copied double array, 3 a digest-keyed map, 7 the
     * guide map and 9 a client config; 10 to 27 select a viewer activity in the sheet callbacks,
     * and 6 selects the char-buffer form in toString.
     */
    public byte kind;
    /**
     * Role-specific payload that every method casts on use: a ByteSink, DialogParams, a
     * LinkedHashMap, a char[], a PooledRecord[] or a viewer activity.
     */
    public Object target;
    /**
     * Role-specific integer: truncated digest length in bytes, dialog theme id, running guide
     * count, used buffer length, index of the last heap entry, or the pending menu item id.
     */
    public int count;

    /**
     * Kind 3 starts with an empty TreeMap ordered by DigestComparator, and count is read through
     * BouncyCastle's Properties.asInteger from org.bouncycastle.cms.max_digest_algorithms,
     * defaulting to 0 when unset.
     */
    public TaggedWrapper() {
        kind = 3;
        target = new TreeMap<>(DigestComparator.INSTANCE);
        count = org.bouncycastle.util.Properties.asInteger("org.bouncycastle.cms.max_digest_algorithms", 0);
    }

    /**
     * Sets only the tag, so target stays null and count stays 0 until a caller assigns them.
     */
    public TaggedWrapper(byte kind) {
        this.kind = kind;
    }

    // Dialog builder with the default theme (kind 0)
    public TaggedWrapper(Context context) {
        // Resolves theme id 0 through Dialog2.resolveDialogTheme before delegating, so count ends
        // up holding the resolved id, not 0.
        this(context, Dialog2.resolveDialogTheme(context, 0));
        kind = 0;
    }

    // Dialog builder with an explicit theme (kind 0)
    public TaggedWrapper(Context context, int themeResId) {
        kind = 0;
        // The params keep a ContextThemeWrapper so anything built from their context uses the
        // resolved theme, while count keeps the themeResId argument for buildDialog to pass to
        // DialogHolder.
        DialogParams ctl = new DialogParams(new ContextThemeWrapper(context, Dialog2.resolveDialogTheme(context, themeResId)));
        target = ctl;
        count = themeResId;
    }

    /**
     * Kind 9 keeps the config as target and the version number in count.
     */
    public TaggedWrapper(ClientConfig config, int version) {
        kind = 9;
        target = config;
        count = version;
    }

    /**
     * No check ties kind to the type of target; callers must pick a pair the methods below can
     * cast.
     */
    public TaggedWrapper(Object target, int count, byte kind) {
        this.kind = kind;
        this.target = target;
        this.count = count;
    }

    /**
     * Action-sheet role: kind chooses which viewer activity class the sheet callbacks cast target
     * to, and count starts at 0, meaning no pending item.
     */
    public TaggedWrapper(BaseViewerActivity instance, byte kind) {
        this.kind = kind;
        target = instance;
    }

    // Shape guide values (kind 7)
    public TaggedWrapper(Element adjLst, double w, double h) {
        // count is not set here, so the shared guide counter used by parseGuides starts at 0.
        kind = 7;
        // Built-in names go into the insertion-ordered map first, so formulas can reference them
        // and parseGuides rejects any guide that tries to reuse one.
        target = new LinkedHashMap<String, Double>();
        putValue("w", w);
        putValue("h", h);
        putValue("l", 0d);
        putValue("t", 0d);
        putValue("r", w);
        putValue("b", h);
        // With w = 200 and h = 100 this stores hc 100, vc 50, ss 100 and ls 200.
        putValue("hc", w / 2.0d);
        putValue("vc", h / 2.0d);
        putValue("ss", Math.min(w, h));
        putValue("ls", Math.max(w, h));
        // Each divisor adds w / d under the name CodeUtils.concatIntString builds from d and "wd";
        // with w = 200, d = 8 stores 25.
        for (int d : new int[] {2, 3, 4, 5, 6, 8, 10, 32}) {
            putValue(CodeUtils.concatIntString(d, "wd"), w / d);
        }

        for (int d : new int[] {2, 3, 4, 5, 6, 8}) {
            putValue(CodeUtils.concatIntString(d, "hd"), h / d);
        }

        for (int d : new int[] {2, 4, 6, 8, 16, 32}) {
            putValue(CodeUtils.concatIntString(d, "ssd"), Math.min(w, h) / d);
        }

        // Angle constants in the 60000ths-of-a-degree units that the sin, cos and tan cases
        // convert from: cd2 is 10800000 / 60000 = 180 degrees, cd4 is 90 and 3cd4 is 270.
        putValue("cd2", 10800000d);
        putValue("cd4", 5400000d);
        putValue("cd8", 2700000d);
        putValue("3cd4", 16200000d);
        putValue("3cd8", 8100000d);
        putValue("5cd8", 13500000d);
        putValue("7cd8", 18900000d);

        // Adjust values are parsed before formulas, so gdLst entries can refer to avLst names;
        // both calls share the counter in count, which caps the combined total at 256 guides.
        Element avLst = PowerPointEditorGeometry.findSingleChild("avLst", adjLst);
        parseGuides(avLst);

        Element gdLst = PowerPointEditorGeometry.findSingleChild("gdLst", adjLst);
        parseGuides(gdLst);
    }

    public TaggedWrapper(double[] array, int ptr) {
        // Kind 1 keeps a copy of the array, so later writes to the caller's array don't reach it;
        // count takes ptr unchanged.
        target = Arrays.copyOf(array, array.length);
        kind = 1;
        count = ptr;
    }

    /**
     * Passes finite values with magnitude up to 1e12 and sends NaN, infinities and larger
     * magnitudes to throwEmptyIllegalArgument; 2e12 fails while -1e12 passes.
     */
    public static void validateFinite(double v) {
        if (!Double.isFinite(v) || Math.abs(v) > 1.0E12d) {
            RsaSsaProtoSerialization.throwEmptyIllegalArgument();
        }
    }

    // Deletes the database file unless it is in-memory or the name is blank.
    public static void deleteDatabaseFile(String fileName) {
        // The comparison ignores case, so ":MEMORY:" is skipped as well.
        if (!fileName.equalsIgnoreCase(":memory:")) {
            // Finds the trimmed bounds in place, treating every char up to and including space as
            // blank as String.trim does: start advances until the first non-blank char, then the
            // scan switches to walking end backwards.
            int start = 0;
            int end = fileName.length() - 1;
            boolean trimmingEnd = false;
            while (start <= end) {
                boolean isBlank = fileName.charAt(!trimmingEnd ? start : end) <= ' ';
                if (trimmingEnd) {
                    if (!isBlank) {
                        break;
                    } else {
                        end--;
                    }
                } else if (!isBlank) {
                    trimmingEnd = true;
                } else {
                    start++;
                }
            }

            // The trimmed text is only tested for emptiness, and the untrimmed fileName is what
            // gets deleted; for "  " start reaches 2, past end 1, the slice is empty and nothing
            // happens.
            if (fileName.subSequence(start, end + 1).toString().length() != 0) {
                Log.w("SupportSQLite", "deleting the database file: " + fileName);

                // A failed delete is logged with its exception and not rethrown.
                try {
                    SQLiteDatabase.deleteDatabase(new File(fileName));
                } catch (Exception e) {
                    Log.w("SupportSQLite", "delete failed: ", e);
                }
            }

        }
    }
    /**
     * Feeds bytes straight to the inner digest; truncation applies only when the result is taken
     * in doFinal.
     */
    @Override
    public final void update(byte b) {
        ((ByteSink) this.target).update(b);
    }
    @Override
    public final String getAlgorithmName() {
        // Names the inner algorithm plus the truncated length in bits, so count 20 gives "<inner
        // name>/160".
        StringBuilder sb = new StringBuilder();
        sb.append(((ByteSink) this.target).getAlgorithmName());
        sb.append("/");
        sb.append(this.count << 3);
        return sb.toString();
    }
    @Override
    public final int getDigestSize() {
        // Reports the truncated length in count, not the inner digest's own size.
        return this.count;
    }
    @Override
    public final int doFinal(int outOffset, byte[] out) {
        // Finalizes the inner digest into a full-size temporary and copies only its first count
        // bytes to out at outOffset; a 32-byte inner digest with count 16 writes bytes 0 to 15,
        // and count larger than the inner size makes arraycopy throw.
        ByteSink sink = (ByteSink) this.target;
        byte[] digest = new byte[sink.getDigestSize()];
        sink.doFinal(0, digest);
        int size = this.count;
        System.arraycopy(digest, 0, out, outOffset, size);
        return size;
    }

    public final void putValue(String name, double value) {
        // Accepts finite values whose magnitude fits within Long.MAX_VALUE as a double (2^63) and
        // rejects the rest; a put under an existing name replaces the old value.
        if (Double.isFinite(value) && Math.abs(value) <= 9.223372036854776E18d) {
            ((LinkedHashMap) this.target).put(name, value);
        } else {
            RsaSsaProtoSerialization.throwEmptyIllegalArgument();
        }
    }

    /**
     * Copies each non-null field of DialogParams into a new DialogHolder built with the theme id
     * from count; fields left null keep whatever DialogHolder starts with.
     */
    public Dialog2 buildDialog() {
        DialogParams ac = (DialogParams) target;
        
        DialogHolder dialog = new DialogHolder(ac.context, count);

        // A custom title view replaces both title and icon, which are ignored while it is set.
        if (ac.customTitleView != null) {
            dialog.setCustomTitle(ac.customTitleView);
        } else {
            if (ac.title != null) {
                // Sets the title view's text (or just the stored title before the view exists)
                // and the window title.
                dialog.setTitle(ac.title);
            }
            if (ac.icon != null) {
                dialog.setIcon(ac.icon);
            }
        }

        if (ac.message != null) {
            dialog.setMessage(ac.message);
        }

        if (ac.positiveButtonText != null) {
            // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
            dialog.setButton(-1, ac.positiveButtonText, ac.positiveButtonListener);
        }

        if (ac.negativeButtonText != null) {
            dialog.setButton(-2, ac.negativeButtonText, ac.negativeButtonListener);
        }

        // A list is shown when either items or an adapter is set; an explicit adapter wins, and
        // items are otherwise wrapped in an ArrayAdapter that writes each entry into text1.
        if (ac.items != null || ac.adapter != null) {
            ListView lv = new ListView(ac.context);
            ListAdapter adapter;
            // The layout matters only for the items path: single-choice dialogs get the platform
            // radio-row layout, others the plain item row.
            int layoutId = ac.isSingleChoice ? android.R.layout.select_dialog_singlechoice : android.R.layout.select_dialog_item;
            
            if (ac.adapter != null) { 
                adapter = ac.adapter;
            } else {
                adapter = new ArrayAdapter<>(ac.context, layoutId, android.R.id.text1, ac.items);
            }
            
            lv.setAdapter(adapter);
            
            if (ac.onClickListener != null) {
                // Item clicks go through BuilderItemClickListener, which receives both the params
                // and the dialog.
                lv.setOnItemClickListener(new BuilderItemClickListener(ac, dialog));
            }
            
            if (ac.isSingleChoice) {
                // 1 is ListView.CHOICE_MODE_SINGLE; a checkedItem below 0 leaves every row
                // unchecked.
                lv.setChoiceMode(1);
                if (ac.checkedItem >= 0) {
                    lv.setItemChecked(ac.checkedItem, true);
                }
            }
            dialog.setView(lv);
        }

        // When both a list and a custom view exist, setView is called twice and ac.view is the one
        // passed last.
        if (ac.view != null) {
            dialog.setView(ac.view);
        }

        dialog.setCancelable(ac.cancelable);
        // Outside touches are set to cancel only when the dialog is cancelable; non-cancelable
        // dialogs keep the holder's own setting.
        if (ac.cancelable) {
            dialog.setCanceledOnTouchOutside(true);
        }
        // The cancel listener is always set to null here, while the dismiss and key listeners come
        // from the params.
        dialog.setOnCancelListener(null);
        dialog.setOnDismissListener(ac.onDismissListener);
        
        DialogInterface.OnKeyListener keyListener = ac.onKeyListener;
        if (keyListener != null) {
            dialog.setOnKeyListener(keyListener);
        }

        return dialog;
    }

    public final void parseGuides(Element container) {
    // Guides are processed in document order, so a formula can use built-ins and guides defined
    // before it but never one defined later.
    LinkedHashMap<String, Double> dst = (LinkedHashMap<String, Double>) this.target;
    for (Object node : PowerPointEditorGeometry.childElements(container)) {
        Element child = (Element) node;
        // count is a running total across both parseGuides calls, so the 257th gd element overall
        // is rejected.
        count++;
        // Every child must be a DrawingML gd element with no children of its own; the first bad
        // child stops the whole container.
        if (count > 256 || !PowerPointEditorGeometry.isDrawingMlElement("gd", child)
                || !PowerPointEditorGeometry.childElements(child).isEmpty()) {
            RsaSsaProtoSerialization.throwEmptyIllegalArgument();
            return;
        }

        String name = child.getAttribute("name");
        // A name must be an identifier of at most 64 chars and must be new, so reusing "w" or an
        // earlier guide name is rejected and stored values are never overwritten.
        if (name.length() > 64 || !name.matches("[A-Za-z_][A-Za-z0-9_]*") || dst.containsKey(name)) {
            RsaSsaProtoSerialization.throwEmptyIllegalArgument();
            return;
        }

        String fmla = child.getAttribute("fmla");
        if (fmla.length() > 256) {
            RsaSsaProtoSerialization.throwEmptyIllegalArgument();
            return;
        }

        String[] tokens = fmla.trim().split("\\s+");
        if (tokens.length < 2 || tokens.length > 4) {
            RsaSsaProtoSerialization.throwEmptyIllegalArgument();
            return;
        }

        String op = tokens[0];
        int argc;
        // Sets the operand count for each operator, and the token count must then equal that count
        // plus one.
        switch (op) {
            case "val":
            case "abs":
            case "sqrt":
                argc = 1;
                break;
            case "min":
            case "max":
            case "sin":
            case "cos":
            case "tan":
            case "at2":
                argc = 2;
                break;
            case "?:":
            case "+-":
            case "+/":
            case "*/":
            case "cat2":
            case "sat2":
            case "mod":
            case "pin":
                argc = 3;
                break;
            default:
                RsaSsaProtoSerialization.throwEmptyIllegalArgument();
                return;
        }

        if (tokens.length != argc + 1) {
            RsaSsaProtoSerialization.throwEmptyIllegalArgument();
            return;
        }

        // Each operand is a map name or, failing that, a literal parsed by parseLongValue; missing
        // operands default to 0, and all three must pass validateFinite.
        double x = lookupValue(tokens[1]);
        validateFinite(x);
        double y = (argc > 1) ? lookupValue(tokens[2]) : 0.0;
        validateFinite(y);
        double z = (argc > 2) ? lookupValue(tokens[3]) : 0.0;
        validateFinite(z);

        double out;
        switch (op) {
            case "val":  out = x;        break;
            // The angle operand is in 60000ths of a degree, reduced modulo 21600000 (360 degrees);
            // "sin 100 5400000" gives 100 * sin(90°) = 100, and a negative angle stays negative
            // after %.
            case "sin":  out = x * Math.sin(Math.toRadians((y % 21600000d) / 60000d)); break;
            case "cos":  out = x * Math.cos(Math.toRadians((y % 21600000d) / 60000d)); break;
            case "tan":  
                double radTan = Math.toRadians((y % 21600000d) / 60000d);
                // Rejects angles where the cosine is within 1e-12 of zero, such as 90 and 270
                // degrees, before the tangent blows up.
                if (Math.abs(Math.cos(radTan)) < 1.0E-12d) { RsaSsaProtoSerialization.throwEmptyIllegalArgument(); return; }
                out = x * Math.tan(radTan);
                break;
            case "at2":  
                if (x == 0.0 && y == 0.0) { RsaSsaProtoSerialization.throwEmptyIllegalArgument(); return; }
                // Converts the result back to 60000ths of a degree: "at2 1 1" gives 45° and so
                // 2700000; both operands zero is rejected.
                out = 60000d * Math.toDegrees(Math.atan2(y, x)); 
                break;
            case "sqrt": 
                if (x < 0.0) { RsaSsaProtoSerialization.throwEmptyIllegalArgument(); return; }
                out = Math.sqrt(x); 
                break;
            // mod is the Euclidean length sqrt(x² + y² + z²): "mod 3 4 12" gives 13.
            case "mod":  out = Math.hypot(Math.hypot(x, y), z); break;
            // Picks y only when x is strictly positive, so x = 0 selects z.
            case "?:":   out = (x > 0.0) ? y : z;       break;
            case "+-":   out = x + y - z;               break;
            case "abs":  out = Math.abs(x);             break;
            case "min":  out = Math.min(x, y);          break;
            case "max":  out = Math.max(x, y);          break;
            case "pin":  
                // Clamps y into the range x to z: "pin 0 150 100" gives 100; a lower bound above
                // the upper bound is rejected.
                if (x > z) { RsaSsaProtoSerialization.throwEmptyIllegalArgument(); return; }
                out = Math.max(x, Math.min(y, z)); 
                break;
            case "+/":   
                if (z == 0.0) { RsaSsaProtoSerialization.throwEmptyIllegalArgument(); return; }
                out = (x + y) / z; 
                break;
            case "*/":   
                if (z == 0.0) { RsaSsaProtoSerialization.throwEmptyIllegalArgument(); return; }
                out = (x * y) / z; 
                break;
            case "cat2":
            case "sat2": {
                // Scales x by y / len or z / len, the cosine or sine of the direction (y, z):
                // "cat2 10 3 4" gives 10 * 3 / 5 = 6 and sat2 gives 8.
                double len = Math.hypot(y, z);
                if (len == 0.0) { RsaSsaProtoSerialization.throwEmptyIllegalArgument(); return; }
                out = x * ("cat2".equals(op) ? y : z) / len; 
                break;
            }
            default:     RsaSsaProtoSerialization.throwEmptyIllegalArgument(); return;
        }

        // The result must also be finite and within 1e12 before it is stored under the guide's
        // name.
        validateFinite(out);
        validateFinite(out);
        dst.put(name, out);
    }
}

    /**
     * Rejects names longer than 64 chars before trimming, looks up the trimmed text, and only
     * passes names missing from the map to parseLongValue as literals.
     */
    public final double lookupValue(String name) {
        if (name.length() > 64) {
            RsaSsaProtoSerialization.throwEmptyIllegalArgument();
            return 0.0;
        }
        String trimmed = name.trim();
        LinkedHashMap<String, Double> db = (LinkedHashMap<String, Double>) this.target;
        Double v = db.get(trimmed);
        return v == null ? PowerPointEditorGeometry.parseLongValue(trimmed) : v;
    }

    /**
     * Grows the buffer when it can't hold length + minExtra chars, to the larger of that sum and
     * twice length; length 10, extra 5 and a 12-char buffer give needed 15 and a 20-char copy. A
     * buffer exactly equal to the sum also grows.
     */
    public final void ensureCapacity(int length, int minExtra) {
        int needed = minExtra + length;
        char[] buffer = (char[]) target;
        if (buffer.length <= needed) {
            int expanded = length << 1;
            if (needed < expanded) {
                needed = expanded;
            }
            target = Arrays.copyOf(buffer, needed);
        }
    }
    /**
     * Each case undoes the orientation handling from onSheetShown, takes the pending id from count
     * and resets it to 0, then runs the menu action only if an item was chosen and the activity
     * reports it can still interact, so the action runs after the sheet has gone.
     */
    @Override
    public final void onSheetDismissed(ActionSheetFragment actionSheetFragment, Object o, int choiceId) {
        switch (kind) {
            case 10: {
                ViewCodeActivity viewCodeActivity = (ViewCodeActivity)this.target;
                viewCodeActivity.restoreReadingOrientationPolicy();
                int selectedActionId = this.count;
                // Clearing count before the check means a later dismissal without a new selection
                // runs nothing.
                this.count = 0;
                if (selectedActionId == 0 || !viewCodeActivity.isScreenUsable()) break;
                viewCodeActivity.executeMenuAction(selectedActionId);
                break;
            }
            case 11: {
                ViewComicActivity viewComicActivity = (ViewComicActivity)this.target;
                viewComicActivity.updateOrientationLock();
                int selectedActionId = this.count;
                this.count = 0;
                if (selectedActionId == 0 || !viewComicActivity.isActiveForInteraction()) break;
                viewComicActivity.handleMenuAction(selectedActionId);
                break;
            }
            case 12: {
                ViewCsvActivity viewCsvActivity = (ViewCsvActivity)this.target;
                viewCsvActivity.restoreReadingOrientationPolicy();
                int selectedActionId = this.count;
                this.count = 0;
                if (selectedActionId == 0 || !viewCsvActivity.isInteractive()) break;
                viewCsvActivity.onMoreMenuItemSelected(selectedActionId);
                break;
            }
            case 15: {
                ViewEmailMsgActivity viewEmailMsgActivity = (ViewEmailMsgActivity)this.target;
                viewEmailMsgActivity.restoreReadingOrientationPolicy();
                int nm = this.count;
                this.count = 0;
                if (nm == 0 || !viewEmailMsgActivity.isViewerReady()) break;
                viewEmailMsgActivity.handleMenuItemAction(nm);
                break;
            }
            case 13: {
                ViewDjvuActivity djvuActivity = (ViewDjvuActivity)this.target;
                djvuActivity.restoreReadingOrientationPolicy();
                int actionIndex = this.count;
                this.count = 0;
                if (actionIndex == 0 || !djvuActivity.isUiAlive()) break;
                djvuActivity.handleMenuAction(actionIndex);
                break;
            }
            case 14: {
                ViewEmailEmlActivity activity = (ViewEmailEmlActivity)this.target;
                activity.restoreReadingOrientationPolicy();
                int prevCount = this.count;
                this.count = 0;
                if (prevCount == 0 || !activity.isActivityInteractive()) break;
                activity.handleActionMenuId(prevCount);
                break;
            }
            case 16: {
                ViewEpubActivity viewEpubActivity = (ViewEpubActivity)this.target;
                viewEpubActivity.restoreReadingOrientationPolicy();
                int ns = this.count;
                this.count = 0;
                if (ns == 0 || !viewEpubActivity.isUiReady()) break;
                viewEpubActivity.handleMenuAction(ns);
                break;
            }
            case 17: {
                ViewFb2Activity viewFb2Activity = (ViewFb2Activity)this.target;
                viewFb2Activity.restoreReadingOrientationPolicy();
                int selectedItem = this.count;
                this.count = 0;
                if (selectedItem == 0 || !viewFb2Activity.isViewerActive()) break;
                viewFb2Activity.handleMenuItem(selectedItem);
                break;
            }
            case 18: {
                ViewHtmlActivity viewHtmlActivity = (ViewHtmlActivity)this.target;
                viewHtmlActivity.restoreReadingOrientationPolicy();
                int n2 = this.count;
                this.count = 0;
                if (n2 == 0 || !viewHtmlActivity.isActivityReady()) break;
                viewHtmlActivity.handleMenuAction(n2);
                break;
            }
            case 19: {
                ViewHwpActivity viewHwpActivity = (ViewHwpActivity)this.target;
                viewHwpActivity.applyOrientationLock();
                int selectedAction = this.count;
                this.count = 0;
                if (selectedAction == 0 || !viewHwpActivity.canInteract()) break;
                viewHwpActivity.handleMenuAction(selectedAction);
                break;
            }
            case 20: {
                ViewIpynbActivity viewIpynbActivity = (ViewIpynbActivity)this.target;
                viewIpynbActivity.restoreReadingOrientationPolicy();
                int nm = this.count;
                this.count = 0;
                if (nm == 0 || !viewIpynbActivity.isViewerReady()) break;
                viewIpynbActivity.onMoreMenuItemSelected(nm);
                break;
            }
            case 21: {
                ViewMarkDownActivity viewMarkDownActivity = (ViewMarkDownActivity)this.target;
                viewMarkDownActivity.restoreReadingOrientationPolicy();
                int nm = this.count;
                this.count = 0;
                if (nm == 0 || !viewMarkDownActivity.isUiInteractive()) break;
                viewMarkDownActivity.handleMenuAction(nm);
                break;
            }
            case 23: {
                ViewMhtmlActivity viewMhtmlActivity = (ViewMhtmlActivity)this.target;
                viewMhtmlActivity.restoreReadingOrientationPolicy();
                int selectedAction = this.count;
                this.count = 0;
                if (selectedAction == 0 || !viewMhtmlActivity.isInteractable()) break;
                viewMhtmlActivity.handleMenuAction(selectedAction);
                break;
            }
            case 22: {
                ViewMathmlActivity viewMathmlActivity = (ViewMathmlActivity)this.target;
                viewMathmlActivity.restoreReadingOrientationPolicy();
                int nm = this.count;
                this.count = 0;
                if (nm == 0 || !viewMathmlActivity.isInteractive()) break;
                viewMathmlActivity.handleMenuAction(nm);
                break;
            }
            case 24: {
                ViewMobiActivity viewMobiActivity = (ViewMobiActivity)this.target;
                viewMobiActivity.restoreReadingOrientationPolicy();
                int nm = this.count;
                this.count = 0;
                if (nm == 0 || !viewMobiActivity.isViewerReady()) break;
                viewMobiActivity.handleMenuAction(nm);
                break;
            }
            case 25: {
                int n2 = this.count;
                this.count = 0;
                // For the ODF viewer the destroyed flag and isDestroyed are checked first; if
                // either holds, orientation is not restored, but count has already been cleared.
                if (((ViewOdfActivity)this.target).destroyed || ((ViewOdfActivity)this.target).isDestroyed()) break;
                ((ViewOdfActivity)this.target).restoreReadingOrientationPolicy();
                if (n2 == 0 || !((ViewOdfActivity)this.target).isReadyForInteraction()) break;
                ((ViewOdfActivity)this.target).handleMenuAction(n2);
                break;
            }
            case 26: {
                int selectedAction2 = this.count;
                this.count = 0;
                // The ODS viewer skips orientation handling and readiness checks and needs only a
                // nonzero id.
                if (selectedAction2 == 0) break;
                ((ViewOdsActivity)this.target).handleMenuAction(selectedAction2);
                break;
            }
            case 27: {
                ViewPgnActivity viewPgnActivity = (ViewPgnActivity)this.target;
                viewPgnActivity.restoreReadingOrientationPolicy();
                int selectedItemId = this.count;
                this.count = 0;
                if (selectedItemId == 0 || !viewPgnActivity.isViewerReady()) break;
                viewPgnActivity.menuAction(selectedItemId);
                break;
            }
            // Any kind not listed above casts target to ViewRtfActivity.
            default: {
                ViewRtfActivity viewRtfActivity = (ViewRtfActivity)this.target;
                viewRtfActivity.restoreReadingOrientationPolicy();
                int selectedItemId = this.count;
                this.count = 0;
                if (selectedItemId == 0 || !viewRtfActivity.isViewReady()) break;
                viewRtfActivity.handleMenuAction(selectedItemId);
            }
        }
    }
    /**
     * Only records the id of an enabled item in count and runs nothing; a disabled item leaves any
     * earlier choice in place until onSheetDismissed consumes it.
     */
    @Override
    public final void onSheetItemSelected(ActionSheetFragment actionSheetFragment, MenuItem menuItem, Object o) {
        switch (kind) {
            case 10: {
                if (!menuItem.isEnabled()) break;
                this.count = menuItem.getItemId();
                break;
            }
            case 11: {
                if (!menuItem.isEnabled()) break;
                this.count = menuItem.getItemId();
                break;
            }
            case 12: {
                if (!menuItem.isEnabled()) break;
                this.count = menuItem.getItemId();
                break;
            }
            case 13: {
                if (!menuItem.isEnabled()) break;
                this.count = menuItem.getItemId();
                break;
            }
            case 14: {
                if (!menuItem.isEnabled()) break;
                this.count = menuItem.getItemId();
                break;
            }
            case 17: {
                if (!menuItem.isEnabled()) break;
                this.count = menuItem.getItemId();
                break;
            }
            case 25: {
                // The ODF viewer also ignores selections made while it is not ready.
                if (!((ViewOdfActivity)this.target).isReadyForInteraction() || !menuItem.isEnabled()) break;
                this.count = menuItem.getItemId();
                break;
            }
            case 15: {
                if (!menuItem.isEnabled()) break;
                this.count = menuItem.getItemId();
                break;
            }
            case 16: {
                if (!menuItem.isEnabled()) break;
                this.count = menuItem.getItemId();
                break;
            }
            case 18: {
                if (!menuItem.isEnabled()) break;
                this.count = menuItem.getItemId();
                break;
            }
            case 19: {
                if (!menuItem.isEnabled()) break;
                this.count = menuItem.getItemId();
                break;
            }
            case 20: {
                if (!menuItem.isEnabled()) break;
                this.count = menuItem.getItemId();
                break;
            }
            case 21: {
                if (!menuItem.isEnabled()) break;
                this.count = menuItem.getItemId();
                break;
            }
            case 23: {
                if (!menuItem.isEnabled()) break;
                this.count = menuItem.getItemId();
                break;
            }
            case 24: {
                if (!menuItem.isEnabled()) break;
                this.count = menuItem.getItemId();
                break;
            }
            case 22: {
                if (!menuItem.isEnabled()) break;
                this.count = menuItem.getItemId();
                break;
            }
            case 26: {
                // The ODS viewer also requires the item to be visible.
                if (!menuItem.isEnabled() || !menuItem.isVisible()) break;
                this.count = menuItem.getItemId();
                break;
            }
            case 27: {
                if (!menuItem.isEnabled()) break;
                this.count = menuItem.getItemId();
                break;
            }
            default: {
                if (!menuItem.isEnabled()) break;
                this.count = menuItem.getItemId();
            }
        }
    }
    /**
     * Each case locks orientation through OfficeDocumentJson.lockOrientation, then lets the
     * activity update the sheet's menu items and hide the promoted tablet action in them.
     */
    @Override
    public final void onSheetShown(ActionSheetFragment actionSheetFragment, Object o) {
        switch (kind) {
            case 10: {
                ViewCodeActivity viewCodeActivity = (ViewCodeActivity)this.target;
                OfficeDocumentJson.lockOrientation(viewCodeActivity);
                viewCodeActivity.updateMenuItems(actionSheetFragment.getMenuItems());
                viewCodeActivity.hidePromotedTabletAction(actionSheetFragment.getMenuItems());
                break;
            }
            case 11: {
                ViewComicActivity viewComicActivity = (ViewComicActivity)this.target;
                OfficeDocumentJson.lockOrientation(viewComicActivity);
                viewComicActivity.updateMenuItems(actionSheetFragment.getMenuItems());
                viewComicActivity.hidePromotedTabletAction(actionSheetFragment.getMenuItems());
                break;
            }
            case 12: {
                ViewCsvActivity viewCsvActivity = (ViewCsvActivity)this.target;
                OfficeDocumentJson.lockOrientation(viewCsvActivity);
                viewCsvActivity.updateMoreMenuItems(actionSheetFragment.getMenuItems());
                viewCsvActivity.hidePromotedTabletAction(actionSheetFragment.getMenuItems());
                break;
            }
            case 13: {
                ViewDjvuActivity djvuActivity = (ViewDjvuActivity)this.target;
                OfficeDocumentJson.lockOrientation(djvuActivity);
                djvuActivity.updateMenuItems(actionSheetFragment.getMenuItems());
                djvuActivity.hidePromotedTabletAction(actionSheetFragment.getMenuItems());
                break;
            }
            case 14: {
                ViewEmailEmlActivity viewEmailEmlActivity = (ViewEmailEmlActivity)this.target;
                OfficeDocumentJson.lockOrientation(viewEmailEmlActivity);
                viewEmailEmlActivity.updateMenuItems(actionSheetFragment.getMenuItems());
                viewEmailEmlActivity.hidePromotedTabletAction(actionSheetFragment.getMenuItems());
                break;
            }
            case 15: {
                ViewEmailMsgActivity activity = (ViewEmailMsgActivity)this.target;
                OfficeDocumentJson.lockOrientation(activity);
                activity.updateMenuItems(actionSheetFragment.getMenuItems());
                activity.hidePromotedTabletAction(actionSheetFragment.getMenuItems());
                break;
            }
            case 16: {
                ViewEpubActivity viewEpubActivity = (ViewEpubActivity)this.target;
                OfficeDocumentJson.lockOrientation(viewEpubActivity);
                viewEpubActivity.updateMenuItems(actionSheetFragment.getMenuItems());
                viewEpubActivity.hidePromotedTabletAction(actionSheetFragment.getMenuItems());
                break;
            }
            case 17: {
                ViewFb2Activity viewFb2Activity = (ViewFb2Activity)this.target;
                OfficeDocumentJson.lockOrientation(viewFb2Activity);
                viewFb2Activity.updateMenuItems(actionSheetFragment.getMenuItems());
                viewFb2Activity.hidePromotedTabletAction(actionSheetFragment.getMenuItems());
                break;
            }
            case 18: {
                ViewHtmlActivity viewHtmlActivity = (ViewHtmlActivity)this.target;
                OfficeDocumentJson.lockOrientation(viewHtmlActivity);
                viewHtmlActivity.updateMenuItems(actionSheetFragment.getMenuItems());
                viewHtmlActivity.hidePromotedTabletAction(actionSheetFragment.getMenuItems());
                break;
            }
            case 19: {
                ViewHwpActivity viewHwpActivity = (ViewHwpActivity)this.target;
                OfficeDocumentJson.lockOrientation(viewHwpActivity);
                viewHwpActivity.updateMenuItems(actionSheetFragment.getMenuItems());
                viewHwpActivity.hidePromotedTabletAction(actionSheetFragment.getMenuItems());
                break;
            }
            case 20: {
                ViewIpynbActivity viewIpynbActivity = (ViewIpynbActivity)this.target;
                OfficeDocumentJson.lockOrientation(viewIpynbActivity);
                viewIpynbActivity.prepareMoreMenuItems(actionSheetFragment.getMenuItems());
                viewIpynbActivity.hidePromotedTabletAction(actionSheetFragment.getMenuItems());
                break;
            }
            case 21: {
                ViewMarkDownActivity viewMarkDownActivity = (ViewMarkDownActivity)this.target;
                OfficeDocumentJson.lockOrientation(viewMarkDownActivity);
                viewMarkDownActivity.updateMenuItems(actionSheetFragment.getMenuItems());
                viewMarkDownActivity.hidePromotedTabletAction(actionSheetFragment.getMenuItems());
                break;
            }
            case 23: {
                ViewMhtmlActivity viewMhtmlActivity = (ViewMhtmlActivity)this.target;
                OfficeDocumentJson.lockOrientation(viewMhtmlActivity);
                viewMhtmlActivity.updateMenuItems(actionSheetFragment.getMenuItems());
                viewMhtmlActivity.hidePromotedTabletAction(actionSheetFragment.getMenuItems());
                break;
            }
            case 22: {
                ViewMathmlActivity viewMathmlActivity = (ViewMathmlActivity)this.target;
                OfficeDocumentJson.lockOrientation(viewMathmlActivity);
                viewMathmlActivity.updateMenuItems(actionSheetFragment.getMenuItems());
                viewMathmlActivity.hidePromotedTabletAction(actionSheetFragment.getMenuItems());
                break;
            }
            case 24: {
                ViewMobiActivity viewMobiActivity = (ViewMobiActivity)this.target;
                OfficeDocumentJson.lockOrientation(viewMobiActivity);
                viewMobiActivity.updateMenuItems(actionSheetFragment.getMenuItems());
                viewMobiActivity.hidePromotedTabletAction(actionSheetFragment.getMenuItems());
                break;
            }
            case 25: {
                ViewOdfActivity odf = (ViewOdfActivity)this.target;
                // The ODF viewer does nothing at all unless it is ready, so no lock is taken that
                // dismissal would need to undo.
                if (odf.isReadyForInteraction()) {
                    OfficeDocumentJson.lockOrientation(odf);
                    odf.updateMenuItems(actionSheetFragment.getMenuItems());
                    odf.hidePromotedTabletAction(actionSheetFragment.getMenuItems());
                }
                break;
            }
            case 26: {
                ViewOdsActivity sheet = (ViewOdsActivity)this.target;
                // The ODS viewer takes no orientation lock and calls refreshContent so the sheet
                // shows the updated items.
                sheet.updateMenuItems(actionSheetFragment.getMenuItems());
                sheet.hidePromotedTabletAction(actionSheetFragment.getMenuItems());
                actionSheetFragment.refreshContent();
                break;
            }
            case 27: {
                ViewPgnActivity pgn = (ViewPgnActivity)this.target;
                OfficeDocumentJson.lockOrientation(pgn);
                pgn.updateMenuItems(actionSheetFragment.getMenuItems());
                pgn.hidePromotedTabletAction(actionSheetFragment.getMenuItems());
                break;
            }
            default: {
                ViewRtfActivity viewRtfActivity = (ViewRtfActivity)this.target;
                OfficeDocumentJson.lockOrientation(viewRtfActivity);
                viewRtfActivity.updateMenuItems(actionSheetFragment.getMenuItems());
                viewRtfActivity.hidePromotedTabletAction(actionSheetFragment.getMenuItems());
            }
        }
    }

    /**
     * Returns the char buffer to the shared CharArrayPool; the size check and add happen under the
     * pool's lock, so concurrent recyclers can't overshoot the limit.
     */
    public final void recycle() {
        CharArrayPool pool = CharArrayPool.INSTANCE;
        char[] buffer = (char[]) target;
        // getClass on each reference throws NullPointerException if it is null.
        pool.getClass();
        buffer.getClass();
        synchronized (pool) {
            int capacity = pool.size;
            int incoming = buffer.length;
            
            // A buffer is pooled only if the pooled total stays strictly below
            // JsonPoolConfig.POOL_SIZE; one that would reach or pass it is simply not kept.
            if (incoming + capacity < JsonPoolConfig.POOL_SIZE) {
                pool.size = capacity + incoming;
                pool.arrays.addLast(buffer);
            }
        }
    }

    /**
     * Removes a record from the 1-based heap in target, whose last entry sits at index count, by
     * moving that last entry into the freed slot and sifting it down or up by timestamp.
     */
    public final void removeFromHeap(PooledRecord pooledRecord) {
        int idx = pooledRecord.poolIndex;
        // poolIndex -1 marks a record not in the heap; it is reported through ErrorReporter2 and
        // the heap is left unchanged.
        if (idx == -1) {
            ErrorReporter2.reportFailure("Failed requirement.");
            return;
        }
        int last = this.count;
        PooledRecord tail = ((PooledRecord[]) this.target)[last];
        // Fails with NullPointerException if the slot at count is empty.
        tail.getClass();

        // The removed record is marked absent and the last slot cleared before any moves, so count
        // already excludes the old tail during sifting.
        pooledRecord.poolIndex = -1;
        ((PooledRecord[]) this.target)[last] = null;
        this.count--;

        // Removing the last entry itself leaves nothing to move.
        if (pooledRecord == tail) {
            return;
        }

        long dl = tail.timestamp - pooledRecord.timestamp;
        // With equal timestamps the tail fits the hole as is, and heap order needs no change.
        if (Equality.compare(0L, dl) == 0) {
            ((PooledRecord[]) this.target)[idx] = tail;
            tail.poolIndex = idx;
            return;
        }

        // A tail later than the removed record can only violate order below the hole, so it sifts
        // down; an earlier one sifts up.
        if (Equality.compare(0L, dl) < 0) {
            // Sift the moved record down the heap
            while (true) {
                // Children of slot k sit at 2k and 2k + 1, so the children of slot 3 are 6 and 7.
                int left = idx << 1;
                int right = left + 1;
                // Picks the child with the earlier timestamp, the right one on a tie, or null when
                // no child index is within count.
                PooledRecord child = 
                        (right <= this.count) ? 
                            (Equality.compare(0L, 
                                ((((PooledRecord[]) this.target)[right]).timestamp - 
                                 (((PooledRecord[]) this.target)[left]).timestamp)) < 0 ? 
                                ((PooledRecord[]) this.target)[left] : 
                                ((PooledRecord[]) this.target)[right]) : 
                            ((left > this.count) ? null : 
                                ((PooledRecord[]) this.target)[left]);

                if (child == null) {
                    break;
                }

                // Stops once the earlier child is not earlier than the tail, which is the slot the
                // tail belongs in.
                if (Equality.compare(0L, child.timestamp - tail.timestamp) <= 0) {
                    break;
                }

                // Moves the child up into the hole and follows it down to its old slot, keeping
                // poolIndex in step with each array write.
                int swapIdx = child.poolIndex;
                child.poolIndex = idx;
                ((PooledRecord[]) this.target)[idx] = child;
                idx = swapIdx;
            }

            ((PooledRecord[]) this.target)[idx] = tail;
            tail.poolIndex = idx;
        } else {
            siftUp(idx, tail);
        }
    }

    /**
     * Moves parents down while record is earlier than them, then writes record into the final slot
     * and sets its poolIndex, so every entry's poolIndex matches its array slot.
     */
    public final void siftUp(int i, PooledRecord record) {
        int k = i;
        // Slot 1 is the root, so the loop ends there at the latest.
        while (k > 1) {
            int parent = k >> 1;
            PooledRecord parentRecord = ((PooledRecord[]) this.target)[parent];
            parentRecord.getClass();
            long diff = record.timestamp - parentRecord.timestamp;
            // Equal timestamps stop the climb, so a record never passes a parent with the same
            // timestamp.
            if (Equality.compare(0L, diff) <= 0) {
                break;
            }
            parentRecord.poolIndex = k;
            ((PooledRecord[]) this.target)[k] = parentRecord;
            k = parent;
        }
        ((PooledRecord[]) this.target)[k] = record;
        record.poolIndex = k;
    }

    /**
     * Appends text to the char buffer, with count as the used length; text must be non-null, as
     * getClass enforces.
     */
    public final void append(String text) {
        text.getClass();
        int strLen = text.length();
        // An empty string returns early, so the buffer is neither grown nor touched.
        if (strLen == 0) return;
        
        int currentSize = count;
        // Makes room for count + strLen chars before copying, so getChars never writes past the
        // end.
        ensureCapacity(currentSize, strLen);
        
        char[] buffer = (char[]) target;
        int dstBegin = count;
        text.getChars(0, text.length(), buffer, dstBegin);
        
        count += strLen;
    }

    @Override
    public final void update(byte[] in, int inOff, int len) {
        ((ByteSink) this.target).update(in, inOff, len);
    }

    @Override
    public final String toString() {
        // Kind 6 is the char buffer and yields only its first count chars; every other kind falls
        // back to Object.toString.
        switch (kind) {
            case 6:
                return new String((char[]) target, 0, count);
        }
        return super.toString();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so any throwable, checked or not, passes through
        // without being declared; the RuntimeException return type lets callers write "throw
        // rethrow(t)".
        throw (T) thrown;
    }
}
