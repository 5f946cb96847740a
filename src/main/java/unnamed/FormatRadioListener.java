/*
 * Refreshes the convert dialog's description, destination path and button label whenever a
 * different format radio button is checked, using the item and target stored at that button's
 * child index.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.ConvertFormatDialog;

public final class FormatRadioListener implements RadioGroup.OnCheckedChangeListener {
	public final String defaultText;
	public final TextCollator[] items;
	public final TextView descriptionView;
	public final TextView pathView;
	public final TextView convertView;
	public final HostContext hostContext;
	public final ConvertFormatDialog.TargetDetails[] targets;

	public FormatRadioListener(TextCollator[] items, ConvertFormatDialog.TargetDetails[] targets, String defaultText, TextView descriptionView, TextView pathView, TextView convertView, HostContext hostContext) {
		this.items = items;
		this.targets = targets;
		this.defaultText = defaultText;
		this.descriptionView = descriptionView;
		this.pathView = pathView;
		this.convertView = convertView;
		this.hostContext = hostContext;
	}

	public final void onCheckedChanged(RadioGroup radioGroup, int i) {
		int indexOfChild = radioGroup.indexOfChild(radioGroup.findViewById(i));
		// A cleared group or an id not found in the group gives a negative index, so no view is
		// updated.
		if (indexOfChild >= 0 && indexOfChild < this.items.length) {
			ConvertFormatDialog.TargetDetails targetDetails = this.targets[indexOfChild];
			String str = targetDetails.description;
			String str2 = this.defaultText;
			// A null or blank description falls back to the default text; otherwise a non-empty
			// default goes first on its own line, so default A and description B give A and B on
			// two lines.
			if (str == null || str.trim().isEmpty()) {
				str = str2;
			} else if (!str2.isEmpty()) {
				str = Texts.concat(str2, "\n", str);
			}
			this.descriptionView.setText(str);
			// 8 and 0 are View.GONE and View.VISIBLE, so an empty text hides the view.
			this.descriptionView.setVisibility(str.isEmpty() ? View.GONE : View.VISIBLE);
			TextView textView = this.pathView;
			String str3 = targetDetails.path;
			if (str3 == null) {
				str3 = "/Office Reader/Converted Files/";
			}
			textView.setText(str3);
			String str4 = (String) this.items[indexOfChild].label;
			Context context = this.hostContext;
			// A null label gives the generic convert text; otherwise the label is formatted into
			// the per-format string.
			this.convertView.setText(str4 == null ? context.getString(R.string.lbl_convert) : context.getString(R.string.lbl_convert_to_format, str4));
		}
	}
}
