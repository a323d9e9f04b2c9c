package com.obdaro.android.mln.content.data

/** The kind of push alert: news topics or weather channels. Enums are Serializable for intents. */
enum class PushType { NEWS, WEATHER }
