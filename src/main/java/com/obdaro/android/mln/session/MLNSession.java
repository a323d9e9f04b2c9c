package com.obdaro.android.mln.session;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.common.base.Optional;
import com.google.firebase.FirebaseApp;
import com.newscycle.android.mln.measurement.GoogleAnalytics;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.articles.paywall.Paywall;
import com.obdaro.android.mln.session.events.BaseEventRecorder;
import com.obdaro.android.mln.session.events.Event;
import com.obdaro.android.mln.session.events.EventFactory;
import com.obdaro.android.mln.session.firebase.FirebaseAnalyticsRecorder;
import com.obdaro.android.mln.session.google.measurement.GoogleMeasurementRecorder;
import com.obdaro.mlndata.content.SettingRetriever;


import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's analytics session: created with the app, it passes each recorded event and each
 * activity's creation and destruction to its recorders. Firebase records from the start; Google
 * Measurement joins once the settings (GA_TRACKER_CONFIG, MEASUREMENT_COLLECTOR_URL) are loaded.
 */
public final class MLNSession implements Application.ActivityLifecycleCallbacks {
    private static final String CLIENT_ID = "analytics_client_id";
    private static MLNSession instance;

    private final Application app;
    private final String appName;
    private final String appVersion;
    private final ReadableSessionInfo info = new ReadableSessionInfo();
    private final List<BaseEventRecorder> recorders = new CopyOnWriteArrayList<>();
    private final EventFactory eventFactory = new EventFactory();
    private GoogleMeasurementRecorder measurementRecorder;
    private Paywall paywall;

    private MLNSession(Application app) {
        this.app = app;
        appName = app.getString(com.obdaro.android.mln.R.string.app_name);
        String version = null;
        try {
            version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        appVersion = version == null ? "" : version;
    }

    public static MLNSession create(Application app) {
        FirebaseApp.initializeApp(app);
        instance = new MLNSession(app);
        app.registerActivityLifecycleCallbacks(instance);
        instance.add(new FirebaseAnalyticsRecorder());
        return instance;
    }

    public static MLNSession getExistingInstance(Context context) {
        return instance;
    }

    public EventFactory getEventFactory() {
        return eventFactory;
    }

    /** The paywall, made on first use; null while the PAYWALL_CONFIG setting gives none. */
    public Paywall getPaywall() {
        if (paywall == null) {
            paywall = Paywall.create(app);
        }
        return paywall;
    }

    public void recordEvent(Event event) {
        addMeasurementRecorder();
        for (BaseEventRecorder recorder : recorders) {
            recorder.onEvent(event);
        }
    }

    private void add(BaseEventRecorder recorder) {
        recorder.attach(app, appName, appVersion);
        recorder.startSession(app, appName, appVersion, info);
        recorders.add(recorder);
    }

    private synchronized void addMeasurementRecorder() {
        SettingRetriever settings = MobileLocalNews.getSettingRetriever();
        Optional<String> config = settings.getSettingForKey("GA_TRACKER_CONFIG");
        if (measurementRecorder != null || !config.isPresent()) {
            return;
        }
        GoogleAnalytics.getInstance(app).setCollectorUrl(settings.getSettingForKey("MEASUREMENT_COLLECTOR_URL").orNull());
        measurementRecorder = new GoogleMeasurementRecorder(config.get(), clientId(), false);
        add(measurementRecorder);
    }

    /** A random id made once per install. */
    private String clientId() {
        SharedPreferences prefs = MobileLocalNews.getSharedPreferences(app);
        if (!prefs.contains(CLIENT_ID)) {
            prefs.edit().putString(CLIENT_ID, UUID.randomUUID().toString()).apply();
        }
        return prefs.getString(CLIENT_ID, null);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        addMeasurementRecorder();
        for (BaseEventRecorder recorder : recorders) {
            recorder.onActivityCreated(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (BaseEventRecorder recorder : recorders) {
            recorder.onActivityDestroyed(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
