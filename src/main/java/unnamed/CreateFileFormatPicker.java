/*
 * Builds one chip per extra file extension under a heading that shows how many there are, and
 * routes each chip tap to the given consumer with that chip's extension. The fixed list and the
 * HomeCreateFormats extensions are merged first, so the count and the chips come from the same
 * set.
 */
package unnamed;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import net.telrario.officereader.R;
import net.telrario.officereader.services.HomeCreateFormats;

public final class CreateFileFormatPicker {
    public final ChipGroup chipGroup;
    public final TextView selectedFormatView;

    public CreateFileFormatPicker(View view, SwitchingConsumer onFormatSelected) {
        this.chipGroup = (ChipGroup) view.findViewById(R.id.create_file_format_chips);

        this.selectedFormatView = (TextView) view.findViewById(R.id.create_file_selected_format);

        // LinkedHashSet keeps this order for the chips and drops repeats: if codeExtensions
        // returns "py" and "go", only "go" is added, and the count goes from 13 to 14.
        Set<String> extraFormats = new LinkedHashSet<>(Arrays.asList("md", "py", "js", "csv", "ts", "json", "kt", "html", "tsv", "rtf", "xhtml", "ipynb", "toml"));

        extraFormats.addAll(HomeCreateFormats.codeExtensions());

        TextView headingView = (TextView) view.findViewById(R.id.create_file_extra_heading);

        Resources resources = view.getResources();
        int message = R.string.create_file_format_count;

        Object[] params = new Object[]{view.getResources().getString(R.string.create_file_other_formats), extraFormats.size()};

        String formattedText = resources.getString(message, params);
        headingView.setText(formattedText);
        AccessibilityUtils.setHeading(headingView, true);

        LayoutInflater inflater = LayoutInflater.from(this.chipGroup.getContext());

        for (String format : extraFormats) {
            // Inflated with attachToRoot false so the chip takes layout params from the group but
            // is attached only by the addView call below.
            Chip chip = (Chip) inflater.inflate(R.layout.home_create_extra_tile, this.chipGroup, false);
            chip.setId(View.generateViewId());
            chip.setTag(format);
            chip.setText("." + format);

            String label;
            switch (format) {
                case "md":
                    label = "Markdown";
                    break;
                case "ipynb":
                    label = "Jupyter Notebook";
                    break;
                default:
                    // Locale.ROOT keeps casing independent of the device language, so an extension
                    // outside the code list, say "rtf", becomes "RTF".
                    label = HomeCreateFormats.isCodeExtension(format) ?
                            HomeCreateFormats.codeLabel(format) : format.toUpperCase(Locale.ROOT);
            }
            chip.setContentDescription(label + ", ." + format);
            // Save is disabled so the view hierarchy does not restore state onto chips that are
            // rebuilt with fresh generated ids.
            chip.setSaveEnabled(false);

            chip.setOnClickListener(new DispatchingClickListener2(onFormatSelected, format, (byte) 10));
            this.chipGroup.addView(chip);
        }
    }
}
