/*
 * Wraps an inflated push topic row, holding the root and four child views that bind looks up by
 * id. The lookups run in a fixed order inside a labeled block. The first lookup that finds nothing
 * breaks out with its id, which becomes the message of a NullPointerException. A layout missing
 * several views therefore reports only the first of them.
 */
package com.obdaro.android.mln.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;

/**
 * Binds view_subscription_viewholder, a push topic row with its subscription switch. The root is
 * the frame view itself, also when an include gives it another id.
 */
public final class ViewSubscriptionViewholderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SwitchCompat deallyBop;

  /**
   * Typed as plain View, so a view of any type with this id satisfies the lookup.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ConstraintLayout frame;

  @NonNull
  public final TextView optText;

  @NonNull
  public final TextView topicName;

  private ViewSubscriptionViewholderBinding(@NonNull ConstraintLayout rootView,
      @NonNull SwitchCompat deallyBop, @NonNull View divider, @NonNull ConstraintLayout frame,
      @NonNull TextView optText, @NonNull TextView topicName) {
    this.rootView = rootView;
    this.deallyBop = deallyBop;
    this.divider = divider;
    this.frame = frame;
    this.optText = optText;
    this.topicName = topicName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSubscriptionViewholderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Order matters only for the error: deally_bop is checked first, then divider, opt_text and
      // topic_name.
      id = R.id.deally_bop;
      SwitchCompat deallyBop = ViewBindings.findChildViewById(rootView, id);
      if (deallyBop == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // frame needs no lookup and can never be missing: it is the same object as rootView.
      ConstraintLayout frame = (ConstraintLayout) rootView;

      id = R.id.opt_text;
      TextView optText = ViewBindings.findChildViewById(rootView, id);
      if (optText == null) {
        break missingId;
      }

      id = R.id.topic_name;
      TextView topicName = ViewBindings.findChildViewById(rootView, id);
      if (topicName == null) {
        break missingId;
      }

      return new ViewSubscriptionViewholderBinding((ConstraintLayout) rootView, deallyBop, divider,
          frame, optText, topicName);
    }
    // getResourceName turns the failing id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
