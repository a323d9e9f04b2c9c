package com.obdaro.android.mln.session.events;

import android.app.Activity;
import android.content.Context;

import com.obdaro.android.mln.session.ReadableSessionInfo;

/** A sink of the session's events and lifecycle; each step does nothing unless overridden. */
public abstract class BaseEventRecorder {
    public void attach(Context context, String appName, String appVersion) {
    }

    public void startSession(Context context, String appName, String appVersion, ReadableSessionInfo info) {
    }

    public void onActivityCreated(Activity activity) {
    }

    public void onActivityDestroyed(Activity activity) {
    }

    public void onEvent(Event event) {
    }
}
