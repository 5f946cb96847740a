/*
 * Routes each accepted value to one of many unrelated actions, chosen by the byte id fixed at
 * construction. Each branch casts the target and the value to the types its action needs, so an
 * instance works only with the pairing its id expects; a mismatch fails with ClassCastException
 * inside accept. The branches remove entries by index from XML bean objects, copy data into POI
 * records, fill a property-source set, drive a refresh indicator, prune recent or starred adapters
 * by a selection, open a recent file, or pass menu-item lists to viewer activities.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Consumer;

import org.apache.poi.hssf.record.RecordFactory;
import net.telrario.officereader.databinding.FgDocsBinding;
import net.telrario.officereader.executors.OpenFileExecutor;
import net.telrario.officereader.model.RecentItem;
import net.telrario.officereader.model.StarItem;
import net.telrario.officereader.ui.RecentFileRecoveryController;
import net.telrario.officereader.ui.SwipeRefreshLayoutHelper;
import net.telrario.officereader.ui.activities.ViewCodeActivity;
import net.telrario.officereader.ui.activities.ViewComicActivity;
import net.telrario.officereader.ui.activities.ViewEmailEmlActivity;
import net.telrario.officereader.ui.activities.ViewEmailMsgActivity;
import net.telrario.officereader.ui.activities.ViewEpubActivity;
import net.telrario.officereader.ui.activities.ViewFb2Activity;
import net.telrario.officereader.ui.activities.ViewHtmlActivity;
import net.telrario.officereader.ui.activities.ViewHwpActivity;
import net.telrario.officereader.ui.activities.ViewIpynbActivity;
import net.telrario.officereader.ui.activities.ViewMarkDownActivity;
import net.telrario.officereader.ui.activities.ViewMhtmlActivity;
import net.telrario.officereader.ui.activities.ViewMobiActivity;
import net.telrario.officereader.ui.activities.ViewOdfActivity;
import net.telrario.officereader.ui.activities.ViewOdsActivity;
import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.ui.adapters.RecentItemAdapter;
import net.telrario.officereader.ui.adapters.StarredItemAdapter;
import net.telrario.officereader.ui.fragments.home.RecentFragment;
import net.telrario.officereader.ui.listeners.OnUpdateCallback;
import net.telrario.officereader.ui.selection.SelectedFile;

import org.apache.commons.compress.archivers.Lister;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.logging.log4j.util.PropertySource;
import org.apache.poi.hslf.record.EscherTextboxWrapper;
import org.apache.poi.hsmf.datatypes.Chunk;
import org.apache.poi.hsmf.datatypes.ChunkGroup;
import org.apache.poi.hssf.record.PageBreakRecord;
import org.apache.xmlbeans.impl.xb.ltgfmt.impl.TestCaseImpl;
import org.apache.xmlbeans.impl.xb.ltgfmt.impl.TestsDocumentImpl;
import org.apache.xmlbeans.impl.xb.xsdschema.impl.KeybaseImpl;
import org.apache.xmlbeans.impl.xb.xsdschema.impl.UnionDocumentImpl;

/* Consumer whose action on the accepted value is selected by id. */
public final class DispatchingConsumer implements Consumer {
    /**
     * Branch selector: ids 0 to 9 and 11 to 28 have their own cases, and every other value, 10
     * included, reaches the default branch.
     */
    public final byte id;
    /**
     * Receiver of the chosen action; its runtime type must match the id, and case 1 ignores it.
     */
    public final Object target;

