/*
 * Wraps a SharedPreferences file with Boolean reads and writes; GlobalSettings opens the private
 * "settings" file through the application context.
 */
package ru.qualarex.smartcart.utils

import android.content.Context
import android.content.SharedPreferences

class Prefs(private val preferences: SharedPreferences) {

    fun getBoolean(key: String, default: Boolean) = preferences.getBoolean(key, default)

    /**
     * apply() changes memory at once and writes the file in the background.
     */
    fun save(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun contains(key: String) = preferences.contains(key)
}

/**
 * The app's settings, shared by every screen and kept across restarts.
 */
object GlobalSettings {
    fun with(context: Context) =
        Prefs(context.applicationContext.getSharedPreferences("settings", Context.MODE_PRIVATE))
}
