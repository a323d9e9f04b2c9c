/*
 * Wraps the first non-null paywall configuration from the PAYWALL_CONFIG setting, together with
 * its authentication service and a read meter kept in SharedPreferences. create builds the service
 * by blocking while it is made on the io scheduler. getStatus combines the config's enabled flag
 * with whether the service has an authorized user. requestItemAccess decides each item's access
 * from that status, the stored set of read ids and the period start.
 */
package com.obdaro.android.mln.articles.paywall;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.paywall.AuthenticationService;
import com.obdaro.paywall.PaywallConfig;
import com.obdaro.paywall.PaywallResponse;
import com.obdaro.paywall.meter.MeterPolicy;
import com.obdaro.paywall.meter.MeterStatus;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.threeten.bp.Clock;

import rx.Single;
import rx.schedulers.Schedulers;

/** The app's paywall: the first enabled provider of the PAYWALL_CONFIG setting and its meter. */
public class Paywall {
    private static final String SETTING = "PAYWALL_CONFIG";
    private static final String KEY_READ = "paywall_meter_read";
    private static final String KEY_START = "paywall_meter_start";

    private final PaywallConfig config;
    private final AuthenticationService authService;
    private final SharedPreferences prefs;
    private final Clock clock;

    private Paywall(PaywallConfig config, AuthenticationService authService, SharedPreferences prefs, Clock clock) {
        this.config = config;
        this.authService = authService;
        this.prefs = prefs;
        this.clock = clock;
    }

    /** Null when the setting is absent or names no enabled provider. */
    public static Paywall create(Context context) {
        // Gson, adapted by PaywallConfig, parses the setting's JSON into a list. A missing setting
        // becomes an empty list, and create then returns null.
        Gson gson = PaywallConfig.adapt(new GsonBuilder()).create();
        List<PaywallConfig> configs = MobileLocalNews.getSettingRetriever().getSettingForKey(SETTING,
                json -> gson.<List<PaywallConfig>>fromJson(json, PaywallConfig.LIST_TYPE)).or(Collections.emptyList());
        for (PaywallConfig config : configs) {
            // Only null entries are skipped. The first non-null entry is used whatever its enabled
            // flag, and the rest are ignored.
            if (config != null) {
                File file = new File(context.getFilesDir(), "paywall_user.json");
                Clock clock = MobileLocalNews.getClock();
                // Making the service checks a stored user's entitlement over the network.
                AuthenticationService service = Single.fromCallable(() -> config.createAuthService(file, clock,
                        MobileLocalNews.getNetworkService().getClient())).subscribeOn(Schedulers.io()).toBlocking().value();
                return new Paywall(config, service, MobileLocalNews.getSharedPreferences(context), clock);
            }
        }
        return null;
    }

    public AuthenticationService getAuthService() {
        return authService;
    }

    public Status getStatus() {
        return new Status(config.isEnabled(), authService.getAuthorizedUser().isPresent());
    }

    /** Already-read items pass; new ones count against the meter, which restarts each policy period. */
    public PaywallResponse requestItemAccess(String id) {
        MeterPolicy policy = config.getPolicy();
        long now = clock.millis();
        // Copied because the set returned by getStringSet must not be modified. The copy is
        // written back only when a new item is metered.
        Set<String> read = new HashSet<>(prefs.getStringSet(KEY_READ, Collections.emptySet()));
        // With no stored start, the default is now, so nothing clears for a positive period. With
        // a 30-day period that started on day 0, a request on day 30 clears the set.
        if (now >= prefs.getLong(KEY_START, now) + TimeUnit.DAYS.toMillis(policy.getPeriodDays())) {
            read.clear();
        }
        PaywallResponse.Result result;
        // Authorized users pass before the meter is touched, so they use up no reads.
        if (getStatus().isUserAuthorized()) {
            result = PaywallResponse.Result.ALLOWED_BY_AUTHORIZATION;
        } else if (read.contains(id)) {
            result = PaywallResponse.Result.ALLOWED;
        } else if (read.size() < policy.getLimit()) {
            SharedPreferences.Editor editor = prefs.edit();
            // An empty set, whether new or just cleared, starts a new period at now.
            if (read.isEmpty()) {
                editor.putLong(KEY_START, now);
            }
            read.add(id);
            editor.putStringSet(KEY_READ, read).apply();
            result = PaywallResponse.Result.ALLOWED_BY_METER;
        } else {
            // With a limit of 3 and reads a and b, c is allowed by the meter at 3 of 3, a stays
            // allowed, and a later d lands here.
            result = PaywallResponse.Result.DENIED_BY_METER;
        }
        // The count is the read ids after any clearing, so a denial shows the limit reached.
        return new PaywallResponse(result, new MeterStatus(read.size(), policy.getLimit()));
    }

    public static class Status {
        private final boolean paywallEnabled;
        private final boolean userAuthorized;

        Status(boolean paywallEnabled, boolean userAuthorized) {
            this.paywallEnabled = paywallEnabled;
            this.userAuthorized = userAuthorized;
        }

        public boolean isPaywallEnabled() {
            return paywallEnabled;
        }

        public boolean isUserAuthorized() {
            return userAuthorized;
        }
    }
}
