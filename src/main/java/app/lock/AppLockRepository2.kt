/*
 * Stores per-authority lock timeouts and the set of authorities in SharedPreferences, and keeps an
 * observable in-memory lock result. The app counts as locked when at least one authority is
 * stored. lockApp recomputes this from preferences, and unlock forces an unlocked result.
 * storeLockTimeout and clearAuthority change only preferences, so the held result reflects them
 * after the next lockApp.
 */
package app.lock

import android.content.SharedPreferences
import androidx.core.content.edit
import app.lock.AppLockRepository.AppLockResult
import androidx.databinding.BaseObservable
import app.utils.observableBinding

class AppLockRepository2(private val getSharedPreferences: () -> SharedPreferences) :
    BaseObservable(), AppLockRepository {

    /**
     * The initial result comes from preferences at construction, so the app starts locked whenever
     * authorities are already stored.
     */
    private val currentAppLockResultDelegate = observableBinding(4, computeAppLockResult())
    @set:Synchronized
    private var currentAppLockResult by currentAppLockResultDelegate

    /**
     * Takes the smallest positive stored timeout among the listed authorities and multiplies it by
     * 1000, or returns null when none is positive. For example, stored 30 and 90 give 30000.
     */
    override val lockTimeoutMillis: Long?
        get() = kgoAuthorities.mapNotNull { kgoAuthority ->
            val timeoutMillis = getSharedPreferences()
                .getLong(timeoutKey(kgoAuthority), 0)
            if (timeoutMillis > 0) {
                kgoAuthority to timeoutMillis
            } else {
                null
            }
        }.map { (_, timeoutMillis) ->
            timeoutMillis
        }
            .minOrNull()?.times(1000)

    override fun storeLockTimeout(kgoAuthority: String, timeoutMillis: Long) {
        getSharedPreferences().edit {
            putLong(timeoutKey(kgoAuthority), timeoutMillis)
            val authorities = kgoAuthorities
            // Adding an authority that is already present leaves the set unchanged, so storing
            // again only updates its timeout.
            authorities += kgoAuthority
            putStringSet(KGOAUTHORITIES_KEY, authorities)
        }
    }

    @get:Synchronized
    override val appLockResult: AppLockResult
        get() = currentAppLockResult

    override fun lockApp() {
        currentAppLockResult = computeAppLockResult()
    }

    override fun clearAuthority(kgoAuthority: String) {
        getSharedPreferences().edit {
            remove(timeoutKey(kgoAuthority))
            val authorities = kgoAuthorities
            // Removing the last authority leaves an empty set, so the next lockApp gives an
            // unlocked result.
            authorities -= kgoAuthority
            putStringSet(KGOAUTHORITIES_KEY, authorities)
        }
    }

    @Synchronized
    override fun unlock() {
        currentAppLockResult = AppLockResult(false)
    }

    // A copy: the set returned by SharedPreferences must not be modified
    private val kgoAuthorities: MutableSet<String>
        get() = getSharedPreferences().getStringSet(KGOAUTHORITIES_KEY, null)
            ?.toMutableSet() ?: mutableSetOf()

    private fun computeAppLockResult(): AppLockResult {
        val kgoAuthorities = kgoAuthorities
        return AppLockResult(kgoAuthorities.isNotEmpty(), kgoAuthorities.toList())
    }

    private fun timeoutKey(kgoAuthority: String): String = TIMEOUT_KEY_FORMAT.format(kgoAuthority)

    private companion object {
        const val KGOAUTHORITIES_KEY = "app-lock-kgoAuthorities"
        const val TIMEOUT_KEY_FORMAT = "app-lock-timeout-%s"
    }
}
