package com.obdaro.mlndata.content.homescreen

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.annotations.JsonAdapter
import java.lang.reflect.Type

/**
 * A home screen widget at [position], showing the content at [contentUri] (an mln nav URI). Its
 * kind is the JSON's "type": "news_list" is a [NewsListWidget].
 */
@JsonAdapter(Widget.Deserializer::class)
sealed class Widget(val position: Int, val contentUri: String, val live: Boolean) {

    /** The subcategory's top [articleCount] articles under [title]. */
    class NewsListWidget(position: Int, contentUri: String, live: Boolean, val title: String?, val articleCount: Int)
        : Widget(position, contentUri, live)

    class Deserializer : JsonDeserializer<Widget> {
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Widget =
                when (val type = json.asJsonObject["type"]?.asString) {
                    "news_list" -> context.deserialize(json, NewsListWidget::class.java)
                    else -> throw JsonParseException("Unknown widget type $type")
                }
    }
}
