package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.telrario.officereader.R;

// One breadcrumb: the folder icon, a storage icon for storage roots (placed beside the folder
// icon), the folder name and the separator arrow.
public final class TabViewHolder extends RecyclerView.ViewHolder {
    public final ImageView folderIcon;
    public final ImageView storageIcon;
    public final TextView label;
    public final View separator;

    public TabViewHolder(View itemView) {
        super(itemView);
        folderIcon = itemView.findViewById(R.id.iv_home);
        label = itemView.findViewById(R.id.tv_content);
        separator = itemView.findViewById(R.id.iv_arrow);
        storageIcon = new ImageView(itemView.getContext());
        storageIcon.setVisibility(View.GONE);
        ViewGroup parent = (ViewGroup) folderIcon.getParent();
        parent.addView(storageIcon, parent.indexOfChild(folderIcon) + 1,
                new ViewGroup.LayoutParams(folderIcon.getLayoutParams()));
    }
}
