/*
 * Row holder for the delete-selection list. It looks up the name, metadata, path and icon views
 * once in its constructor, so binding code reuses these fields instead of searching the row again.
 * If the row layout lacks one of the ids, that field is null.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.telrario.officereader.R;

public final class FileDeleteViewHolder extends RecyclerView.ViewHolder {
   public final TextView nameView;
   public final TextView metadataView;
   public final TextView pathView;
   public final ImageView iconView;

   public FileDeleteViewHolder(View view) {
      super(view);
      this.nameView = (TextView)view.findViewById(R.id.file_selection_delete_name);
      this.metadataView = (TextView)view.findViewById(R.id.file_selection_delete_metadata);
      this.pathView = (TextView)view.findViewById(R.id.file_selection_delete_path);
      this.iconView = (ImageView)view.findViewById(R.id.file_selection_delete_icon);
   }
}
