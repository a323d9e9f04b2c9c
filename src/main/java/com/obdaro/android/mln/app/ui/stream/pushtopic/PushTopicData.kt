package com.obdaro.android.mln.app.ui.stream.pushtopic

import com.obdaro.android.mln.content.data.PushType
import com.newscycle.android.mln.streams.adapter.StreamData

/** A push topic (news topic or weather channel) the user can subscribe to. */
data class PushTopicData(val type: PushType, val channelId: String, val channelName: String?) : StreamData

/** The home screen's row of push topics; equal when the topics are. */
data class ScrollableData(val dataList: List<PushTopicData>) : StreamData
