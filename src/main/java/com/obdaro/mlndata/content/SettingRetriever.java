/*
 * Holds the app's settings once load succeeds. Before that, every key reads as absent, and a
 * failed load keeps the previous map. A string value is returned without quotes, while a number,
 * boolean, array or object is returned as JSON text. For example, 5 gives "5" and [1,2] gives
 * "[1,2]".
 */
package com.obdaro.mlndata.content;

import com.google.common.base.Optional;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.obdaro.android.mln.application.network.NetworkService;
import com.obdaro.android.tools.data.DataUtils;

import java.util.Collections;
import java.util.Map;

import rx.Single;
import rx.functions.Func1;

/**
 * The app's settings: the JSON object at {@code <server>/apps/<appId>/settings.json}. A value that
 * is not a JSON string is given as its JSON text.
 */
public class SettingRetriever {
    private volatile Map<String, JsonElement> settings = Collections.emptyMap();

    public Single<SettingRetriever> load(NetworkService network, int appId) {
        return network.fetch(network.getBaseUrl() + "/apps/" + appId + "/settings.json").map(json -> {
            // The map is replaced as a whole, so readers see either the old settings or the new
            // ones, never a mix.
            settings = DataUtils.gson().fromJson(json, new TypeToken<Map<String, JsonElement>>() {}.getType());
            return this;
        });
    }

    public Optional<String> getSettingForKey(String key) {
        JsonElement value = settings.get(key);
        if (value == null || value.isJsonNull()) {
            return Optional.absent();
        }
        return Optional.of(value.isJsonPrimitive() ? value.getAsString() : value.toString());
    }

    public <T> Optional<T> getSettingForKey(String key, Func1<String, T> transform) {
        // The transform runs only when the key is present. For example, with
        // RxDataUtils.STRING_AS_INTEGER, "5" becomes 5.
        return getSettingForKey(key).transform(transform::call);
    }
}
