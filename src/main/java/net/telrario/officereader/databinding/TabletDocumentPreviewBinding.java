/*
 * Holds direct references to every view of the tablet document preview layout, so callers can
 * reach them without repeated lookups. Callers either use an inflate overload, which creates the
 * tree and hands its root to bind, or call bind on a tree that already exists. bind resolves
 * thirty child views by id in a fixed order and stops at the first one that is absent. Only when
 * all are present does it build an instance, whose final fields never change afterwards. The root
 * must be a LinearLayout, because bind casts it before building the binding.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.button.MaterialButton;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.tablet.TabletPreviewScrollView;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Instances only hold references to the views passed in. Changes made to a view through one of
 * these fields therefore act on the same object that sits in the inflated tree.
 */
public final class TabletDocumentPreviewBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout tabletPreviewActions;

  @NonNull
  public final FrameLayout tabletPreviewBody;

  @NonNull
  public final LinearLayout tabletPreviewContent;

  @NonNull
  public final ScrollView tabletPreviewContentScroll;

  @NonNull
  public final MaterialButton tabletPreviewEdit;

  @NonNull
  public final TextView tabletPreviewEditStatus;

  @NonNull
  public final LinearLayout tabletPreviewEmpty;

  @NonNull
  public final TextView tabletPreviewEmptyMessage;

  @NonNull
  public final AppCompatImageView tabletPreviewFileIcon;

  @NonNull
  public final LinearLayout tabletPreviewFileInfo;

  @NonNull
  public final LinearLayout tabletPreviewFileInfoCard;

  @NonNull
  public final LinearLayout tabletPreviewFileInfoFields;

  @NonNull
  public final TextView tabletPreviewFileInfoTitle;

  @NonNull
  public final TextView tabletPreviewHint;

  @NonNull
  public final FrameLayout tabletPreviewHwp;

  @NonNull
  public final AppCompatImageView tabletPreviewImage;

  @NonNull
  public final ProgressBar tabletPreviewLoading;

  @NonNull
  public final FrameLayout tabletPreviewMarkdown;

  @NonNull
  public final TextView tabletPreviewMetadata;

  @NonNull
  public final MaterialButton tabletPreviewOpen;

  @NonNull
  public final TextView tabletPreviewPageCount;

  @NonNull
  public final AppCompatImageView tabletPreviewPlaceholder;

  @NonNull
  public final LinearLayout tabletPreviewPrimaryActions;

  @NonNull
  public final LinearLayout tabletPreviewRegion;

  @NonNull
  public final LinearLayout tabletPreviewSecondaryActions;

  @NonNull
  public final AppCompatImageButton tabletPreviewShare;

  @NonNull
  public final TextView tabletPreviewText;

  @NonNull
  public final ScrollView tabletPreviewTextScroll;

  @NonNull
  public final TextView tabletPreviewTitle;

  /**
   * Unlike the two ScrollView fields, this one is typed as the app's own TabletPreviewScrollView.
   */
  @NonNull
  public final TabletPreviewScrollView tabletPreviewWorkspaceScroll;

  /**
   * Stores each argument unchanged and checks none of them; the non-null state comes from bind,
   * which calls this only after every lookup succeeded. Parameters follow the field order, and
   * many neighbours share a type such as LinearLayout or TextView, so swapped arguments would
   * still compile and bind the wrong views.
   */
  public TabletDocumentPreviewBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout tabletPreviewActions, @NonNull FrameLayout tabletPreviewBody,
      @NonNull LinearLayout tabletPreviewContent, @NonNull ScrollView tabletPreviewContentScroll,
      @NonNull MaterialButton tabletPreviewEdit, @NonNull TextView tabletPreviewEditStatus,
      @NonNull LinearLayout tabletPreviewEmpty, @NonNull TextView tabletPreviewEmptyMessage,
      @NonNull AppCompatImageView tabletPreviewFileIcon,
      @NonNull LinearLayout tabletPreviewFileInfo,
      @NonNull LinearLayout tabletPreviewFileInfoCard,
      @NonNull LinearLayout tabletPreviewFileInfoFields,
      @NonNull TextView tabletPreviewFileInfoTitle, @NonNull TextView tabletPreviewHint,
      @NonNull FrameLayout tabletPreviewHwp, @NonNull AppCompatImageView tabletPreviewImage,
      @NonNull ProgressBar tabletPreviewLoading, @NonNull FrameLayout tabletPreviewMarkdown,
      @NonNull TextView tabletPreviewMetadata, @NonNull MaterialButton tabletPreviewOpen,
      @NonNull TextView tabletPreviewPageCount,
      @NonNull AppCompatImageView tabletPreviewPlaceholder,
      @NonNull LinearLayout tabletPreviewPrimaryActions,
      @NonNull LinearLayout tabletPreviewRegion,
      @NonNull LinearLayout tabletPreviewSecondaryActions,
      @NonNull AppCompatImageButton tabletPreviewShare, @NonNull TextView tabletPreviewText,
      @NonNull ScrollView tabletPreviewTextScroll, @NonNull TextView tabletPreviewTitle,
      @NonNull TabletPreviewScrollView tabletPreviewWorkspaceScroll) {
    this.rootView = rootView;
    this.tabletPreviewActions = tabletPreviewActions;
    this.tabletPreviewBody = tabletPreviewBody;
    this.tabletPreviewContent = tabletPreviewContent;
    this.tabletPreviewContentScroll = tabletPreviewContentScroll;
    this.tabletPreviewEdit = tabletPreviewEdit;
    this.tabletPreviewEditStatus = tabletPreviewEditStatus;
    this.tabletPreviewEmpty = tabletPreviewEmpty;
    this.tabletPreviewEmptyMessage = tabletPreviewEmptyMessage;
    this.tabletPreviewFileIcon = tabletPreviewFileIcon;
    this.tabletPreviewFileInfo = tabletPreviewFileInfo;
    this.tabletPreviewFileInfoCard = tabletPreviewFileInfoCard;
    this.tabletPreviewFileInfoFields = tabletPreviewFileInfoFields;
    this.tabletPreviewFileInfoTitle = tabletPreviewFileInfoTitle;
    this.tabletPreviewHint = tabletPreviewHint;
    this.tabletPreviewHwp = tabletPreviewHwp;
    this.tabletPreviewImage = tabletPreviewImage;
    this.tabletPreviewLoading = tabletPreviewLoading;
    this.tabletPreviewMarkdown = tabletPreviewMarkdown;
    this.tabletPreviewMetadata = tabletPreviewMetadata;
    this.tabletPreviewOpen = tabletPreviewOpen;
    this.tabletPreviewPageCount = tabletPreviewPageCount;
    this.tabletPreviewPlaceholder = tabletPreviewPlaceholder;
    this.tabletPreviewPrimaryActions = tabletPreviewPrimaryActions;
    this.tabletPreviewRegion = tabletPreviewRegion;
    this.tabletPreviewSecondaryActions = tabletPreviewSecondaryActions;
    this.tabletPreviewShare = tabletPreviewShare;
    this.tabletPreviewText = tabletPreviewText;
    this.tabletPreviewTextScroll = tabletPreviewTextScroll;
    this.tabletPreviewTitle = tabletPreviewTitle;
    this.tabletPreviewWorkspaceScroll = tabletPreviewWorkspaceScroll;
  }

  /**
   * Satisfies ViewBinding by returning the same LinearLayout that bind received, narrowed to its
   * concrete type.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Builds a detached tree: with no parent, the layout's root gets no layout params from a
   * container, and nothing is attached.
   */
  @NonNull
  public static TabletDocumentPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabletDocumentPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create matching layout params. Attaching is
    // always left false here and done by hand below, so bind always receives the layout's own root
    // rather than the parent.
    View root = inflater.inflate(R.layout.tablet_document_preview, parent, false);
    // When attachToParent is true a parent must be supplied, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves every required child of rootView and returns a filled binding, or reports the first
   * missing id and throws NullPointerException. For example, if every view before tablet_preview_hint is found
   * but that one is absent, the block is left with id still holding R.id.tablet_preview_hint. The
   * later lookups never run, and the report names that id's resource.
   */
  @NonNull
  public static TabletDocumentPreviewBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so its last value survives the break and identifies the
    // view that was not found.
    int id;
    // Every failed lookup jumps to the end of this block, so reaching the return inside it means
    // all thirty views were present.
    missingId: {
      // Each step sets id before its lookup; moving the assignment after the lookup would make a
      // failure report the previous view's id.
      id = R.id.tablet_preview_actions;
      LinearLayout tabletPreviewActions = ViewBindings.findChildViewById(rootView, id);
      // Null here means no view with this id was found under rootView. The break skips every
      // remaining lookup, so only the first absent view is ever reported.
      if (tabletPreviewActions == null) {
        break missingId;
      }

      id = R.id.tablet_preview_body;
      FrameLayout tabletPreviewBody = ViewBindings.findChildViewById(rootView, id);
      if (tabletPreviewBody == null) {
        break missingId;
      }

      id = R.id.tablet_preview_content;
      LinearLayout tabletPreviewContent = ViewBindings.findChildViewById(rootView, id);
      if (tabletPreviewContent == null) {
        break missingId;
      }

      id = R.id.tablet_preview_content_scroll;
      ScrollView tabletPreviewContentScroll = ViewBindings.findChildViewById(rootView, id);
      if (tabletPreviewContentScroll == null) {
        break missingId;
      }

      id = R.id.tablet_preview_edit;
      MaterialButton tabletPreviewEdit = ViewBindings.findChildViewById(rootView, id);
      if (tabletPreviewEdit == null) {
        break missingId;
      }

      id = R.id.tablet_preview_edit_status;
      TextView tabletPreviewEditStatus = ViewBindings.findChildViewById(rootView, id);
      if (tabletPreviewEditStatus == null) {
        break missingId;
      }

      id = R.id.tablet_preview_empty;
      LinearLayout tabletPreviewEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tabletPreviewEmpty == null) {
        break missingId;
      }

      id = R.id.tablet_preview_empty_message;
      TextView tabletPreviewEmptyMessage = ViewBindings.findChildViewById(rootView, id);
      if (tabletPreviewEmptyMessage == null) {
        break missingId;
      }

      id = R.id.tablet_preview_file_icon;
      AppCompatImageView tabletPreviewFileIcon = ViewBindings.findChildViewById(rootView, id);
      if (tabletPreviewFileIcon == null) {
        break missingId;
      }

      id = R.id.tablet_preview_file_info;
      LinearLayout tabletPreviewFileInfo = ViewBindings.findChildViewById(rootView, id);
      if (tabletPreviewFileInfo == null) {
        break missingId;
      }

      id = R.id.tablet_preview_file_info_card;
      LinearLayout tabletPreviewFileInfoCard = ViewBindings.findChildViewById(rootView, id);
      if (tabletPreviewFileInfoCard == null) {
        break missingId;
      }

      id = R.id.tablet_preview_file_info_fields;
      LinearLayout tabletPreviewFileInfoFields = ViewBindings.findChildViewById(rootView, id);
      if (tabletPreviewFileInfoFields == null) {
        break missingId;
      }

      id = R.id.tablet_preview_file_info_title;
      TextView tabletPreviewFileInfoTitle = ViewBindings.findChildViewById(rootView, id);
      if (tabletPreviewFileInfoTitle == null) {
        break missingId;
      }

      id = R.id.tablet_preview_hint;
      TextView tabletPreviewHint = ViewBindings.findChildViewById(rootView, id);
      if (tabletPreviewHint == null) {
        break missingId;
      }

      id = R.id.tablet_preview_hwp;
      FrameLayout tabletPreviewHwp = ViewBindings.findChildViewById(rootView, id);
      if (tabletPreviewHwp == null) {
        break missingId;
      }

      id = R.id.tablet_preview_image;
      AppCompatImageView tabletPreviewImage = ViewBindings.findChildViewById(rootView, id);
      if (tabletPreviewImage == null) {
        break missingId;
      }

      id = R.id.tablet_preview_loading;
      ProgressBar tabletPreviewLoading = ViewBindings.findChildViewById(rootView, id);
      if (tabletPreviewLoading == null) {
        break missingId;
      }

      id = R.id.tablet_preview_markdown;
      FrameLayout tabletPreviewMarkdown = ViewBindings.findChildViewById(rootView, id);
      if (tabletPreviewMarkdown == null) {
        break missingId;
      }

      id = R.id.tablet_preview_metadata;
      TextView tabletPreviewMetadata = ViewBindings.findChildViewById(rootView, id);
      if (tabletPreviewMetadata == null) {
        break missingId;
      }

      id = R.id.tablet_preview_open;
      MaterialButton tabletPreviewOpen = ViewBindings.findChildViewById(rootView, id);
      if (tabletPreviewOpen == null) {
        break missingId;
      }

      id = R.id.tablet_preview_page_count;
      TextView tabletPreviewPageCount = ViewBindings.findChildViewById(rootView, id);
      if (tabletPreviewPageCount == null) {
        break missingId;
      }

      id = R.id.tablet_preview_placeholder;
      AppCompatImageView tabletPreviewPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (tabletPreviewPlaceholder == null) {
        break missingId;
      }

      id = R.id.tablet_preview_primary_actions;
      LinearLayout tabletPreviewPrimaryActions = ViewBindings.findChildViewById(rootView, id);
      if (tabletPreviewPrimaryActions == null) {
        break missingId;
      }

      id = R.id.tablet_preview_region;
      LinearLayout tabletPreviewRegion = ViewBindings.findChildViewById(rootView, id);
      if (tabletPreviewRegion == null) {
        break missingId;
      }

      id = R.id.tablet_preview_secondary_actions;
      LinearLayout tabletPreviewSecondaryActions = ViewBindings.findChildViewById(rootView, id);
      if (tabletPreviewSecondaryActions == null) {
        break missingId;
      }

      id = R.id.tablet_preview_share;
      AppCompatImageButton tabletPreviewShare = ViewBindings.findChildViewById(rootView, id);
      if (tabletPreviewShare == null) {
        break missingId;
      }

      id = R.id.tablet_preview_text;
      TextView tabletPreviewText = ViewBindings.findChildViewById(rootView, id);
      if (tabletPreviewText == null) {
        break missingId;
      }

      id = R.id.tablet_preview_text_scroll;
      ScrollView tabletPreviewTextScroll = ViewBindings.findChildViewById(rootView, id);
      if (tabletPreviewTextScroll == null) {
        break missingId;
      }

      id = R.id.tablet_preview_title;
      TextView tabletPreviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (tabletPreviewTitle == null) {
        break missingId;
      }

      // Last lookup; only after it succeeds does control fall through to the constructor call.
      id = R.id.tablet_preview_workspace_scroll;
      TabletPreviewScrollView tabletPreviewWorkspaceScroll = ViewBindings.findChildViewById(rootView, id);
      if (tabletPreviewWorkspaceScroll == null) {
        break missingId;
      }

      // rootView is cast, not looked up, because the root is itself the outer LinearLayout. A root
      // of another class would throw ClassCastException here, after all its children had been
      // found.
      return new TabletDocumentPreviewBinding((LinearLayout) rootView, tabletPreviewActions,
          tabletPreviewBody, tabletPreviewContent, tabletPreviewContentScroll, tabletPreviewEdit,
          tabletPreviewEditStatus, tabletPreviewEmpty, tabletPreviewEmptyMessage,
          tabletPreviewFileIcon, tabletPreviewFileInfo, tabletPreviewFileInfoCard,
          tabletPreviewFileInfoFields, tabletPreviewFileInfoTitle, tabletPreviewHint,
          tabletPreviewHwp, tabletPreviewImage, tabletPreviewLoading, tabletPreviewMarkdown,
          tabletPreviewMetadata, tabletPreviewOpen, tabletPreviewPageCount, tabletPreviewPlaceholder,
          tabletPreviewPrimaryActions, tabletPreviewRegion, tabletPreviewSecondaryActions,
          tabletPreviewShare, tabletPreviewText, tabletPreviewTextScroll, tabletPreviewTitle,
          tabletPreviewWorkspaceScroll);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    FlagLogger.reportError("Missing required view with ID: ".concat(missingId));
    // The caller gets an exception naming the missing view rather than a null binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
