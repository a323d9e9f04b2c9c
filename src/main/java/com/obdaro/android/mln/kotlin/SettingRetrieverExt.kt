package com.obdaro.android.mln.kotlin

import com.obdaro.mlndata.content.SettingRetriever

fun SettingRetriever.getSetting(key: String): String? = getSettingForKey(key).orNull()

fun <T> SettingRetriever.getSetting(key: String, transform: (String) -> T): T? = getSetting(key)?.let(transform)
