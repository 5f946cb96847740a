/*
 * Shows one thumbnail card per page of a PdfFile, loading each image with a PdfThumbnailLoadTask
 * started on bind. A card is highlighted as the current page or, once an export selection is set,
 * as a selected page. Selection changes are sent as SELECTION_PAYLOAD updates, which only refresh
 * the selected state of cards still showing the same page and so do not restart their loads. Each
 * holder's generation counter, its set of bound holders and its cancelling on recycle and detach
 * work the same way as in the office thumbnail adapter.
 */
package net.telrario.officereader.ui.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ThumbnailsItemBinding;
import net.telrario.officereader.ui.activities.pdf.PdfPageSelection;
import net.telrario.officereader.ui.listeners.OnItemClickListener;

import unnamed.AsyncTaskRunner;
import unnamed.ClickHandler;
import unnamed.ErrorConsumer;
import unnamed.LongClickListenerFactory;
import unnamed.MiscUtils;
import unnamed.PdfFile;
import unnamed.ThumbnailBinder;

/**
 * Grid of PDF page thumbnails, optionally with an export page selection.
 */
public class ThumbnailViewPDFItemAdapter extends RecyclerView.Adapter<ThumbnailViewPDFItemAdapter.ItemViewHolder> {

    // Payload for rebinds that only refresh the selection state.
    public static final Object SELECTION_PAYLOAD = new Object();

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public final ThumbnailsItemBinding binding;
        public PdfThumbnailLoadTask thumbnailTask;
        public int generation;
        public int boundPosition = RecyclerView.NO_POSITION;

        public ItemViewHolder(
                ThumbnailsItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;

            ThumbnailBinder.setupCard(binding, false);
            binding.itemCardview.setOnClickListener(
                    new ClickHandler((byte) 4, this));
            // Cards respond to long press as well as tap.
            binding.itemCardview.setOnLongClickListener(new LongClickListenerFactory((byte) 11, this));
        }

        public void bind(int position) {
            // Maps the adapter position to a zero-based page index; positions holds 0 to
            // pageCount-1.
            final int page = positions.get(position);
            // The counter is bumped before the old task is cancelled, so that task's generation no
            // longer matches the holder.
            generation++;
            if (thumbnailTask != null) {
                thumbnailTask.cancel(true);
            }
            thumbnailTask = null;
            // The image is blanked only when the card moves to a different page.
            if (boundPosition != page) {
                binding.itemImageview.setImageDrawable(null);
            }
            boundPosition = page;
            // Selection is drawn before the load starts, so the card shows its state while the
            // image loads.
            updateSelection(page);

            // Here the page index goes to the loader zero-based.
            thumbnailTask = new PdfThumbnailLoadTask(
                    this,
                    context,
                    path,
                    document,
                    page,
                    binding.itemImageview,
                    generation,
                    page);

            AsyncTaskRunner.execute(thumbnailTask);
        }

