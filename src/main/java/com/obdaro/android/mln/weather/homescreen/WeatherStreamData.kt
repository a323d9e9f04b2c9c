package com.obdaro.android.mln.weather.homescreen

import android.view.View
import android.widget.TextView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.injection.WeatherModule
import com.obdaro.android.mln.app.ui.stream.util.ItemPresenter
import com.obdaro.android.mln.app.ui.stream.util.ItemViewHolder
import com.obdaro.android.mln.app.ui.stream.util.openContent
import com.obdaro.android.mln.features.settings.model.WeatherUnitType
import com.obdaro.mlndata.channels.CurrentConditions
import com.obdaro.mlndata.channels.WeatherManager
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.obdaro.mlndata.content.uri.MlnUri
import com.newscycle.android.mln.kotlin.extensions.context
import com.newscycle.android.mln.streams.adapter.StreamData
import com.newscycle.android.mln.streams.adapter.preparable.Preparable
import rx.Completable
import kotlin.math.roundToInt

/**
 * The weather tile: [conditions] of [channel]; either may be given, else they are loaded (the
 * user's tracked channel). A tap opens [uri].
 */
class WeatherStreamData(val uri: MlnUri?, var channel: WeatherContentChannel?, var conditions: CurrentConditions?) : StreamData

class WeatherTilePresenterFactory(private val weatherModule: WeatherModule, private val weatherManager: WeatherManager) :
        ItemPresenter.Factory<WeatherStreamData>(), Preparable<WeatherStreamData> {
    override fun prepare(data: WeatherStreamData): Completable {
        val channel = data.channel ?: weatherManager.trackedChannel
                ?: return Completable.error(IllegalStateException("No weather channel tracked"))
        data.channel = channel
        if (data.conditions != null) return Completable.complete()
        return weatherModule.getCurrentConditions(channel.id).doOnSuccess { data.conditions = it }.toCompletable()
    }
}

/** Shows the temperature in the unit of the settings' weather unit. */
class WeatherTileViewHolder(itemView: View) : ItemViewHolder<WeatherStreamData>(itemView) {
    private val name: TextView = itemView.findViewById(R.id.weather_tile_name)
    private val phrase: TextView = itemView.findViewById(R.id.weather_tile_phrase)
    private val temperature: TextView = itemView.findViewById(R.id.weather_tile_temperature)

    override fun bind(data: WeatherStreamData) {
        val conditions = data.conditions ?: return
        val celsius = WeatherUnitType.fromPreferences(context) == WeatherUnitType.CELSIUS
        val degrees = if (celsius) (conditions.temperatureF - 32) * 5 / 9 else conditions.temperatureF
        name.text = data.channel?.name
        phrase.text = conditions.phrase
        temperature.text = context.getString(R.string.home_temperature, degrees.roundToInt(), if (celsius) "C" else "F")
        itemView.setOnClickListener { data.uri?.let { context.openContent(it) } }
    }
}
