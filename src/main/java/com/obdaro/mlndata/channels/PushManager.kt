/*
 * Stores the device's push settings in shared preferences and sends them to the push server after
 * each change. Turning push on or off, subscribing, unsubscribing and each weather channel change
 * (through the weatherManager callback) first write preferences and then call register. register
 * posts one JSON registration with the device id, the enabled flag, the sorted topic ids and the
 * enabled weather channel ids. The progress of each post goes into a behavior subject, so a late
 * subscriber of getUpdates still receives the latest state. With no config or no URL, changes are
 * only stored.
 */
package com.obdaro.mlndata.channels

import android.content.SharedPreferences
import com.obdaro.android.mln.application.network.NetworkService
import com.obdaro.android.tools.data.DataUtils
import rx.Observable
import rx.subjects.BehaviorSubject
import timber.log.Timber
import java.util.UUID

/** A news topic the user can subscribe to. */
class PushTopic(val id: String, val name: String)

/**
 * The device's push state: whether push is on, the news topics subscribed to and the weather
 * channels tracked. Every change is kept in [prefs] and registered with the push server at
 * [Config.url]; each registration's progress is emitted as an [UpdateResult].
 */
class PushManager(private val prefs: SharedPreferences, private val network: NetworkService, private val config: Config?) {
    class Config(val url: String?, val topics: List<PushTopic>?)

    class UpdateResult(val state: State, val error: Throwable? = null) {
        enum class State { REQUESTING, UPDATED, FAILED }
    }

    private class Registration(val device: String, val enabled: Boolean, val topics: List<String>, val channels: List<String>)

    /**
     * Serialized so that onNext calls from the setters and from network callbacks never overlap.
     */
    private val updates = BehaviorSubject.create<UpdateResult>().toSerialized()

    val topics: List<PushTopic> = config?.topics.orEmpty()

    /**
     * This callback runs after the weather channels are saved, so the registration reads the new
     * channel list.
     */
    val weatherManager = WeatherManager(prefs) { register() }

    var isPushEnabled: Boolean
        get() = prefs.getBoolean(KEY_ENABLED, false)
        set(value) {
            prefs.edit().putBoolean(KEY_ENABLED, value).apply()
            register()
        }

    fun isSubscribed(topicId: String) = topicId in subscribedTopics()

    fun subscribe(topicId: String) = saveTopics(subscribedTopics() + topicId)

    fun unsubscribe(topicId: String) = saveTopics(subscribedTopics() - topicId)

    fun getUpdates(): Observable<UpdateResult> = updates.asObservable()

    private fun subscribedTopics(): Set<String> = prefs.getStringSet(KEY_TOPICS, null).orEmpty()

    /**
     * The preference is written before register because register reads the topics back from prefs.
     */
    private fun saveTopics(topics: Set<String>) {
        prefs.edit().putStringSet(KEY_TOPICS, topics).apply()
        register()
    }

    /**
     * The id is created on first need and stored, so every later registration uses the same id.
     */
    private fun deviceId(): String = prefs.getString(KEY_DEVICE, null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString(KEY_DEVICE, it).apply() }

    private fun register() {
        val url = config?.url ?: return
        updates.onNext(UpdateResult(UpdateResult.State.REQUESTING))
        // Topics are sorted so that the same set always posts in the same order, whatever order
        // the stored set returns.
        val registration = Registration(deviceId(), isPushEnabled, subscribedTopics().sorted(), weatherManager.enabledChannelIds())
        network.post(url, DataUtils.gson().toJson(registration)).subscribe({
            updates.onNext(UpdateResult(UpdateResult.State.UPDATED))
        }) {
            Timber.w(it, "Push registration failed")
            updates.onNext(UpdateResult(UpdateResult.State.FAILED, it))
        }
    }

    private companion object {
        const val KEY_ENABLED = "push_enabled"
        const val KEY_TOPICS = "push_topics"
        const val KEY_DEVICE = "push_device_id"
    }
}
