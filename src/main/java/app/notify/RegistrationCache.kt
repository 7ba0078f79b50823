package app.notify

import android.content.SharedPreferences
import androidx.databinding.BaseObservable

/**
 * Holds the push-registration status and the preferences its reply is stored in.
 */
class RegistrationCache(
        val prefs: SharedPreferences,
        private val getCurrentTimestampSeconds: () -> Long,
        private val makeRegisterRequest: () -> Unit
) : BaseObservable() {
    // 2 once the register reply has been stored (PushRegistrationRequest).
    var status: Int = 0
        set(value) {
            field = value
            notifyChange()
        }
}
