/*
 * Stand-in for Google Mobile Ads' MediaView (play-services-ads is not served here): the view that plays or shows a native ad's media; here it shows a plain grey box in its place.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFB0BEC5);
    }
}
