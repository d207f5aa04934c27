/*
 * Wraps one private SharedPreferences file named "ISSOnLive". Each getter passes its default
 * through, and each put opens its own editor and calls apply, so the value changes in memory at
 * once while the disk write goes on in the background.
 */
package util

import android.content.Context
import android.content.SharedPreferences

/** The app's settings: one SharedPreferences file, read with a default and written at once. */
class Prefs(context: Context) {
    val preferences: SharedPreferences = context.getSharedPreferences("ISSOnLive", Context.MODE_PRIVATE)

    /**
     * Each call returns a new editor, so several writes made through it only land when the caller
     * applies or commits them.
     */
    fun edit(): SharedPreferences.Editor = preferences.edit()

    fun getBoolean(key: String, default: Boolean) = preferences.getBoolean(key, default)
    fun getInt(key: String, default: Int) = preferences.getInt(key, default)
    fun getFloat(key: String, default: Float) = preferences.getFloat(key, default)
    /**
     * The stored string can come back null, so the default is returned then as well.
     */
    fun getString(key: String, default: String): String = preferences.getString(key, default) ?: default

    fun putBoolean(key: String, value: Boolean) = edit().putBoolean(key, value).apply()
    fun putInt(key: String, value: Int) = edit().putInt(key, value).apply()
    fun putString(key: String, value: String) = edit().putString(key, value).apply()
}
