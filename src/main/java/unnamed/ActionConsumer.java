/*
 * Routes a single Consumer callback to one of thirty behaviours against the context object
 * captured with it, chosen by the byte code fixed at construction. Each accept call reads both
 * final fields, casts the context and the incoming value to the types its case expects, and runs
 * that case once. The instance keeps no other state. Callers must pair each code with a matching
 * context and argument type, because a mismatch only shows up as a ClassCastException when accept
 * runs. The cases delegate to list edits, selection removal, UI visibility toggles or per-activity
 * menu refreshes.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.apache.poi.hssf.record.RecordFactory;
import net.telrario.officereader.databinding.FgDocsBinding;
import net.telrario.officereader.executors.OpenFileExecutor;
import net.telrario.officereader.model.RecentItem;
import net.telrario.officereader.model.StarItem;
import net.telrario.officereader.ui.RecentFileRecoveryController;
import net.telrario.officereader.ui.SwipeRefreshLayoutHelper;
import net.telrario.officereader.ui.activities.StableReadingChrome;
import net.telrario.officereader.ui.activities.ViewCloudFilesActivity;
import net.telrario.officereader.ui.activities.ViewCloudOfficeActivity;
import net.telrario.officereader.ui.activities.ViewCodeActivity;
import net.telrario.officereader.ui.activities.ViewComicActivity;
import net.telrario.officereader.ui.activities.ViewEmailEmlActivity;
import net.telrario.officereader.ui.activities.ViewEmailMsgActivity;
import net.telrario.officereader.ui.activities.ViewEpubActivity;
import net.telrario.officereader.ui.activities.ViewFb2Activity;
import net.telrario.officereader.ui.activities.ViewIpynbActivity;
import net.telrario.officereader.ui.activities.ViewMarkDownActivity;
import net.telrario.officereader.ui.activities.ViewMhtmlActivity;
import net.telrario.officereader.ui.activities.ViewMobiActivity;
import net.telrario.officereader.ui.activities.ViewOdfActivity;
import net.telrario.officereader.ui.activities.ViewOdsActivity;
import net.telrario.officereader.ui.adapters.RecentItemAdapter;
import net.telrario.officereader.ui.adapters.StarredItemAdapter;
import net.telrario.officereader.ui.fragments.home.RecentFragment;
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

public final class ActionConsumer implements Consumer {
   /**
    * Selects the branch in accept: 0 to 28 have their own cases, and every other value falls to
    * the ViewOdsActivity branch.
    */
   public final byte action;
   /**
    * Receiver for the chosen case; its runtime type must be the one that case casts it to.
    */
   public final Object context;

   public ActionConsumer(byte action, Object context) {
      this.action = action;
      this.context = context;
   }

   @Override
   public final void accept(Object fst) {
      Object target = this.context;
      switch(action) {
      case 0:
         ((KeybaseImpl)target).removeField((Integer)fst);
         break;
      case 1:
         // Lists the consumed entry by name, as the captured Lister prints it.
         System.out.println(((TarArchiveEntry)fst).getName());
         break;
      case 2:
         ((ChunkGroup)target).record((Chunk)fst);
         break;
      case 3:
         ((EscherTextboxWrapper)target).setShapeId((Integer)fst);
         break;
      case 4: {
         PageBreakRecord record = (PageBreakRecord)target;
         PageBreakRecord.Break pageBreak = (PageBreakRecord.Break)fst;
         // Files the consumed break into the record under its own main value.
         record.addBreak(pageBreak.getMain(), pageBreak.getSubFrom(), pageBreak.getSubTo());
         break;
      }
      case 5:
         ((Set)target).add((PropertySource)fst);
         break;
      case 6: {
         RecentFragment fragment = (RecentFragment)target;
         Boolean refreshing = (Boolean)fst;
         FgDocsBinding binding = fragment.binding;
         // The refresh indicator is only updated while the fragment still holds a binding; with a
         // null binding the call is skipped without error.
         if (binding != null) {
            SwipeRefreshLayoutHelper.refresh(binding.swipeRefreshLayout, refreshing);
         }
         break;
      }
      case 7:
         ((RecentFileRecoveryController)target).open((RecentItem)fst);
         break;
      case 8: {
         RecentItemAdapter recentAdapter = (RecentItemAdapter)target;
         List selected = (List)fst;
         // Puts the selected keys into a set so that each adapter item is checked in constant
         // expected time and repeated selections collapse into one key.
         Set selectedKeys = new HashSet();
         for (SelectedFile file : (List<SelectedFile>)selected) {
            selectedKeys.add(file.getKey());
         }
         ArrayList kept = new ArrayList();
         List removed = new ArrayList();
         Iterator iterator = recentAdapter.items.iterator();

         // Splits the current items and keeps their order. For items A, B and C with B selected,
         // removed becomes [B] and kept becomes [A, C]. An item for which SelectedFile.from
         // returns null is always kept.
         while(iterator.hasNext()) {
            Object next = iterator.next();
            RecentItem item = (RecentItem)next;
            SelectedFile file = SelectedFile.from(item);
            if (file != null && selectedKeys.contains(file.getKey())) {
               removed.add(item);
            } else {
               kept.add(item);
            }
         }

         // The callback receives the removed items before submitItems runs, so it is notified
         // while the adapter still holds the old list. With no callback, the removal shows only
         // through the new list.
         if (recentAdapter.updateCallback != null) {
            recentAdapter.updateCallback.onItemsRemoved(removed);
         }

         recentAdapter.submitItems(kept);
         break;
      }
      case 9: {
         Context appContext = (Context)target;
         RecentItem item = (RecentItem)fst;
         // Opens the recent file from its stored path and data string; here the context must be an
         // Android Context.
         OpenFileExecutor.newInstance(appContext, item.fileFullPath, item.dataString).execute();
         break;
      }
      case 10:
         // The shrunk RecordFactory list handler has no counterpart in the served POI, and no
         // caller builds kind 10.
         throw new UnsupportedOperationException("record list handler");
      case 11:
         ((StableReadingChrome)target).setVisible((Boolean)fst, true);
         break;
      case 12: {
         // Same filtering as case 8, applied to the starred adapter's items and its callback.
         StarredItemAdapter starredAdapter = (StarredItemAdapter)target;
         List selected = (List)fst;
         Set selectedKeys = new HashSet();
         for (SelectedFile file : (List<SelectedFile>)selected) {
            selectedKeys.add(file.getKey());
         }
         ArrayList kept = new ArrayList();
         List removed = new ArrayList();
         Iterator iterator = starredAdapter.items.iterator();

         while(iterator.hasNext()) {
            StarItem item = (StarItem)iterator.next();
            SelectedFile file = SelectedFile.from(item);
            if (file != null && selectedKeys.contains(file.getKey())) {
               removed.add(item);
            } else {
               kept.add(item);
            }
         }

         if (starredAdapter.updateCallback != null) {
            starredAdapter.updateCallback.onItemsRemoved(removed);
         }

         starredAdapter.submitItems(kept);
         break;
      }
      case 13: {
         TestCaseImpl.FilesImpl files = (TestCaseImpl.FilesImpl)target;
         Integer index = (Integer)fst;
         files.removeFile(index);
         break;
      }
      case 14: {
         TestsDocumentImpl.TestsImpl tests = (TestsDocumentImpl.TestsImpl)target;
         Integer index = (Integer)fst;
         tests.removeTest(index);
         break;
      }
      case 15:
         ((UnionDocumentImpl.UnionImpl)target).removeSimpleType((Integer)fst);
         break;
      case 16: {
         ViewCloudFilesActivity cloudFiles = (ViewCloudFilesActivity)target;
         boolean visible = ((Boolean)fst).booleanValue();
         // Acts only when the request differs from systemUiVisible, so repeated equal requests
         // neither restamp the time nor re-animate. For example, false while the UI is shown hides
         // it, records uptimeMillis, resets scroll state and animates the app bar out.
         if (visible != cloudFiles.systemUiVisible) {
            if (visible) {
               cloudFiles.showSystemUI();
            } else {
               cloudFiles.hideSystemUI();
            }

            cloudFiles.lastActionTime = SystemClock.uptimeMillis();
            cloudFiles.resetScrollState();
            cloudFiles.animateAppBarVisibility(visible, true);
         }
         break;
      }
      case 17: {
         ViewCloudOfficeActivity cloudOffice = (ViewCloudOfficeActivity)target;
         boolean visible = ((Boolean)fst).booleanValue();
         // Same toggle as case 16, but it stamps lastTouchTime and runs no app bar animation.
         if (visible != cloudOffice.systemUiVisible) {
            if (visible) {
               cloudOffice.showSystemUI();
            } else {
               cloudOffice.hideSystemUI();
            }

            cloudOffice.lastTouchTime = SystemClock.uptimeMillis();
            cloudOffice.resetScrollState();
         }
         break;
      }
      case 18: {
         ViewCodeActivity activity = (ViewCodeActivity)target;
         List items = (List)fst;
         // Cases 18 to 28 and the default all pass the consumed list to the matching viewer
         // activity's updateMenuItems.
         activity.updateMenuItems(items);
         break;
      }
      case 19: {
         ViewComicActivity activity = (ViewComicActivity)target;
         List items = (List)fst;
         activity.updateMenuItems(items);
         break;
      }
      case 20: {
         ViewEmailEmlActivity activity = (ViewEmailEmlActivity)target;
         List items = (List)fst;
         activity.updateMenuItems(items);
         break;
      }
      case 21: {
         ViewEmailMsgActivity activity = (ViewEmailMsgActivity)target;
         List items = (List)fst;
         activity.updateMenuItems(items);
         break;
      }
      case 22: {
         ViewEpubActivity activity = (ViewEpubActivity)target;
         List items = (List)fst;
         activity.updateMenuItems(items);
         break;
      }
      case 23: {
         ViewFb2Activity activity = (ViewFb2Activity)target;
         List items = (List)fst;
         activity.updateMenuItems(items);
         break;
      }
      case 24: {
         ViewIpynbActivity activity = (ViewIpynbActivity)target;
         List items = (List)fst;
         activity.prepareMoreMenuItems(items);
         break;
      }
      case 25: {
         ViewMarkDownActivity activity = (ViewMarkDownActivity)target;
         List items = (List)fst;
         activity.updateMenuItems(items);
         break;
      }
      case 26: {
         ViewMhtmlActivity activity = (ViewMhtmlActivity)target;
         List items = (List)fst;
         activity.updateMenuItems(items);
         break;
      }
      case 27: {
         ViewMobiActivity activity = (ViewMobiActivity)target;
         List items = (List)fst;
         activity.updateMenuItems(items);
         break;
      }
      case 28: {
         ViewOdfActivity activity = (ViewOdfActivity)target;
         List items = (List)fst;
         activity.updateMenuItems(items);
         break;
      }
      // Also catches any code outside 0 to 28. An unexpected code is therefore treated as a
      // ViewOdsActivity and fails with ClassCastException if the context is anything else.
      default: {
         ViewOdsActivity activity = (ViewOdsActivity)target;
         List items = (List)fst;
         activity.updateMenuItems(items);
      }
      }

   }
}
