package com.obdaro.android.mln.session.events.generic

import com.obdaro.android.mln.session.firebase.FirebaseEvents
import org.threeten.bp.Instant

/** LIMIT: the meter denied an article; LOGIN: a reader signed in through the paywall. */
class PaywallEvent(
    timestamp: Instant,
    status: Status
) : GenericRecordableEvent(timestamp, "Paywall", "Paywall Status", status.name.lowercase()),
    FirebaseEvents.Paywall {
    enum class Status { LIMIT, LOGIN }

    override val paywallStatus: String = eventLabel
}
