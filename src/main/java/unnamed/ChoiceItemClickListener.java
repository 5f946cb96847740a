/* A tap on an option of a PDF form dialog's choice list: the shown error goes away with the new choice. */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

public final class ChoiceItemClickListener implements AdapterView.OnItemClickListener {
    public final TextView error;

    public ChoiceItemClickListener(TextView error) {
        this.error = error;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        error.setVisibility(View.GONE);
    }
}
