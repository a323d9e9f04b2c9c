/*
 * Starts the app by fetching the remote settings, then merging five module loaders that each turn
 * those settings into a result. Each result's applier runs on the main thread and installs its
 * module into MobileLocalNews through the apply methods here. When every loader has completed, the
 * activity opens onboarding or the home screen and finishes. If the settings fetch or any loader
 * fails, the whole load stops and a non-cancelable dialog offers a retry, which begins again from
 * the settings fetch. A static start time lets loaders and the log measure time from the current
 * attempt.
 */
package com.obdaro.android.mln.application.loading;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.obdaro.android.mln.app.injection.AdModule;
import com.obdaro.android.mln.app.injection.ComplianceModule;
import com.obdaro.android.mln.app.injection.HomescreenModule;
import com.obdaro.android.mln.app.injection.PushModule;
import com.obdaro.android.mln.app.injection.WeatherModule;
import com.obdaro.android.mln.app.onboarding.OnboardingActivity;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.application.Persistence;
import com.obdaro.android.mln.databinding.LoadingFailedDialogBinding;
import com.obdaro.android.mln.databinding.LoadingPageBinding;
import com.obdaro.android.mln.features.homescreen.views.HomeActivity;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import timber.log.Timber;

/**
 * Launcher: loads the settings, runs every module loader, applies their results, then opens the
 * onboarding (first launch) or the home screen.
 */
public class AppLoadingActivity extends AppCompatActivity {
    /**
     * Static so loaders can read it through getElapsedMs. It is set at class load and reset by
     * each call to load, so a retry measures from its own start.
     */
    private static long loadStartMs = SystemClock.elapsedRealtime();

    private Subscription loading;
    private AlertDialog failedDialog;

    /** Milliseconds since the current load started. */
    public static long getElapsedMs() {
        return SystemClock.elapsedRealtime() - loadStartMs;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LoadingPageBinding.inflate(getLayoutInflater()).getRoot());
        load();
    }

    @Override
    protected void onDestroy() {
        // Dropping the subscription keeps appliers and the completion callback away from a
        // destroyed activity, and dismissing the dialog releases its window.
        loading.unsubscribe();
        if (failedDialog != null) {
            failedDialog.dismiss();
        }
        super.onDestroy();
    }

    private void load() {
        loadStartMs = SystemClock.elapsedRealtime();
        // Read once per attempt, before any loader runs, and handed only to the compliance loader.
        boolean hasShownCcpa = Persistence.hasShownCcpa(MobileLocalNews.getSharedPreferences(this));
        // Merge passes results on in whatever order the loaders finish, so appliers must not
        // depend on one another's order. The first error ends every loader and calls showFailure.
        // Completion, and with it openNextScreen, comes only after all five loaders complete.
        loading = MobileLocalNews.getSettingRetriever()
                .load(MobileLocalNews.getNetworkService(), MobileLocalNews.getAppId())
                .toObservable()
                .flatMap(settings -> Observable.merge(
                        ComplianceModule.Loader.load(settings, hasShownCcpa),
                        HomescreenModule.Loader.load(settings),
                        PushModule.Loader.load(settings),
                        WeatherModule.Loader.load(settings),
                        AdModule.Loader.load(settings)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // startMs is the elapsed time when the loader started, so an elapsed time of
                    // 1500 minus a start of 200 logs 1300 ms.
                    Timber.d("%s loaded in %d ms", result.getName(), getElapsedMs() - result.getStartMs());
                    result.getApplier().apply(this);
                }, this::showFailure, this::openNextScreen);
    }

    private void openNextScreen() {
        boolean onboarded = Persistence.hasShownOnboarding(MobileLocalNews.getSharedPreferences(this));
        // Finishing keeps the loading screen off the back stack.
        startActivity(new Intent(this, onboarded ? HomeActivity.class : OnboardingActivity.class));
        finish();
    }

    private void showFailure(Throwable error) {
        Timber.e(error, "Loading failed");
        LoadingFailedDialogBinding binding = LoadingFailedDialogBinding.inflate(getLayoutInflater());
        binding.debugText.setText(String.valueOf(error));
        binding.selectAppButton.setVisibility(View.GONE);
        binding.retryButton.setOnClickListener(v -> {
            // The old dialog is dismissed and forgotten, then load starts a fresh attempt that
            // replaces the subscription field.
            failedDialog.dismiss();
            failedDialog = null;
            load();
        });
        // Shares the same error text the dialog shows, through a system chooser.
        binding.reportIssueButton.setOnClickListener(v -> startActivity(Intent.createChooser(
                new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, binding.debugText.getText().toString()), null)));
        // Not cancelable, so back presses and outside taps leave it open.
        failedDialog = new AlertDialog.Builder(this).setView(binding.getRoot()).setCancelable(false).show();
    }

    /**
     * Public so that a LoadingResult applier, which receives this activity, can install its
     * module; the other apply methods below work the same way for their module types.
     */
    public void applyComplianceModule(ComplianceModule module) {
        MobileLocalNews.setComplianceModule(module);
    }

    public void applyHomescreenModule(HomescreenModule module) {
        MobileLocalNews.setHomescreenModule(module);
    }

    public void applyPushModule(PushModule module) {
        MobileLocalNews.setPushModule(module);
    }

    public void applyWeatherModule(WeatherModule module) {
        MobileLocalNews.setWeatherModule(module);
    }

    public void applyAdModule(AdModule module) {
        MobileLocalNews.setAdModule(module);
    }
}
