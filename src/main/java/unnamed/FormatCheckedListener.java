/*
 * On each radio change in the convert dialog, works out the checked button's position among the
 * group's children. It then reads the offer and target details at that position from two arrays
 * that run in parallel, and fills in the destination text, the metadata line and the Convert
 * button. Both arrays must follow the children's order.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.ConvertFormatDialog;

/** The convert dialog's format choice: shows the chosen offer's destination and metadata and enables Convert. */
public final class FormatCheckedListener implements RadioGroup.OnCheckedChangeListener {
    public final ComplexColor[] offers;
    public final ConvertFormatDialog.TargetDetails[] details;
    public final String sourceMetadata;
    public final TextView metadataView;
    public final TextView destinationView;
    public final TextView confirmButton;
    public final Activity activity;

    public FormatCheckedListener(ComplexColor[] offers, ConvertFormatDialog.TargetDetails[] details, String sourceMetadata,
                                 TextView metadataView, TextView destinationView, TextView confirmButton, Activity activity) {
        this.offers = offers;
        this.details = details;
        this.sourceMetadata = sourceMetadata;
        this.metadataView = metadataView;
        this.destinationView = destinationView;
        this.confirmButton = confirmButton;
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // If the check is cleared, checkedId is -1, findViewById returns null and indexOfChild
        // gives -1. That case takes the disable branch below.
        int index = group.indexOfChild(group.findViewById(checkedId));
        // A child past the last offer also disables Convert, so extra non-offer children in the
        // group cannot enable it.
        if (index < 0 || index >= offers.length) {
            confirmButton.setEnabled(false);
            return;
        }
        ComplexColor offer = offers[index];
        ConvertFormatDialog.TargetDetails target = details[index];
        // Fallback order is target title, then format tag, then the offer's title. For example,
        // with no target title and a tag of "PDF", the destination is "PDF".
        String destination = target.title != null ? target.title
                : offer.formatTag != null ? offer.formatTag : String.valueOf(offer.title);
        destinationView.setText(destination);
        // The target's subtitle takes priority over the source file's metadata. A null or empty
        // result hides the line.
        String metadata = target.subtitle != null ? target.subtitle : sourceMetadata;
        metadataView.setText(metadata);
        metadataView.setVisibility(metadata == null || metadata.isEmpty() ? View.GONE : View.VISIBLE);
        // With a format tag, the button reads the convert label, a space, then the tag. Without a
        // tag it reads the plain label.
        confirmButton.setText(offer.formatTag == null ? activity.getString(R.string.lbl_convert)
                : activity.getString(R.string.lbl_convert) + " " + offer.formatTag);
        confirmButton.setEnabled(true);
    }
}
