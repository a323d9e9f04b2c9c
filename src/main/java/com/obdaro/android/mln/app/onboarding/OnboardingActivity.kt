/*
 * Hosts onboarding. On first creation it shows the weather-location fragment. finishOnboarding,
 * which that fragment calls, stores in shared preferences that onboarding was shown, then opens
 * the home screen and closes this activity.
 */
package com.obdaro.android.mln.app.onboarding

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.android.mln.features.homescreen.views.HomeActivity

/** Shown once, on the first launch after loading; then the home screen. */
class OnboardingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the restored fragment is kept instead of being replaced.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, OnboardingWeatherLocationFragment()).commit()
        }
    }

    fun finishOnboarding() {
        Persistence.setHasShownOnboarding(MobileLocalNews.getSharedPreferences(this), true)
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }
}
