package net.telrario.officereader.ui;

import android.view.View;
import android.view.ViewGroup;

import net.telrario.officereader.R;

// Hides the sections of the properties sheet (file info, document fields) whose rows are all hidden.
public final class FilePropertiesSections {

    public static void bind(View layoutView) {
        boolean info = hasVisibleRow(layoutView.findViewById(R.id.file_properties_info_fields));
        setVisible(layoutView.findViewById(R.id.file_properties_info_card), info);
        boolean document = hasVisibleRow(layoutView.findViewById(R.id.file_properties_document_fields));
        setVisible(layoutView.findViewById(R.id.file_properties_document_section), document);
        setVisible(layoutView.findViewById(R.id.file_properties_document_divider), document);
    }

    static boolean hasVisibleRow(View fields) {
        // A layout without the section has nothing to hide.
        if (!(fields instanceof ViewGroup)) return true;
        ViewGroup group = (ViewGroup) fields;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getVisibility() != View.GONE) return true;
        }
        return false;
    }

    static void setVisible(View view, boolean visible) {
        if (view != null) view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
