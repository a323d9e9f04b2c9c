package com.obdaro.android.mln.session.events.generic;

import com.google.common.base.Optional;
import com.obdaro.android.mln.session.events.Event;
import com.obdaro.android.mln.session.google.GoogleAnalyticsEvent;

import org.threeten.bp.Instant;

/** An event recorded with its category, action and label, and no value. */
public class GenericRecordableEvent implements Event, GoogleAnalyticsEvent {
    private final Instant timestamp;
    private final String category;
    private final String action;
    private final String label;

    public GenericRecordableEvent(Instant timestamp, String category, String action, String label) {
        this.timestamp = timestamp;
        this.category = category;
        this.action = action;
        this.label = label;
    }

    @Override
    public Instant getTimestamp() {
        return timestamp;
    }

    @Override
    public String getEventCategory() {
        return category;
    }

    @Override
    public String getEventAction() {
        return action;
    }

    @Override
    public String getEventLabel() {
        return label;
    }

    @Override
    public Optional<Long> getEventValue() {
        return Optional.absent();
    }
}
