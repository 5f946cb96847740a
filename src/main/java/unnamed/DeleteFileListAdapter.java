/*
 * Shows each SelectedFile of the given list as one row of the review-item layout, in list order,
 * with its name, an icon chosen from the display name and a short formatted size. The adapter
 * keeps the caller's list reference and reads it on each bind, so changes to that list show after
 * the usual RecyclerView notify call.
 */
package unnamed;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.selection.SelectedFile;
import net.telrario.officereader.utils.DrawableUtils;

// Read-only list of the files a delete or list-removal dialog will act on: icon, name and size.
public final class DeleteFileListAdapter extends RecyclerView.Adapter<ReviewItemHolder> {
    public final List<SelectedFile> files;

    public DeleteFileListAdapter(List<SelectedFile> files) {
        this.files = files;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public ReviewItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReviewItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.file_selection_review_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ReviewItemHolder holder, int position) {
        SelectedFile file = files.get(position);
        holder.name.setText(file.getDisplayName());
        holder.icon.setImageDrawable(DrawableUtils.getDrawable(holder.itemView.getContext(), file.getDisplayName()));
        // A negative size means the size is unknown; e.g. -1 empties and hides the metadata line,
        // while 2048 shows a short formatted size.
        boolean known = file.getSizeBytes() >= 0;
        holder.metadata.setText(known ? Formatter.formatShortFileSize(holder.itemView.getContext(), file.getSizeBytes()) : "");
        holder.metadata.setVisibility(known ? View.VISIBLE : View.GONE);
        // The shared review layout has a remove button; it is hidden here because this list is
        // read-only.
        holder.removeButton.setVisibility(View.GONE);
    }
}
