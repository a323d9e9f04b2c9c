/*
 * Application subclass that holds the app's shared services in static fields, read through static
 * getters, for example getNetworkService for image downloads. onCreate builds the network service,
 * setting and content retrievers and theme tinter. The push, weather, ad, homescreen and
 * compliance modules and the detected location are not created here. They stay null until a caller
 * sets them, so their getters can return null until then.
 */
package com.obdaro.android.mln.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import androidx.preference.PreferenceManager;

import com.newscycle.android.mln.views.utils.AppThemeTinter;
import com.obdaro.android.mln.app.injection.AdModule;
import com.obdaro.android.mln.app.injection.ComplianceModule;
import com.obdaro.android.mln.app.injection.HomescreenModule;
import com.obdaro.android.mln.app.injection.PushModule;
import com.obdaro.android.mln.app.injection.WeatherModule;
import com.obdaro.android.mln.application.network.NetworkService;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.mlndata.content.ContentRetriever;
import com.obdaro.mlndata.content.SettingRetriever;

import org.threeten.bp.Clock;

import timber.log.Timber;

public class MobileLocalNews extends Application {
    /**
     * Passed to ContentRetriever and returned by getAppId.
     */
    private static final int APP_ID = 3683;

    private static MobileLocalNews instance;
    private static NetworkService networkService;
    private static SettingRetriever settingRetriever;
    private static ContentRetriever contentRetriever;
    private static AppThemeTinter appThemeTinter;
    private static PushModule pushModule;
    private static WeatherModule weatherModule;
    private static AdModule adModule;
    private static HomescreenModule homescreenModule;
    private static ComplianceModule complianceModule;
    private static Location detectedLocation;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Plants a DebugTree only when no tree is planted yet, so logs are not printed twice.
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        // The network service is built first because ContentRetriever takes it as an argument.
        networkService = new NetworkService(getSharedPreferences(this));
        settingRetriever = new SettingRetriever();
        contentRetriever = new ContentRetriever(networkService, APP_ID);
        appThemeTinter = new AppThemeTinter(this);
        // Runs after the static services are assigned, so getters called during session creation
        // already return them.
        MLNSession.create(this);
    }

    /**
     * Throws ClassCastException if the application context is not a MobileLocalNews.
     */
    public static MobileLocalNews getInstance(Context context) {
        return (MobileLocalNews) context.getApplicationContext();
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getContext() {
        return instance;
    }

    public static int getAppId() {
        return APP_ID;
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A new clock on each call, using the default zone in effect at that moment.
     */
    public static Clock getClock() {
        return Clock.systemDefaultZone();
    }

    public static NetworkService getNetworkService() {
        return networkService;
    }

    public static SettingRetriever getSettingRetriever() {
        return settingRetriever;
    }

    public static ContentRetriever getContentRetriever() {
        return contentRetriever;
    }

    public static AppThemeTinter getAppThemeTinter() {
        return appThemeTinter;
    }

    public static PushModule getPushModule() {
        return pushModule;
    }

    public static void setPushModule(PushModule module) {
        pushModule = module;
    }

    public static WeatherModule getWeatherModule() {
        return weatherModule;
    }

    public static void setWeatherModule(WeatherModule module) {
        weatherModule = module;
    }

    public static AdModule getAdModule() {
        return adModule;
    }

    public static void setAdModule(AdModule module) {
        adModule = module;
    }

    public static HomescreenModule getHomescreenModule() {
        return homescreenModule;
    }

    public static void setHomescreenModule(HomescreenModule module) {
        homescreenModule = module;
    }

    public static ComplianceModule getComplianceModule() {
        return complianceModule;
    }

    public static void setComplianceModule(ComplianceModule module) {
        complianceModule = module;
    }

    public static Location getDetectedLocation() {
        return detectedLocation;
    }

    /**
     * An instance method that writes a static field, so the value is shared by every caller of
     * getDetectedLocation.
     */
    public void setDetectedLocation(Location location) {
        detectedLocation = location;
    }
}
