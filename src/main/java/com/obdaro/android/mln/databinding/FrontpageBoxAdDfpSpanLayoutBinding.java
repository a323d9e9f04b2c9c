/*
 * Binds a front-page native ad card built on the Google Mobile Ads NativeAdView and MediaView,
 * plus an aspect-ratio frame, text fields and an outline call-to-action button. The inflate
 * overloads create the card detached or attached to a parent and then call bind, which looks up
 * all seven required children by ID and casts the root to CardView. The binding only holds
 * references; nothing in this class fills the views from an ad.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.app.onboarding.utils.OutlineButton;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.newscycle.android.mln.views.AspectFrameLayout;

public final class FrontpageBoxAdDfpSpanLayoutBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final MediaView adMediaView;

  @NonNull
  public final AspectFrameLayout aspectFrame;

  @NonNull
  public final TextView body;

  @NonNull
  public final OutlineButton ctaButton;

  @NonNull
  public final TextView headline;

  @NonNull
  public final TextView title;

  @NonNull
  public final NativeAdView unifiedNativeAdView;

  private FrontpageBoxAdDfpSpanLayoutBinding(@NonNull CardView rootView,
      @NonNull MediaView adMediaView, @NonNull AspectFrameLayout aspectFrame,
      @NonNull TextView body, @NonNull OutlineButton ctaButton, @NonNull TextView headline,
      @NonNull TextView title, @NonNull NativeAdView unifiedNativeAdView) {
    this.rootView = rootView;
    this.adMediaView = adMediaView;
    this.aspectFrame = aspectFrame;
    this.body = body;
    this.ctaButton = ctaButton;
    this.headline = headline;
    this.title = title;
    this.unifiedNativeAdView = unifiedNativeAdView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FrontpageBoxAdDfpSpanLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching; the CardView root comes back unattached
    // inside the binding.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrontpageBoxAdDfpSpanLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params here; attaching happens below and needs parent to be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.frontpage_box_ad_dfp_span_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrontpageBoxAdDfpSpanLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Checks run in field order from ad_media_view to unifiedNativeAdView; the first missing child
    // breaks out of this block, skipping the constructor, and id then names it in the exception.
    missingId: {
      id = R.id.ad_media_view;
      MediaView adMediaView = ViewBindings.findChildViewById(rootView, id);
      if (adMediaView == null) {
        break missingId;
      }

      id = R.id.aspect_frame;
      AspectFrameLayout aspectFrame = ViewBindings.findChildViewById(rootView, id);
      if (aspectFrame == null) {
        break missingId;
      }

      id = R.id.body;
      TextView body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = R.id.ctaButton;
      OutlineButton ctaButton = ViewBindings.findChildViewById(rootView, id);
      if (ctaButton == null) {
        break missingId;
      }

      id = R.id.headline;
      TextView headline = ViewBindings.findChildViewById(rootView, id);
      if (headline == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // unifiedNativeAdView is looked up among the card's descendants, not taken from the root, so
      // the NativeAdView must sit somewhere below the CardView.
      id = R.id.unifiedNativeAdView;
      NativeAdView unifiedNativeAdView = ViewBindings.findChildViewById(rootView, id);
      if (unifiedNativeAdView == null) {
        break missingId;
      }

      // The CardView cast happens only after every child was found, so a wrong root type shows up
      // as a ClassCastException, not as the missing-view message.
      return new FrontpageBoxAdDfpSpanLayoutBinding((CardView) rootView, adMediaView, aspectFrame,
          body, ctaButton, headline, title, unifiedNativeAdView);
    }
    // The message names the first missing id, for example "com.obdaro.android.mln:id/ctaButton".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
