package com.calvolia.samrajya.gujaratistatus.utilsfile

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's stored settings. load() copies them into the companion, where the home screen reads
 * them.
 */
class AppPreferences private constructor(context: Context) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences(AppConfig.appName, Context.MODE_PRIVATE)

    fun load() {
        launchCount = preferences.getInt(disclaimerKey, 0)
        rateCount = preferences.getInt(rateCountKey, 0)
        rated = preferences.getBoolean(rateNowKey, false)
    }

    fun putInt(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

    fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    companion object {
        const val disclaimerKey = "disclaimer"
        const val rateCountKey = "rate_count"
        const val rateNowKey = "rate_now"

        /** The stored disclaimer value: 0 until its Ok is pressed. */
        var launchCount = 0
            private set
        var rateCount = 0
            private set
        private var rated = false

        fun getInstance(context: Context): AppPreferences {
            return AppPreferences(context)
        }

        /** False once RATE NOW was pressed. */
        fun shouldShowRate(): Boolean {
            return !rated
        }
    }
}
