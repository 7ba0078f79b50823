package app.notify

import android.content.SharedPreferences

/**
 * Stores preferences, a clock in seconds and a request callback; declares no members itself.
 */
class RegistrationCache(
        private val sharedPreferences: SharedPreferences,
        private val getCurrentTimestampSeconds: () -> Long,
        private val makeRegisterRequest: () -> Unit
) : c.m.a()
