package com.obdaro.android.mln.app.fragment.pushsettings.buttons

import androidx.annotation.StringRes

/** A button row of the push customization lists. */
class ButtonData(val purpose: Purpose, @StringRes val text: Int) {
    enum class Purpose { ENABLE_PUSH, FIND_LOCATION }
}
