/*
 * Holds the icon, name, metadata and remove-button views of one file-selection review row, so an
 * adapter binding the row does not look them up again.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.telrario.officereader.R;

public final class ReviewItemHolder extends RecyclerView.ViewHolder {
    public final ImageView icon;
    public final TextView name;
    public final TextView metadata;
    public final View removeButton;

    public ReviewItemHolder(View view) {
        super(view);
        // findViewById returns null when the row layout lacks an id, and the matching field would
        // then hold null.
        this.icon = (ImageView) view.findViewById(R.id.file_selection_review_icon);
        this.name = (TextView) view.findViewById(R.id.file_selection_review_name);
        this.metadata = (TextView) view.findViewById(R.id.file_selection_review_metadata);
        this.removeButton = view.findViewById(R.id.file_selection_review_remove);
    }
}
