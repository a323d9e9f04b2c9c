/*
 * Binds the article view group layout, whose views include a WebView, a loading spinner, ad
 * disclaimer labels, a ScrollProxyFrame and several included sub-layouts. Inflation always
 * attaches the layout into a caller-supplied parent and binding is done against that parent, so
 * getRoot() returns the parent rather than a freshly inflated view. bind resolves each view by ID
 * in a fixed order; the included views (three related items, the subscription topper and the ad
 * frame) are handed to their own binding classes as soon as they are found, and the result holds
 * those nested bindings instead of raw views. Any missing ID stops construction with an exception
 * naming it.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.views.ScrollProxyFrame;

public final class ArticleViewGroupLayoutBinding implements ViewBinding {
  /**
   * Holds whatever view bind was given; after inflate this is the parent container, not a view
   * created by the inflater.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView bottomAdDisclaimer;

  @NonNull
  public final View cardBackground;

  @NonNull
  public final View contentCover;

  @NonNull
  public final TextView foldAdDisclaimer;

  @NonNull
  public final TextView footerAdDisclaimer;

  @NonNull
  public final ProgressBar loadingSpinner;

  @NonNull
  public final TextView nextLabel;

  /**
   * These are nested bindings rather than plain views, so callers reach an include's children
   * through these objects.
   */
  @NonNull
  public final ArticleRelatedLayoutBinding related1;

  @NonNull
  public final ArticleRelatedLayoutBinding related2;

  @NonNull
  public final ArticleRelatedLayoutBinding related3;

  @NonNull
  public final TextView relatedArticle;

  @NonNull
  public final ScrollProxyFrame scrollProxy;

  @NonNull
  public final ViewSubscriptionViewholderBinding subscriptionTopper;

  @NonNull
  public final ArticleAdFrameBinding taboolaFrame;

  @NonNull
  public final WebView webView;

  private ArticleViewGroupLayoutBinding(@NonNull View rootView,
      @NonNull TextView bottomAdDisclaimer, @NonNull View cardBackground,
      @NonNull View contentCover, @NonNull TextView foldAdDisclaimer,
      @NonNull TextView footerAdDisclaimer, @NonNull ProgressBar loadingSpinner,
      @NonNull TextView nextLabel, @NonNull ArticleRelatedLayoutBinding related1,
      @NonNull ArticleRelatedLayoutBinding related2, @NonNull ArticleRelatedLayoutBinding related3,
      @NonNull TextView relatedArticle, @NonNull ScrollProxyFrame scrollProxy,
      @NonNull ViewSubscriptionViewholderBinding subscriptionTopper,
      @NonNull ArticleAdFrameBinding taboolaFrame, @NonNull WebView webView) {
    this.rootView = rootView;
    this.bottomAdDisclaimer = bottomAdDisclaimer;
    this.cardBackground = cardBackground;
    this.contentCover = contentCover;
    this.foldAdDisclaimer = foldAdDisclaimer;
    this.footerAdDisclaimer = footerAdDisclaimer;
    this.loadingSpinner = loadingSpinner;
    this.nextLabel = nextLabel;
    this.related1 = related1;
    this.related2 = related2;
    this.related3 = related3;
    this.relatedArticle = relatedArticle;
    this.scrollProxy = scrollProxy;
    this.subscriptionTopper = subscriptionTopper;
    this.taboolaFrame = taboolaFrame;
    this.webView = webView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleViewGroupLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The @NonNull annotation is not checked at runtime, so a null parent is rejected explicitly
    // here instead of being passed on to the inflater and bind.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent because parent is non-null,
    // so no separate addView step is needed and this class offers no detached inflation.
    inflater.inflate(R.layout.article_view_group_layout, parent);
    // Binding against parent means the ID lookups search the parent's children, which now include
    // the inflated views.
    return bind(parent);
  }

  @NonNull
  public static ArticleViewGroupLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order; the first null breaks out with id still set to that lookup's ID.
    missingId: {
      id = R.id.bottom_ad_disclaimer;
      TextView bottomAdDisclaimer = ViewBindings.findChildViewById(rootView, id);
      if (bottomAdDisclaimer == null) {
        break missingId;
      }

      id = R.id.card_background;
      View cardBackground = ViewBindings.findChildViewById(rootView, id);
      if (cardBackground == null) {
        break missingId;
      }

      id = R.id.content_cover;
      View contentCover = ViewBindings.findChildViewById(rootView, id);
      if (contentCover == null) {
        break missingId;
      }

      id = R.id.fold_ad_disclaimer;
      TextView foldAdDisclaimer = ViewBindings.findChildViewById(rootView, id);
      if (foldAdDisclaimer == null) {
        break missingId;
      }

      id = R.id.footer_ad_disclaimer;
      TextView footerAdDisclaimer = ViewBindings.findChildViewById(rootView, id);
      if (footerAdDisclaimer == null) {
        break missingId;
      }

      id = R.id.loading_spinner;
      ProgressBar loadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (loadingSpinner == null) {
        break missingId;
      }

      id = R.id.next_label;
      TextView nextLabel = ViewBindings.findChildViewById(rootView, id);
      if (nextLabel == null) {
        break missingId;
      }

      id = R.id.related_1;
      View related1 = ViewBindings.findChildViewById(rootView, id);
      if (related1 == null) {
        break missingId;
      }
      // The include view is confirmed present before its binding is built, so
      // ArticleRelatedLayoutBinding.bind always receives a non-null view.
      ArticleRelatedLayoutBinding binding_related1 = ArticleRelatedLayoutBinding.bind(related1);

      id = R.id.related_2;
      View related2 = ViewBindings.findChildViewById(rootView, id);
      if (related2 == null) {
        break missingId;
      }
      ArticleRelatedLayoutBinding binding_related2 = ArticleRelatedLayoutBinding.bind(related2);

      id = R.id.related_3;
      View related3 = ViewBindings.findChildViewById(rootView, id);
      if (related3 == null) {
        break missingId;
      }
      ArticleRelatedLayoutBinding binding_related3 = ArticleRelatedLayoutBinding.bind(related3);

      id = R.id.related_article;
      TextView relatedArticle = ViewBindings.findChildViewById(rootView, id);
      if (relatedArticle == null) {
        break missingId;
      }

      id = R.id.scroll_proxy;
      ScrollProxyFrame scrollProxy = ViewBindings.findChildViewById(rootView, id);
      if (scrollProxy == null) {
        break missingId;
      }

      id = R.id.subscription_topper;
      View subscriptionTopper = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionTopper == null) {
        break missingId;
      }
      // Same pattern for the subscription topper: the raw view is kept only long enough to create
      // its nested binding.
      ViewSubscriptionViewholderBinding binding_subscriptionTopper = ViewSubscriptionViewholderBinding.bind(subscriptionTopper);

      id = R.id.taboola_frame;
      View taboolaFrame = ViewBindings.findChildViewById(rootView, id);
      if (taboolaFrame == null) {
        break missingId;
      }
      ArticleAdFrameBinding binding_taboolaFrame = ArticleAdFrameBinding.bind(taboolaFrame);

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // No cast is applied to rootView, so this binding accepts any View type as its root,
      // matching the parent-based inflate above.
      return new ArticleViewGroupLayoutBinding(rootView, bottomAdDisclaimer, cardBackground,
          contentCover, foldAdDisclaimer, footerAdDisclaimer, loadingSpinner, nextLabel,
          binding_related1, binding_related2, binding_related3, relatedArticle, scrollProxy,
          binding_subscriptionTopper, binding_taboolaFrame, webView);
    }
    // The message names the first missing id, for example "com.obdaro.android.mln:id/web_view".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
