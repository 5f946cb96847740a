/*
 * RecyclerView adapter listing the selected files: name, type icon, an extension and size line,
 * and a remove button. updateItems diffs a snapshot of the old list against the new one, swaps the
 * contents and dispatches fine-grained change events. Each bind builds its text from SelectedFile
 * data. It enables or dims the remove button according to canRemove and attaches a
 * DispatchingClickListener2 holding this adapter and the holder.
 */
package unnamed;

import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.selection.SelectedFile;
import net.telrario.officereader.utils.DrawableUtils;

public final class SelectedFilesAdapter extends RecyclerView.Adapter {

    /**
     * Holds SelectedFile entries in display order; onBindViewHolder reads from it by position.
     */
    public final ArrayList items = new ArrayList();

    /**
     * Read only at bind time, so a change shows on rows after they are rebound.
     */
    public boolean canRemove = true;

    public final Consumer removeListener;

    public SelectedFilesAdapter(Consumer removeListener) {
        this.removeListener = removeListener;
    }

    /**
     * Copies the incoming list so later changes by the caller cannot alter the adapter's contents.
     */
    public final void updateItems(List updated) {
        ArrayList newItems = new ArrayList(updated);
        DiffOrArrayPool result = DiffCalculator.calculateDiff(
                new ListDiffCallback(
                        new ArrayList(items),
                        newItems,
                        (byte)0
                )
        );
        // The contents are replaced before dispatch, so getItemCount already reports the new size
        // while RecyclerView applies the updates.
        items.clear();
        items.addAll(newItems);
        result.dispatchUpdatesTo(this);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ReviewItemHolder holder = (ReviewItemHolder) viewHolder;

        SelectedFile file = (SelectedFile) items.get(position);

        String displayName = file.getDisplayName();
        TextView name = holder.name;
        TextView metadata = holder.metadata;
        View removeButton = holder.removeButton;

        name.setText(displayName);

        holder.icon.setImageDrawable(
                DrawableUtils.getDrawable(
                        holder.itemView.getContext(),
                        displayName
                )
        );

        String extension = "";
        int dotIndex = displayName.lastIndexOf('.');

        // The extension is taken only when a dot exists and is not the last character.
        // "report.pdf" gives "PDF", "notes." gives nothing, and ".bashrc" gives "BASHRC".
        if (dotIndex >= 0 && dotIndex < displayName.length() - 1) {
            extension = displayName.substring(dotIndex + 1).toUpperCase(Locale.ROOT);
        }

        String size = "";

        // A negative size leaves the size text empty.
        if (file.getSizeBytes() >= 0) {
            size = Formatter.formatShortFileSize(
                    holder.itemView.getContext(),
                    file.getSizeBytes()
            );
        }

        String metadataText = size;

        // With an extension, the builder is seeded from it and the size is appended after " · "
        // when known, such as "PDF · 1.2 MB". Without one, only the size remains.
        if (!TextUtils.isEmpty(extension)) {
            metadataText = ExceptionFactory.newBuilder(extension)
                    .append(
                            size.isEmpty()
                                    ? ""
                                    : " · " + size
                    )
                    .toString();
        }

        metadata.setText(metadataText);
        // Hides the line entirely when there is neither an extension nor a size.
        metadata.setVisibility(
                metadata.length() == 0
                        ? View.GONE
                        : View.VISIBLE
        );

        removeButton.setEnabled(canRemove);
        // The button is dimmed to 35% opacity when removal is disabled.
        removeButton.setAlpha(canRemove ? 1.0f : 0.35f);

        // Gives screen readers a removal label that includes the file name.
        removeButton.setContentDescription(
                holder.itemView.getContext().getString(
                        R.string.file_selection_review_remove,
                        displayName
                )
        );

        // A new listener is attached on every bind, tied to this holder.
        removeButton.setOnClickListener(
                new DispatchingClickListener2(
                        this,
                        holder,
                        (byte)7
                )
        );
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(
                        R.layout.file_selection_review_item,
                        parent,
                        false
                );
        return new ReviewItemHolder(itemView);
    }
}
