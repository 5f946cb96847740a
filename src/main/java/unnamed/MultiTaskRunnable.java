/*
 * Runs one of five deferred jobs chosen by kind, keeping the job's target in owner, up to three
 * arguments in first, second and third, and an id. Kind 0 loads a text document for a
 * HighlightJsView; kind 1 installs a loaded office document into the editor view model; kinds 2
 * and 3 deliver a pivot records page or table list to the details dialog; every other kind
 * forwards to SSControl.applyAutoFilter. Kinds 0, 2 and 3 drop their result when a newer request
 * has superseded it, and kind 1 drops it once the view model is cleared.
 */
package unnamed;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmelia.highlightjs.HighlightJsView;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import net.telrario.office.fc.xls.Reader.PivotTableDetails;
import net.telrario.office.ss.control.SSControl;
import net.telrario.office.ss.model.baseModel.Sheet;
import net.telrario.office.ss.model.style.AutoFilterRule;
import net.telrario.office.system.LatestTaskExecutor;
import net.telrario.officereader.R;
import net.telrario.officereader.services.officeedit.OfficeEditorDocumentStore;
import net.telrario.officereader.services.officeedit.OfficeProviderOriginalDocumentStore;
import net.telrario.officereader.ui.fragments.dialogs.PivotDetailsDialogFragment;
import net.telrario.officereader.utils.XmlDisplayFormatter;
import net.telrario.officereader.viewmodels.OfficeEditorViewModel;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MultiTaskRunnable implements Runnable {
   /**
    * Selects the branch in run; 0 to 3 have their own case and any other value means the
    * auto-filter job, so owner and the arguments must match the types that branch casts to.
    */
   public final byte kind;
   public final Object owner;
   public final Object first;
   public final Object second;
   public final Object third;
   /**
    * Compared with the view's latest id in kind 0, passed to the latest-task check in kinds 2 and
    * 3, and stored as the loaded version in kind 1.
    */
   public final long requestId;

   /**
    * Builds a kind 0 load job; filter may be null, which skips the compact-XML pass.
    */
   public MultiTaskRunnable(HighlightJsView view, DocumentSource source, File file, ContentFilter filter, long requestId) {
      this.kind = 0;
      this.owner = view;
      this.first = source;
      this.second = file;
      this.third = filter;
      this.requestId = requestId;
   }

   @Override
   public final void run() {
      try {
         switch (this.kind) {
            case 0: {
               HighlightJsView view = (HighlightJsView) this.owner;
               DocumentSource source = (DocumentSource) this.first;
               File file = (File) this.second;
               ContentFilter filter = (ContentFilter) this.third;
               long requestId = this.requestId;
               // Document that has to be closed when loading fails after it was opened.
               ChunkedTextDocument toClose = null;
               ChunkedTextDocument staleDocument = null;
               try {
                  try {
                     // Closes and forgets the view's current document before opening the next, so
                     // at most one stays attached to the view.
                     if (view.document != null) {
                        view.document.close();
                        view.document = null;
                     }
                     ChunkedTextDocument document = ChunkedTextDocument.open(source.open(), file);
                     toClose = document;
                     // The compact-XML pass needs a filter and exactly one chunk; with offsets [0]
                     // the end falls back to document.length, so the whole text is read,
                     // reformatted and reopened from memory only when formatting changed it.
                     if (filter != null && document.chunkOffsets.size() == 1) {
                        long start = (Long) document.chunkOffsets.get(0);
                        ArrayList offsets = document.chunkOffsets;
                        String text = document.readRange(start,
                              1 < offsets.size() ? ((Long) offsets.get(1)).longValue() : document.length);
                        String compact = XmlDisplayFormatter.formatCompactXml(text);
                        if (compact != null && !compact.equals(text)) {
                           // toClose is repointed to the replacement so the current document is
                           // the one closed if a later step fails.
                           document.close();
                           document = ChunkedTextDocument.open(new StringReader(compact), file);
                           toClose = document;
                        }
                     }
                     WorkerGuard.check();
                     if (requestId != view.loadGeneration || view.destroyed) {
                        // A newer request replaced this one or the view was released.
                        toClose = null;
                        staleDocument = document;
                     } else {
                        // Ownership moves to the view, so toClose is cleared before view.i is
                        // called with 0 and the request id, and the return skips all cleanup
                        // below.
                        view.document = document;
                        toClose = null;
                        view.i(0, requestId, null);
                        return;
                     }
                  } catch (Exception ex) {
                     // Failures from opening, reading or formatting are reported on the view's
                     // thread through a kind 1 HighlightResultTask carrying the request id; any
                     // document still held is closed below.
                     view.post(new HighlightResultTask((byte) 1, requestId, view, ex));
                  }
               } catch (Throwable t) {
                  // Throwables that are not Exceptions skip the report but still close the held
                  // document before propagating.
                  if (toClose != null) {
                     toClose.close();
                  }
                  throw t;
               }
               if (staleDocument != null) {
                  staleDocument.close();
                  return;
               }
               if (toClose != null) {
                  toClose.close();
               }
               return;
            }
            case 1: {
               OfficeEditorViewModel viewModel = (OfficeEditorViewModel) this.owner;
               long version = this.requestId;
               OfficeEditorDocumentStore.LoadedDocument document = (OfficeEditorDocumentStore.LoadedDocument) this.first;
               OfficeProviderOriginalDocumentStore.SaveResult saveResult = (OfficeProviderOriginalDocumentStore.SaveResult) this.second;
               JSONObject model = (JSONObject) this.third;
               // Once the view model is cleared the load is ignored; otherwise document, version
               // and model are replaced and every editing flag is reset.
               if (!viewModel.cleared) {
                  viewModel.loadedVersion = version;
                  viewModel.loadedDocument = document;
                  // A null save result keeps the previous baseline and hasBaseline value.
                  if (saveResult != null) {
                     viewModel.baseline = saveResult.getBaseline();
                     viewModel.hasBaseline = true;
                  }
                  // A newly added slide with a single editable block selects that block.
                  if (model != null && "powerpoint".equals(model.optString("kind"))
                        && viewModel.selectedBlockId.matches("ppt-add:[0-9]+")) {
                     // A digit run too large for an int throws NumberFormatException, which leaves
                     // the selection unchanged.
                     try {
                        // With selectedBlockId ppt-add:3, substring(8) skips the eight-character
                        // prefix and gives slide 3; if that slide has exactly one editable block,
                        // say ppt:3:0, it becomes the selection, and the anchor follows when it
                        // equalled the old selection.
                        int slideIndex = Integer.parseInt(viewModel.selectedBlockId.substring(8));
                        JSONArray slides = model.optJSONArray("slides");
                        JSONObject slide;
                        if (slides == null) {
                           slide = null;
                        } else {
                           slide = slides.optJSONObject(slideIndex);
                        }
                        JSONArray blocks = null;
                        if (slide != null) {
                           blocks = slide.optJSONArray("blocks");
                        }
                        if (blocks != null && blocks.length() == 1) {
                           JSONObject block = blocks.optJSONObject(0);
                           String blockId = "";
                           // A missing block leaves blockId empty, which fails the id pattern, so
                           // optBoolean is never reached on null.
                           if (block != null) {
                              blockId = block.optString("id");
                           }
                           if (blockId.matches("ppt:[0-9]+:[0-9]+") && block.optBoolean("editable")) {
                              if (viewModel.selectedBlockId.equals(viewModel.anchorBlockId)) {
                                 viewModel.anchorBlockId = blockId;
                              }
                              viewModel.selectedBlockId = blockId;
                           }
                        }
                     } catch (NumberFormatException ignored) {
                     }
                  }
                  // The new model starts with empty edit and undo queues and no unsaved changes;
                  // documentVersion is bumped before publishState so the published state carries a
                  // new version.
                  viewModel.documentModel = model;
                  viewModel.editQueueJson = "[]";
                  viewModel.undoQueueJson = "[]";
                  viewModel.hasUnsavedChanges = false;
                  viewModel.saveInProgress = false;
                  viewModel.loadFailed = false;
                  viewModel.documentReady = true;
                  viewModel.reloadRequested = false;
                  viewModel.documentVersion++;
                  viewModel.publishState();
               }
               return;
            }
            case 2: {
               PivotDetailsDialogFragment fragment = (PivotDetailsDialogFragment) this.owner;
               LatestTaskExecutor executor = (LatestTaskExecutor) this.first;
               long taskId = this.requestId;
               View view = (View) this.second;
               PivotTableDetails.Page page = (PivotTableDetails.Page) this.third;
               // Applies the page only while this task is still the latest for the executor and
               // view; otherwise the result is discarded.
               if (fragment.isLatestTask(executor, taskId, view)) {
                  fragment.loading = false;
                  fragment.currentPage = page;
                  PivotRecordsAdapter adapter = fragment.recordsAdapter;
                  // The adapter reads its rows from page, so page is set before
                  // notifyDataSetChanged, and the list is scrolled back to the top.
                  adapter.page = page;
                  adapter.notifyDataSetChanged();
                  ((RecyclerView) view.findViewById(R.id.pivot_details_records)).scrollToPosition(0);
                  ((TextView) view.findViewById(R.id.pivot_details_status))
                        .setVisibility(page.rows.isEmpty() ? View.VISIBLE : View.GONE);
                  ((TextView) view.findViewById(R.id.pivot_details_status))
                        .setText(R.string.pivot_details_no_rows);
                  ((TextView) view.findViewById(R.id.pivot_details_range))
                        .setText(!page.rows.isEmpty()
                              ? fragment.getString(R.string.pivot_details_range, Integer.valueOf(page.offset + 1),
                                    Integer.valueOf(page.nextOffset)) : "");
                  // Paging controls are updated last, after the status line, shown only for an
                  // empty page, and the range line, which for offset 0 and nextOffset 50 receives
                  // 1 and 50 and is blank when there are no rows.
                  fragment.updatePaging();
               }
               return;
            }
            case 3: {
               PivotDetailsDialogFragment fragment = (PivotDetailsDialogFragment) this.owner;
               LatestTaskExecutor executor = (LatestTaskExecutor) this.first;
               long taskId = this.requestId;
               View view = (View) this.second;
               List tables = (List) this.third;
               // Stores the table list only for the latest task; an empty list shows the empty
               // message with no spinner update or record load.
               if (fragment.isLatestTask(executor, taskId, view)) {
                  fragment.tables = tables;
                  fragment.loading = false;
                  if (tables.isEmpty()) {
                     fragment.showStatus(R.string.pivot_details_empty, false);
                  } else {
                     List current = fragment.tables;
                     String selectedKey = fragment.selectedTableKey;
                     int row = fragment.requireArguments().getInt("row");
                     int column = fragment.requireArguments().getInt("column");
                     // Prefer the previously selected table, then the table holding the tapped cell.
                     int index = -1;
                     // A saved key that matches no table leaves index at -1, which falls through
                     // to the cell search.
                     if (selectedKey != null) {
                        for (int k = 0; k < current.size(); k++) {
                           if (selectedKey.equals(PivotDetailsDialogFragment.tableKey((PivotTableDetails.Table) current.get(k)))) {
                              index = k;
                              break;
                           }
                        }
                     }
                     // The cell search defaults to 0: a tapped cell found only in the third table
                     // gives 2, and a cell in no table gives the first.
                     if (index < 0) {
                        index = 0;
                        for (int k = 0; k < current.size(); k++) {
                           if (((PivotTableDetails.Table) current.get(k)).contains(row, column)) {
                              index = k;
                              break;
                           }
                        }
                     }
                     fragment.selectedTableIndex = index;
                     String previousKey = fragment.selectedTableKey;
                     // Choosing a table other than the saved one restarts paging at offset 0; with
                     // no saved key the current offset is kept.
                     if (previousKey != null
                           && !previousKey.equals(PivotDetailsDialogFragment.tableKey((PivotTableDetails.Table) fragment.tables.get(index)))) {
                        fragment.pageOffset = 0;
                     }
                     fragment.selectedTableKey = PivotDetailsDialogFragment.tableKey(
                           (PivotTableDetails.Table) fragment.tables.get(fragment.selectedTableIndex));
                     // Without a view the spinner is skipped, but records still load.
                     View root = fragment.getView();
                     if (root != null) {
                        Spinner spinner = (Spinner) root.findViewById(R.id.pivot_details_picker);
                        ArrayList<String> labels = new ArrayList<>(fragment.tables.size());
                        for (PivotTableDetails.Table table : (List<PivotTableDetails.Table>) fragment.tables) {
                           // Each label joins the table name and reference with a middle dot.
                           labels.add(table.name + " \u00b7 " + table.reference);
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(fragment.requireContext(),
                              android.R.layout.simple_spinner_item, labels);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(adapter);
                        // false selects without animation; the spinner is hidden when only one
                        // table exists.
                        spinner.setSelection(fragment.selectedTableIndex, false);
                        spinner.setVisibility(fragment.tables.size() > 1 ? View.VISIBLE : View.GONE);
                     }
                     // Loads records for the table just chosen, using the possibly reset
                     // pageOffset.
                     fragment.loadRecords();
                  }
               }
               return;
            }
            default:
               // Passes the id, sheet, rule and prepared selection to applyAutoFilter in that
               // order.
               SSControl.applyAutoFilter((SSControl) this.owner, this.requestId, (Sheet) this.first,
                     (AutoFilterRule) this.second, (AutoFilterRule.PreparedSelection) this.third);
               return;
         }
      } catch (Throwable t) {
         // run cannot declare checked exceptions, so anything thrown, including the Throwable
         // rethrown in kind 0, goes through sneakyThrow unchanged; the throw only satisfies the
         // compiler.
         throw sneakyThrow(t);
      }
   }

   /**
    * General constructor; the caller picks kind and must supply arguments of the types that kind's
    * branch casts to.
    */
   public MultiTaskRunnable(Object owner, long requestId, Object first, Object second, Object third, byte kind) {
      this.kind = kind;
      this.owner = owner;
      this.requestId = requestId;
      this.first = first;
      this.second = second;
      this.third = third;
   }

   /**
    * Constructor for the pivot kinds 2 and 3, placing the view in second and the page or table
    * list in third.
    */
   public MultiTaskRunnable(PivotDetailsDialogFragment fragment, LatestTaskExecutor executor, long requestId, View view, Object result, byte kind) {
      this.kind = kind;
      this.owner = fragment;
      this.first = executor;
      this.requestId = requestId;
      this.second = view;
      this.third = result;
   }

   /** Rethrows any throwable, checked ones included, without wrapping it. */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
