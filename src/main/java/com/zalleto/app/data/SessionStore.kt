package com.zalleto.app.data

import android.content.Context

/** Keeps the API token between starts, so the profile page opens signed in. */
class SessionStore(context: Context) {
    private val prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE)

    val token: String? get() = prefs.getString("token", null)

    fun save(token: String) = prefs.edit().putString("token", token).apply()

    fun clear() = prefs.edit().remove("token").apply()
}
