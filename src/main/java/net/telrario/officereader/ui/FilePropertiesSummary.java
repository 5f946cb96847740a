/*
 * Fills a file-properties summary view with the name, a size line prefixed by the upper-cased
 * extension, a type icon, a tinted icon tile and an optional copy-path button. bind caches the
 * size line it writes as a view tag, and bindCount rebuilds the line from that cache, so bind must
 * run first. bindCopyAction reads the path text already in the view.
 */
package net.telrario.officereader.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

import java.util.Locale;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.DrawableUtils;

import unnamed.CodeUtils;
import unnamed.FileExtensions;
import unnamed.ColorUtils;
import unnamed.DispatchingClickListener2;

public final class FilePropertiesSummary {
    /**
     * setTag with a key needs an app resource id, so an existing id serves as the key.
     */
    private static final int SUMMARY_COUNT_TAG = R.id.file_properties_reading_info;

    public static void bind(View summaryView, String fileName, String fileSize) {
        TextView fileNameView = summaryView.findViewById(R.id.action_title);
        fileNameView.setText(fileName);

        String extension = FileExtensions.getExtension(fileName).toUpperCase(Locale.ROOT);
        TextView fileSizeView = summaryView.findViewById(R.id.action_detail_size);
        // An extension of docx with size 12 KB reads DOCX · 12 KB; a name without an extension
        // shows only the size.
        fileSizeView.setText(extension.isEmpty()
                ? fileSize : CodeUtils.concatThree(extension, " \u00B7 ", fileSize));
        // Caching the finished line lets bindCount be called repeatedly without stacking earlier
        // appends.
        fileSizeView.setTag(SUMMARY_COUNT_TAG, fileSizeView.getText().toString());

        ((ImageView) summaryView.findViewById(R.id.file_properties_icon))
                .setImageResource(DrawableUtils.getImageResourceId(fileName.toLowerCase(Locale.ROOT)));
        ((MaterialCardView) summaryView.findViewById(R.id.file_properties_icon_tile))
                .setCardBackgroundColor(ColorUtils.blendColors(0.08F,
                        summaryView.getContext().getColor(R.color.colorBackground),
                        summaryView.getContext().getColor(DrawableUtils.getColorResId(fileName))));
    }

    public static void bindCopyAction(View summaryView) {
        TextView pathView = summaryView.findViewById(R.id.action_detail_path);
        View copyPath = summaryView.findViewById(R.id.file_properties_copy_path);
        if (pathView == null || copyPath == null) {
            return;
        }
        String path = pathView.getText().toString();
        // A blank path or a lone dash counts as no path.
        boolean pathReadable = !path.trim().isEmpty() && !"-".equals(path.trim());
        copyPath.setVisibility(pathReadable ? View.VISIBLE : View.GONE);
        copyPath.setEnabled(pathReadable);
        // A null listener removes any handler left from an earlier bind.
        copyPath.setOnClickListener(pathReadable
                ? new DispatchingClickListener2(summaryView, path, (byte) 5) : null);
    }

    public static void bindCount(View summaryView, String readingText) {
        TextView fileSizeView = summaryView.findViewById(R.id.action_detail_size);
        Object baseText = fileSizeView.getTag(SUMMARY_COUNT_TAG);
        // Without a String tag, bind has not run on this view and the text stays unchanged.
        if (baseText instanceof String) {
            // Empty reading text restores the cached line, such as DOCX · 12 KB; otherwise the
            // reading text is appended after another separator.
            fileSizeView.setText(readingText.isEmpty()
                    ? (String) baseText
                    : baseText + " \u00B7 " + readingText);
        }
    }
}
