/*
 * Binds the pdf_pages_jump layout, whose LinearLayout root holds the controls, field, row, input,
 * go button, label, total and error text of a page-jump form. Inflation goes through bind, which
 * walks eight child ids in a fixed order and builds the binding only when every one resolves. On
 * the first missing id, bind turns that id into a resource name, passes it to FlagLogger.fail and
 * throws NullPointerException. The root is stored twice, as root and as pdfPagesJump.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.button.MaterialButton;
import com.kennyc.bottomsheet.widget.CompatLineHeightTextView;

import net.telrario.officereader.R;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PdfPagesJumpBinding implements ViewBinding {
    public final LinearLayout root;

    /**
     * Holds the same object as root, since bind assigns it from rootView rather than from a child
     * lookup.
     */
    public final LinearLayout pdfPagesJump;

    public final LinearLayout pdfPagesJumpControls;

    public final CompatLineHeightTextView pdfPagesJumpError;

    public final LinearLayout pdfPagesJumpField;

    public final MaterialButton pdfPagesJumpGo;

    public final AppCompatEditText pdfPagesJumpInput;

    public final CompatLineHeightTextView pdfPagesJumpLabel;

    public final LinearLayout pdfPagesJumpRow;

    public final CompatLineHeightTextView pdfPagesJumpTotal;

    public PdfPagesJumpBinding(LinearLayout root, LinearLayout pdfPagesJump,
            LinearLayout pdfPagesJumpControls, CompatLineHeightTextView pdfPagesJumpError,
            LinearLayout pdfPagesJumpField, MaterialButton pdfPagesJumpGo,
            AppCompatEditText pdfPagesJumpInput, CompatLineHeightTextView pdfPagesJumpLabel,
            LinearLayout pdfPagesJumpRow, CompatLineHeightTextView pdfPagesJumpTotal) {
        this.root = root;
        this.pdfPagesJump = pdfPagesJump;
        this.pdfPagesJumpControls = pdfPagesJumpControls;
        this.pdfPagesJumpError = pdfPagesJumpError;
        this.pdfPagesJumpField = pdfPagesJumpField;
        this.pdfPagesJumpGo = pdfPagesJumpGo;
        this.pdfPagesJumpInput = pdfPagesJumpInput;
        this.pdfPagesJumpLabel = pdfPagesJumpLabel;
        this.pdfPagesJumpRow = pdfPagesJumpRow;
        this.pdfPagesJumpTotal = pdfPagesJumpTotal;
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }

    public static PdfPagesJumpBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PdfPagesJumpBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflates detached with parent used only for layout params, then adds the view by hand if
        // asked. A null parent is fine only when attachToParent is false.
        View root = inflater.inflate(R.layout.pdf_pages_jump, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PdfPagesJumpBinding bind(View rootView) {
        int id;
        // id is assigned right before each lookup, so at a break it names the view that was not
        // found. The local string named missingId after the block is unrelated to this label,
        // because Java keeps label names and variable names apart.
        missingId: {
            // No lookup is done for this entry, so it can never take the failure path; a rootView
            // that is not a LinearLayout throws ClassCastException here instead.
            LinearLayout pdfPagesJump = (LinearLayout) rootView;

            id = R.id.pdf_pages_jump_controls;
            LinearLayout pdfPagesJumpControls = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (pdfPagesJumpControls == null) {
                break missingId;
            }

            id = R.id.pdf_pages_jump_error;
            CompatLineHeightTextView pdfPagesJumpError = (CompatLineHeightTextView) ViewBindings.findChildViewById(rootView, id);
            if (pdfPagesJumpError == null) {
                break missingId;
            }

            id = R.id.pdf_pages_jump_field;
            LinearLayout pdfPagesJumpField = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (pdfPagesJumpField == null) {
                break missingId;
            }

            id = R.id.pdf_pages_jump_go;
            MaterialButton pdfPagesJumpGo = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (pdfPagesJumpGo == null) {
                break missingId;
            }

            id = R.id.pdf_pages_jump_input;
            AppCompatEditText pdfPagesJumpInput = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
            if (pdfPagesJumpInput == null) {
                break missingId;
            }

            id = R.id.pdf_pages_jump_label;
            CompatLineHeightTextView pdfPagesJumpLabel = (CompatLineHeightTextView) ViewBindings.findChildViewById(rootView, id);
            if (pdfPagesJumpLabel == null) {
                break missingId;
            }

            id = R.id.pdf_pages_jump_row;
            LinearLayout pdfPagesJumpRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (pdfPagesJumpRow == null) {
                break missingId;
            }

            id = R.id.pdf_pages_jump_total;
            CompatLineHeightTextView pdfPagesJumpTotal = (CompatLineHeightTextView) ViewBindings.findChildViewById(rootView, id);
            if (pdfPagesJumpTotal == null) {
                break missingId;
            }

            // Both the first and second arguments are rootView, which keeps root and pdfPagesJump
            // identical.
            return new PdfPagesJumpBinding((LinearLayout) rootView, pdfPagesJump,
                    pdfPagesJumpControls, pdfPagesJumpError, pdfPagesJumpField, pdfPagesJumpGo,
                    pdfPagesJumpInput, pdfPagesJumpLabel, pdfPagesJumpRow, pdfPagesJumpTotal);
        }
        // getResourceName gives the full package, type and entry name, so a failure at the go
        // button reports pdf_pages_jump_go rather than a bare integer. It throws
        // Resources.NotFoundException if the id has no name.
        String missingId = rootView.getResources().getResourceName(id);
        FlagLogger.fail("Missing required view with ID: ".concat(missingId));
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