    public DispatchingConsumer(byte id, Object target) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void accept(Object obj) {
        // Loop index shared by the pruning cases 8 and 11; being local, it starts at 0 on every
        // call.
        int i = 0;
        switch (this.id) {
            // The value is an Integer index that is unboxed before removal, so a null value throws
            // NullPointerException.
            case 0:
                ((KeybaseImpl) this.target).removeField(((Integer) obj).intValue());
                return;
            case 1:
                // The archive lister prints each entry's name.
                System.out.println(((TarArchiveEntry) obj).getName());
                return;
            case 2:
                ((ChunkGroup) this.target).record((Chunk) obj);
                return;
            case 3:
                Integer num = (Integer) obj;
                EscherTextboxWrapper escherTextboxWrapper = (EscherTextboxWrapper) this.target;
                escherTextboxWrapper.setShapeId(num);
                return;
            case 4:
                PageBreakRecord pageBreakRecord = (PageBreakRecord) this.target;
                PageBreakRecord.Break breakR = (PageBreakRecord.Break) obj;
                // Only the break's main position and its sub range are copied; the target record
                // gets a new break through addBreak, not the value object.
                pageBreakRecord.addBreak(breakR.getMain(), breakR.getSubFrom(), breakR.getSubTo());
                return;
            // Whether a repeated source is stored twice depends on the target set's own equality
            // rules.
            case 5:
                ((Set) this.target).add((PropertySource) obj);
                return;
            case 6:
                RecentFragment recentFragment = (RecentFragment) this.target;
                Boolean bool = (Boolean) obj;
                FgDocsBinding docsBinding = recentFragment.binding;
                // Without a binding the Boolean is dropped and no refresh state changes.
                if (docsBinding != null) {
                    SwipeRefreshLayoutHelper.refresh(docsBinding.swipeRefreshLayout, bool);
                    return;
                }
                return;
            case 7:
                ((RecentFileRecoveryController) this.target).open((RecentItem) obj);
                return;
            // Splits the adapter's recent items by a selection. Example: items A, B, C with
            // selected key {B} give removed [B] and kept [A, C]; the callback hears of [B] before
            // the adapter receives [A, C].
            case 8:
                RecentItemAdapter recentItemAdapter = (RecentItemAdapter) this.target;
                List list = (List) obj;
                // Keys go in a HashSet, so repeated selections collapse and each membership test
                // is a hash lookup. An empty selection removes nothing, but the callback still
                // gets an empty list and every item is resubmitted.
                HashSet hashSet = new HashSet();
                for (SelectedFile key : (List<SelectedFile>) list) {
                    hashSet.add(key.getKey());
                }
                ArrayList<RecentItem> arrayList = new ArrayList<>();
                ArrayList arrayList2 = new ArrayList();
                ArrayList items = recentItemAdapter.items;
                int size = items.size();
                while (i < size) {
                    RecentItem recentItem = (RecentItem) items.get(i);
                    // Incremented before the branch so the continue below cannot skip it.
                    i++;
                    SelectedFile from = SelectedFile.from(recentItem);
                    // Items that SelectedFile.from maps to null are always kept.
                    if (from != null && hashSet.contains(from.getKey())) {
                        arrayList2.add(recentItem);
                        continue;
                    }
                    arrayList.add(recentItem);
                }
                OnUpdateCallback onUpdateCallback = recentItemAdapter.updateCallback;
                // The callback is optional; when it is absent, removed items are not reported and
                // only the kept list is submitted.
                if (onUpdateCallback != null) {
                    onUpdateCallback.onItemsRemoved(arrayList2);
                }
                // The adapter gets a new list holding the kept items in their original order.
                recentItemAdapter.submitItems(arrayList);
                return;
            case 9:
                Context context = (Context) this.target;
                RecentItem openItem = (RecentItem) obj;
                // A new executor is built on each call from the target Context and the item's full
                // path and data string.
                OpenFileExecutor.newInstance(context, openItem.fileFullPath, openItem.dataString).execute();
                return;
            // Same split as case 8 for starred items: selected keys are removed and reported
            // through the optional callback first, then the rest are resubmitted in order.
            case 11:
                StarredItemAdapter starredItemAdapter = (StarredItemAdapter) this.target;
                List list2 = (List) obj;
                HashSet hashSet2 = new HashSet();
                for (SelectedFile key2 : (List<SelectedFile>) list2) {
                    hashSet2.add(key2.getKey());
                }
                ArrayList<StarItem> arrayList3 = new ArrayList<>();
                ArrayList arrayList4 = new ArrayList();
                ArrayList starredItems = starredItemAdapter.items;
                int size2 = starredItems.size();
                while (i < size2) {
                    StarItem starItem2 = (StarItem) starredItems.get(i);
                    i++;
                    SelectedFile from2 = SelectedFile.from(starItem2);
                    if (from2 != null && hashSet2.contains(from2.getKey())) {
                        arrayList4.add(starItem2);
                        continue;
                    }
                    arrayList3.add(starItem2);
                }
                OnUpdateCallback onUpdateCallback2 = starredItemAdapter.updateCallback;
                if (onUpdateCallback2 != null) {
                    onUpdateCallback2.onItemsRemoved(arrayList4);
                }
                starredItemAdapter.submitItems(arrayList3);
                return;
            // Cases 12 to 14 remove an element by Integer index from the target XML bean, with the
            // same null rule as case 0.
            case 12:
                ((TestCaseImpl.FilesImpl) this.target).removeFile(((Integer) obj).intValue());
                return;
            case 13:
                ((TestsDocumentImpl.TestsImpl) this.target).removeTest(((Integer) obj).intValue());
                return;
            case 14:
                ((UnionDocumentImpl.UnionImpl) this.target).removeSimpleType(((Integer) obj).intValue());
                return;
            // Cases 15 to 28 hand the value, a list of menu items, to the viewer activity whose
            // type the id selects.
            case 15:
                ViewCodeActivity viewCodeActivity = (ViewCodeActivity) this.target;
                List list3 = (List) obj;
                viewCodeActivity.updateMenuItems(list3);
                return;
            case 16:
                ViewComicActivity viewComicActivity = (ViewComicActivity) this.target;
                List list4 = (List) obj;
                viewComicActivity.updateMenuItems(list4);
                return;
            case 17:
                ViewEmailEmlActivity viewEmailEmlActivity = (ViewEmailEmlActivity) this.target;
                List list5 = (List) obj;
                viewEmailEmlActivity.updateMenuItems(list5);
                return;
            case 18:
                ViewEmailMsgActivity viewEmailMsgActivity = (ViewEmailMsgActivity) this.target;
                List list6 = (List) obj;
                ThreadPoolExecutor threadPoolExecutor = ViewEmailMsgActivity.backgroundExecutor;
                viewEmailMsgActivity.updateMenuItems(list6);
                return;
            case 19:
                ViewEpubActivity viewEpubActivity = (ViewEpubActivity) this.target;
                List list7 = (List) obj;
                viewEpubActivity.updateMenuItems(list7);
                return;
            case 20:
                ViewFb2Activity viewFb2Activity = (ViewFb2Activity) this.target;
                List list8 = (List) obj;
                viewFb2Activity.updateMenuItems(list8);
                return;
            case 21:
                ViewHtmlActivity viewHtmlActivity = (ViewHtmlActivity) this.target;
                List list9 = (List) obj;
                float[] invertMatrix = ViewHtmlActivity.NIGHT_MODE_INVERT_MATRIX;
                viewHtmlActivity.updateMenuItems(list9);
                return;
            case 22:
                ViewHwpActivity viewHwpActivity = (ViewHwpActivity) this.target;
                List list10 = (List) obj;
                viewHwpActivity.updateMenuItems(list10);
                return;
            // This viewer takes its list through prepareMoreMenuItems instead of updateMenuItems.
            case 23:
                ViewIpynbActivity viewIpynbActivity = (ViewIpynbActivity) this.target;
                List list11 = (List) obj;
                viewIpynbActivity.prepareMoreMenuItems(list11);
                return;
            case 24:
                ViewMarkDownActivity viewMarkDownActivity = (ViewMarkDownActivity) this.target;
                List list12 = (List) obj;
                viewMarkDownActivity.updateMenuItems(list12);
                return;
            case 25:
                ViewMhtmlActivity viewMhtmlActivity = (ViewMhtmlActivity) this.target;
                List list13 = (List) obj;
                viewMhtmlActivity.updateMenuItems(list13);
                return;
            case 26:
                ViewMobiActivity viewMobiActivity = (ViewMobiActivity) this.target;
                List list14 = (List) obj;
                viewMobiActivity.updateMenuItems(list14);
                return;
            case 27:
                ViewOdfActivity viewOdfActivity = (ViewOdfActivity) this.target;
                List list15 = (List) obj;
                viewOdfActivity.updateMenuItems(list15);
                return;
            case 28:
                ViewOdsActivity viewOdsActivity = (ViewOdsActivity) this.target;
                List list16 = (List) obj;
                viewOdsActivity.updateMenuItems(list16);
                return;
            // Any id without its own case, including 10, 29 and above, and negative bytes, treats
            // the target as ViewPdfActivity, so a wrong id here shows up as a ClassCastException.
            default:
                ViewPdfActivity viewPdfActivity = (ViewPdfActivity) this.target;
                List list17 = (List) obj;
                viewPdfActivity.updateMenuItems(list17);
                return;
        }
    }
}
