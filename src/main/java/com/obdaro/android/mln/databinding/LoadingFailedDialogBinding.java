/*
 * Binds the loading-failure dialog: a wifi icon, a title and description, a scrollable debug text
 * area, and retry, report-issue and select-app actions typed as TextView. The inflate methods
 * build the view tree and pass its root to bind; bind resolves the eight child views by ID in
 * order, fails with the name of the first one missing, and otherwise casts the root to
 * ConstraintLayout. Nothing here sets text or listeners; the binding only holds references.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;

public final class LoadingFailedDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView debugText;

  @NonNull
  public final ScrollView debugTextScroller;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView reportIssueButton;

  @NonNull
  public final TextView retryButton;

  @NonNull
  public final TextView selectAppButton;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView wifiIcon;

  private LoadingFailedDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView debugText, @NonNull ScrollView debugTextScroller,
      @NonNull TextView description, @NonNull TextView reportIssueButton,
      @NonNull TextView retryButton, @NonNull TextView selectAppButton, @NonNull TextView title,
      @NonNull ImageView wifiIcon) {
    this.rootView = rootView;
    this.debugText = debugText;
    this.debugTextScroller = debugTextScroller;
    this.description = description;
    this.reportIssueButton = reportIssueButton;
    this.retryButton = retryButton;
    this.selectAppButton = selectAppButton;
    this.title = title;
    this.wifiIcon = wifiIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingFailedDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached; the root has no parent and no layout params from a container until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoadingFailedDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false in this call; a requested attach is done by addView below,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.loading_failed_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingFailedDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // debugText is found even when nested inside debugTextScroller, because each child-level
      // lookup searches that child's whole subtree.
      id = R.id.debug_text;
      TextView debugText = ViewBindings.findChildViewById(rootView, id);
      if (debugText == null) {
        break missingId;
      }

      id = R.id.debug_text_scroller;
      ScrollView debugTextScroller = ViewBindings.findChildViewById(rootView, id);
      if (debugTextScroller == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.report_issue_button;
      TextView reportIssueButton = ViewBindings.findChildViewById(rootView, id);
      if (reportIssueButton == null) {
        break missingId;
      }

      id = R.id.retry_button;
      TextView retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.select_app_button;
      TextView selectAppButton = ViewBindings.findChildViewById(rootView, id);
      if (selectAppButton == null) {
        break missingId;
      }

      // R.id.title is also used by other layouts; the lookup is scoped to rootView, so only the
      // title inside this dialog is matched.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.wifi_icon;
      ImageView wifiIcon = ViewBindings.findChildViewById(rootView, id);
      if (wifiIcon == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; the ConstraintLayout cast can still fail if
      // the layout root has another type.
      return new LoadingFailedDialogBinding((ConstraintLayout) rootView, debugText,
          debugTextScroller, description, reportIssueButton, retryButton, selectAppButton, title,
          wifiIcon);
    }
    // The message names the first missing id, for example
    // "com.obdaro.android.mln:id/retry_button".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
