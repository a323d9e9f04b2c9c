/*
 * Stand-in for Google Mobile Ads' NativeAdView (play-services-ads is not served here): the native ad's root view that registers its asset views; here a plain container.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class NativeAdView extends FrameLayout {
    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
