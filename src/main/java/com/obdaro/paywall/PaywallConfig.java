/*
 * Defines the common base for per-service paywall settings that are read from JSON with Gson and
 * turned into an authentication service. The nested Adapter reads each JSON object twice. The
 * first pass takes only the service and enabled keys, and the second pass reads the whole object
 * again into the subclass that the service string selects. Disabled entries and unrecognised
 * service strings come back as null, so a list parsed through LIST_TYPE can hold null entries.
 * Register the adapter on a GsonBuilder with adapt before parsing. Each subclass supplies its
 * meter policy and builds its AuthenticationService from a file, a clock and an HTTP client.
 */
package com.obdaro.paywall;

import com.obdaro.paywall.meter.MeterPolicy;
import com.obdaro.paywall.support.iservices.IServicesConfig;
import com.obdaro.paywall.support.mg2.Mg2Config;
import com.obdaro.paywall.support.mpp.MPPConfig;
import com.obdaro.paywall.support.pp.PressPlusConfig;
import com.obdaro.paywall.support.syncronex.SyncronexConfig;
import com.obdaro.paywall.support.tncms.TownNewsConfig;
import com.obdaro.paywall.support.vx.PianoVxConfig;
import com.google.common.reflect.TypeToken;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.OkHttpClient;

import org.threeten.bp.Clock;

public abstract class PaywallConfig {
    protected String service;
    protected boolean enabled;
    /**
     * The TypeToken subclass keeps the generic List<PaywallConfig> type at runtime, so Gson runs
     * the registered adapter on each element of a JSON array.
     */
    public static final Type LIST_TYPE = new TypeToken<List<PaywallConfig>>() {
    }.getType();

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns the same builder it was given, so the call can sit inside a builder chain.
     */
    public static GsonBuilder adapt(final GsonBuilder gsonBuilder) {
        return gsonBuilder.registerTypeAdapter(PaywallConfig.class, new Adapter());
    }


    public String getService() {
        return service;
    }

    public abstract MeterPolicy getPolicy();

    public abstract AuthenticationService createAuthService(
            final File file, final Clock clock, final OkHttpClient network
    );

    /**
     * Holds only the two keys needed to pick a subclass; Gson ignores every other key in the
     * object during this first pass.
     */
    private static class ConfigName {
        public String service;
        public boolean enabled;
    }

    public static class Adapter implements JsonDeserializer<PaywallConfig> {
        @Override
        public PaywallConfig deserialize(
                JsonElement json,
                Type typeOfT,
                final JsonDeserializationContext context
        ) throws JsonParseException {
            final ConfigName type = context.deserialize(json, ConfigName.class);
            // A missing enabled key leaves the primitive at false, so such an entry is dropped as
            // null.
            if (!type.enabled) {
                return null;
            }
            // If enabled is true but the service key is missing, service is null and switching on
            // a null String throws NullPointerException.
            switch (type.service) {
                case "mpp":
                    return context.deserialize(json, MPPConfig.class);
                // Both mg2 service strings deserialize into Mg2Config; the service value read from
                // JSON then decides which mode that config creates.
                case Mg2Config.SERVICE_NAME:
                    return context.deserialize(json, Mg2Config.class);
                case Mg2Config.AUTH_SERVICE_NAME:
                    return context.deserialize(json, Mg2Config.class);
                case "pianovx":
                    return context.deserialize(json, PianoVxConfig.class);
                case "pressplus":
                    return context.deserialize(json, PressPlusConfig.class);
                case "syncronex":
                    return context.deserialize(json, SyncronexConfig.class);
                case "townnews":
                    return context.deserialize(json, TownNewsConfig.class);
                case "iservices":
                    return context.deserialize(json, IServicesConfig.class);
                default:
                    return null;
            }
        }
    }
}
