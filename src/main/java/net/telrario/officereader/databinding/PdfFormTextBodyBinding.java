/*
 * Wraps the views of the pdf_form_text_body layout so callers reach its text input and input
 * layout through typed fields instead of repeated id lookups. Either inflate overload builds the
 * view tree and passes it to bind. bind looks up each required child and returns a binding whose
 * root is the top NestedScrollView. If a child is absent, it reports the missing id through
 * FlagLogger and throws NullPointerException.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import net.telrario.officereader.R;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PdfFormTextBodyBinding implements ViewBinding {
    public final NestedScrollView root;

    public final TextInputEditText pdfFormInput;

    public final TextInputLayout pdfFormInputLayout;

    /**
     * This field is not filled from a child lookup: bind assigns it from rootView, so it is the
     * same object as root.
     */
    public final NestedScrollView pdfFormScroll;

    public PdfFormTextBodyBinding(NestedScrollView root, TextInputEditText pdfFormInput,
            TextInputLayout pdfFormInputLayout, NestedScrollView pdfFormScroll) {
        this.root = root;
        this.pdfFormInput = pdfFormInput;
        this.pdfFormInputLayout = pdfFormInputLayout;
        this.pdfFormScroll = pdfFormScroll;
    }

    @Override
    public NestedScrollView getRoot() {
        return root;
    }

    public static PdfFormTextBodyBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PdfFormTextBodyBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with false lets the parent supply layout params without attaching the
        // view. The addView call below does the attaching, so parent must be non-null whenever
        // attachToParent is true.
        View root = inflater.inflate(R.layout.pdf_form_text_body, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PdfFormTextBodyBinding bind(View rootView) {
        int id;
        // Each break leaves id holding the id that was not found, so the message after the block
        // names the first absent view. When every lookup succeeds, the return inside the block
        // skips the failure path.
        missingId: {
            id = R.id.pdf_form_input;
            TextInputEditText pdfFormInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
            if (pdfFormInput == null) {
                break missingId;
            }

            id = R.id.pdf_form_input_layout;
            TextInputLayout pdfFormInputLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
            if (pdfFormInputLayout == null) {
                break missingId;
            }

            NestedScrollView pdfFormScroll = (NestedScrollView) rootView;

            return new PdfFormTextBodyBinding((NestedScrollView) rootView, pdfFormInput,
                    pdfFormInputLayout, pdfFormScroll);
        }
        String missingId = rootView.getResources().getResourceName(id);
        FlagLogger.fail("Missing required view with ID: ".concat(missingId));
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