        public final void updateSelection(int pageIndex) {
            final ThumbnailViewPDFItemAdapter adapter =
                    ThumbnailViewPDFItemAdapter.this;
            final ThumbnailsItemBinding binding =
                    this.binding;
            // In export mode the selection decides; otherwise only currentPage is selected. For
            // example, with no selection and currentPage 2, only index 2 is highlighted.
            boolean v = adapter.exportSelection != null
                    ? adapter.exportSelection.isSelected(pageIndex)
                    : adapter.currentPage == pageIndex;
            ThumbnailBinder.bindItem(binding, pageIndex, v, R.color.color_pdf);
            if (adapter.exportSelection != null) {
                // The spoken label uses the 1-based page number, so index 0 reads as page 1.
                binding.itemCardview.setContentDescription(
                        adapter.context.getString(
                                v
                                        ? R.string.pdf_pages_selected_page
                                        : R.string.pdf_pages_unselected_page,
                                pageIndex + 1));
                binding.itemCardview.setCheckable(true);
                binding.itemCardview.setCheckedIconTint(
                        ColorStateList.valueOf(
                                adapter.context.getColor(
                                        R.color.color_pdf)));
                binding.itemCardview.setChecked(v);
                // In export mode the card's own checked icon shows selection, so the separate
                // check view is hidden.
                binding.itemSelectedCheck.setVisibility(View.INVISIBLE);
            } else {
                // The card is unchecked first, while it is still checkable, and only then made
                // non-checkable.
                binding.itemCardview.setChecked(false);
                binding.itemCardview.setCheckable(false);
            }
        }
    }

    public final Context context;
    public final String path;
    public final PdfFile document;
    /**
     * Page highlighted when no export selection is set.
     */
    public final int currentPage;
    public final OnItemClickListener clickListener;
    public final LayoutInflater inflater;
    public final ErrorConsumer itemHelper;
    public final ArrayList<Integer> positions = new ArrayList<>();
    public final Set<ItemViewHolder> boundHolders =
            MiscUtils.newIdentitySet();
    public OnItemClickListener pageLongClickListener;
    /**
     * Null means normal viewing; non-null switches the cards to checkable export selection.
     */
    public PdfPageSelection exportSelection;

    public ThumbnailViewPDFItemAdapter(
            Context context, String path,
            PdfFile document,
            int currentPage,
            OnItemClickListener listener) {
        super();
        this.itemHelper = ErrorConsumer.INSTANCE;
        this.context = context;
        this.currentPage = currentPage;
        this.path = path;
        this.document = document;
        // A null document gives an empty grid.
        if (document != null) {
            for (int i = 0; i < document.pageCount; i++) {
                positions.add(i);
            }
        }
        this.clickListener = listener;
        this.inflater = LayoutInflater.from(context);
        setHasStableIds(true);
    }

    public void setOnPageLongClickListener(OnItemClickListener listener) {
        this.pageLongClickListener = listener;
    }

    public void setExportSelection(PdfPageSelection selection) {
        this.exportSelection = selection;
        // Every card gets a payload update, so visible cards refresh their selected state without
        // reloading thumbnails.
        notifyItemRangeChanged(0, getItemCount(), SELECTION_PAYLOAD);
    }

    public void refreshSelection() {
        // For callers that changed the export selection in place and need the cards redrawn.
        notifyItemRangeChanged(0, getItemCount(), SELECTION_PAYLOAD);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        for (ItemViewHolder h : boundHolders) {
            h.generation++;
            if (h.thumbnailTask != null) {
                h.thumbnailTask.cancel(true);
            }
            h.thumbnailTask = null;
            h.boundPosition = RecyclerView.NO_POSITION;
            h.binding.itemImageview.setImageDrawable(null);
        }
        boundHolders.clear();
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ThumbnailsItemBinding binding =
                ThumbnailsItemBinding.inflate(
                        inflater, parent, false);
        return new ItemViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        boundHolders.add(holder);
        holder.bind(position);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position, List<Object> payloads) {
        // The light path is used only if a payload is present and the holder still shows this
        // page. A recycled holder has NO_POSITION, so it gets a full bind with a new load.
        if (!payloads.isEmpty() && holder.boundPosition == positions.get(position)) {
            holder.updateSelection(positions.get(position));
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onViewRecycled(ItemViewHolder holder) {
        // Dropping the holder's load makes its generation stale, and clearing boundPosition forces
        // the next payload update to do a full bind.
        holder.generation++;
        if (holder.thumbnailTask != null) {
            holder.thumbnailTask.cancel(true);
        }
        holder.thumbnailTask = null;
        holder.boundPosition = RecyclerView.NO_POSITION;
        holder.binding.itemImageview.setImageDrawable(null);
        boundHolders.remove(holder);
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return positions.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the page index, which keeps ids stable as setHasStableIds(true) requires.
        return positions.get(position);
    }

    public List<Integer> getItems() {
        return positions;
    }

}
