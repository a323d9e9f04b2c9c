package com.obdaro.android.mln.session.google;

import com.google.common.base.Optional;

/** An event sent to Google Analytics as an event hit. */
public interface GoogleAnalyticsEvent {
    String getEventCategory();

    String getEventAction();

    String getEventLabel();

    Optional<Long> getEventValue();
}
