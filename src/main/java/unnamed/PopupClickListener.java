/* A list row's menu button: shows the row's action menu, as a long press does. */
package unnamed;

import android.view.View;

import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.model.DocType;
import net.telrario.officereader.ui.adapters.DocItemAdapter;
import net.telrario.officereader.ui.adapters.SearchItemAdapter;
import net.telrario.officereader.ui.adapters.SearchItemClickListener;

public final class PopupClickListener implements View.OnClickListener {
    public final Object adapter;
    public final DocType docType;
    public final DocItem item;

    public PopupClickListener(Object adapter, DocType docType, DocItem item) {
        this.adapter = adapter;
        this.docType = docType;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        if (adapter instanceof DocItemAdapter) {
            new DocItemClickListener((DocItemAdapter) adapter, docType, item).onLongClick(view);
        } else {
            new SearchItemClickListener((SearchItemAdapter) adapter, docType, item).onLongClick(view);
        }
    }
}
