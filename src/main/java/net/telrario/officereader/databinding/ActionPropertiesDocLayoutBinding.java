/*
 * Binds the action_properties_doc_layout, a file-properties screen with document text fields, a
 * dates view, a divider, card, scroll container and field groups. bind looks up seventeen children
 * by id through mt9.b in a fixed order and casts each to its type. The root LinearLayout fills
 * both rootView and filePropertiesRoot. The first null lookup breaks out of the labeled block with
 * id still naming that view; its resource name is reported and NullPointerException thrown. inflate
 * inflates
 * detached, attaches on request and then binds.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.card.MaterialCardView;
import com.kennyc.bottomsheet.widget.CompatLineHeightTextView;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.views.FilePropertiesDatesLayout;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActionPropertiesDocLayoutBinding implements ViewBinding {
  /**
   * The same object as filePropertiesRoot; bind passes the root cast once for both parameters.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final CompatLineHeightTextView actionDetailAuthor;

  @NonNull
  public final CompatLineHeightTextView actionDetailCreated;

  @NonNull
  public final CompatLineHeightTextView actionDetailCreator;

  @NonNull
  public final CompatLineHeightTextView actionDetailFileModified;

  @NonNull
  public final CompatLineHeightTextView actionDetailModified;

  @NonNull
  public final CompatLineHeightTextView actionDetailProducer;

  @NonNull
  public final CompatLineHeightTextView actionDetailRevision;

  @NonNull
  public final CompatLineHeightTextView actionDetailSubject;

  @NonNull
  public final CompatLineHeightTextView actionDetailTitle;

  @NonNull
  public final LinearLayout containerRevision;

  @NonNull
  public final FilePropertiesDatesLayout filePropertiesDates;

  /**
   * Typed as plain View, so bind stores the lookup result without a cast.
   */
  @NonNull
  public final View filePropertiesDocumentDivider;

  @NonNull
  public final LinearLayout filePropertiesDocumentFields;

  @NonNull
  public final LinearLayout filePropertiesDocumentSection;

  @NonNull
  public final MaterialCardView filePropertiesInfoCard;

  @NonNull
  public final LinearLayout filePropertiesInfoFields;

  /**
   * Filled from the root view itself, not from an id lookup.
   */
  @NonNull
  public final LinearLayout filePropertiesRoot;

  @NonNull
  public final NestedScrollView filePropertiesScroll;

  /**
   * Parameters follow the field order, and bind passes its values in this same order; adding a
   * view means changing the field, this signature and the call in bind together.
   */
  public ActionPropertiesDocLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull CompatLineHeightTextView actionDetailAuthor,
      @NonNull CompatLineHeightTextView actionDetailCreated,
      @NonNull CompatLineHeightTextView actionDetailCreator,
      @NonNull CompatLineHeightTextView actionDetailFileModified,
      @NonNull CompatLineHeightTextView actionDetailModified,
      @NonNull CompatLineHeightTextView actionDetailProducer,
      @NonNull CompatLineHeightTextView actionDetailRevision,
      @NonNull CompatLineHeightTextView actionDetailSubject,
      @NonNull CompatLineHeightTextView actionDetailTitle,
      @NonNull LinearLayout containerRevision,
      @NonNull FilePropertiesDatesLayout filePropertiesDates,
      @NonNull View filePropertiesDocumentDivider,
      @NonNull LinearLayout filePropertiesDocumentFields,
      @NonNull LinearLayout filePropertiesDocumentSection,
      @NonNull MaterialCardView filePropertiesInfoCard,
      @NonNull LinearLayout filePropertiesInfoFields, @NonNull LinearLayout filePropertiesRoot,
      @NonNull NestedScrollView filePropertiesScroll) {
    this.rootView = rootView;
    this.actionDetailAuthor = actionDetailAuthor;
    this.actionDetailCreated = actionDetailCreated;
    this.actionDetailCreator = actionDetailCreator;
    this.actionDetailFileModified = actionDetailFileModified;
    this.actionDetailModified = actionDetailModified;
    this.actionDetailProducer = actionDetailProducer;
    this.actionDetailRevision = actionDetailRevision;
    this.actionDetailSubject = actionDetailSubject;
    this.actionDetailTitle = actionDetailTitle;
    this.containerRevision = containerRevision;
    this.filePropertiesDates = filePropertiesDates;
    this.filePropertiesDocumentDivider = filePropertiesDocumentDivider;
    this.filePropertiesDocumentFields = filePropertiesDocumentFields;
    this.filePropertiesDocumentSection = filePropertiesDocumentSection;
    this.filePropertiesInfoCard = filePropertiesInfoCard;
    this.filePropertiesInfoFields = filePropertiesInfoFields;
    this.filePropertiesRoot = filePropertiesRoot;
    this.filePropertiesScroll = filePropertiesScroll;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionPropertiesDocLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionPropertiesDocLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the layout root is returned; with attachToParent true and a null
    // parent, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.action_properties_doc_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionPropertiesDocLayoutBinding bind(@NonNull View rootView) {
    // Set before every lookup so that, after a break, it names the lookup that returned null.
    int id;
    // Normal exit from this block is only the return below, so the report after it runs only after
    // a break.
    missingId: {
      id = R.id.action_detail_author;
      // Each cast assumes the declared widget type; a different view type under the id throws
      // ClassCastException instead of being reported as missing.
      CompatLineHeightTextView actionDetailAuthor = (CompatLineHeightTextView) ViewBindings.findChildViewById(rootView, id);
      if (actionDetailAuthor == null) {
        break missingId;
      }

      id = R.id.action_detail_created;
      CompatLineHeightTextView actionDetailCreated = (CompatLineHeightTextView) ViewBindings.findChildViewById(rootView, id);
      if (actionDetailCreated == null) {
        break missingId;
      }

      id = R.id.action_detail_creator;
      CompatLineHeightTextView actionDetailCreator = (CompatLineHeightTextView) ViewBindings.findChildViewById(rootView, id);
      if (actionDetailCreator == null) {
        break missingId;
      }

      // The document's file-modified and modified times are separate views looked up in turn; a
      // null for either stops binding at that point.
      id = R.id.action_detail_file_modified;
      CompatLineHeightTextView actionDetailFileModified = (CompatLineHeightTextView) ViewBindings.findChildViewById(rootView, id);
      if (actionDetailFileModified == null) {
        break missingId;
      }

      id = R.id.action_detail_modified;
      CompatLineHeightTextView actionDetailModified = (CompatLineHeightTextView) ViewBindings.findChildViewById(rootView, id);
      if (actionDetailModified == null) {
        break missingId;
      }

      id = R.id.action_detail_producer;
      CompatLineHeightTextView actionDetailProducer = (CompatLineHeightTextView) ViewBindings.findChildViewById(rootView, id);
      if (actionDetailProducer == null) {
        break missingId;
      }

      id = R.id.action_detail_revision;
      CompatLineHeightTextView actionDetailRevision = (CompatLineHeightTextView) ViewBindings.findChildViewById(rootView, id);
      if (actionDetailRevision == null) {
        break missingId;
      }

      id = R.id.action_detail_subject;
      CompatLineHeightTextView actionDetailSubject = (CompatLineHeightTextView) ViewBindings.findChildViewById(rootView, id);
      if (actionDetailSubject == null) {
        break missingId;
      }

      id = R.id.action_detail_title;
      CompatLineHeightTextView actionDetailTitle = (CompatLineHeightTextView) ViewBindings.findChildViewById(rootView, id);
      if (actionDetailTitle == null) {
        break missingId;
      }

      id = R.id.container_revision;
      LinearLayout containerRevision = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (containerRevision == null) {
        break missingId;
      }

      // The dates view is a FilePropertiesDatesLayout; the cast fails with ClassCastException if
      // the layout declares a different view under this id.
      id = R.id.file_properties_dates;
      FilePropertiesDatesLayout filePropertiesDates = (FilePropertiesDatesLayout) ViewBindings.findChildViewById(rootView, id);
      if (filePropertiesDates == null) {
        break missingId;
      }

      id = R.id.file_properties_document_divider;
      // No cast is needed because the field type is View; only a null result can stop binding
      // here.
      View filePropertiesDocumentDivider = ViewBindings.findChildViewById(rootView, id);
      if (filePropertiesDocumentDivider == null) {
        break missingId;
      }

      id = R.id.file_properties_document_fields;
      LinearLayout filePropertiesDocumentFields = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (filePropertiesDocumentFields == null) {
        break missingId;
      }

      id = R.id.file_properties_document_section;
      LinearLayout filePropertiesDocumentSection = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (filePropertiesDocumentSection == null) {
        break missingId;
      }

      id = R.id.file_properties_info_card;
      MaterialCardView filePropertiesInfoCard = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (filePropertiesInfoCard == null) {
        break missingId;
      }

      id = R.id.file_properties_info_fields;
      LinearLayout filePropertiesInfoFields = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (filePropertiesInfoFields == null) {
        break missingId;
      }

      // The root is taken between the info-fields and scroll lookups; the cast cannot return null
      // but throws ClassCastException if the root is not a LinearLayout.
      LinearLayout filePropertiesRoot = (LinearLayout) rootView;

      // The scroll lookup runs after the root cast, so a non-LinearLayout root fails with
      // ClassCastException before a missing scroll view would be reported.
      id = R.id.file_properties_scroll;
      NestedScrollView filePropertiesScroll = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (filePropertiesScroll == null) {
        break missingId;
      }

      // filePropertiesRoot is passed as both the first and the second-to-last argument, filling
      // rootView and filePropertiesRoot with one view.
      return new ActionPropertiesDocLayoutBinding(filePropertiesRoot, actionDetailAuthor,
          actionDetailCreated, actionDetailCreator, actionDetailFileModified, actionDetailModified,
          actionDetailProducer, actionDetailRevision, actionDetailSubject, actionDetailTitle,
          containerRevision, filePropertiesDates, filePropertiesDocumentDivider,
          filePropertiesDocumentFields, filePropertiesDocumentSection, filePropertiesInfoCard,
          filePropertiesInfoFields, filePropertiesRoot, filePropertiesScroll);
    }
    // If file_properties_info_card is absent, id still equals R.id.file_properties_info_card and
    // the report carries a name of the form package:id/file_properties_info_card.
    String missingId = rootView.getResources().getResourceName(id);
    FlagLogger.report("Missing required view with ID: ".concat(missingId));
    // Throws rather than returning null, so callers never receive a missing binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
