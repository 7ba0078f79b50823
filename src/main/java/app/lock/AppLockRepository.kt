package app.lock

import androidx.databinding.Observable

/**
 * Interface for collecting app lock state
 */
interface AppLockRepository : Observable {

    /**
     * Lock timeout in Milliseconds
     */
    val lockTimeoutMillis: Long?

    /**
     * Stores the lock timeout value in Milliseconds
     */
    fun storeLockTimeout(lockTimeout: String, timeoutMillis: Long)

    /**
     * Whether the app is locked, together with the kgo authorities it applies to
     */
    data class AppLockResult(
        val isLocked: Boolean,
        val kgoAuthorities: List<String> = emptyList()
    )

    /**
     * The current app lock state
     */
    val appLockResult: AppLockResult

    /**
     * Locks the app
     */
    fun lockApp()

    /**
     * Abstract here; the effect on appLockResult and its kgoAuthorities is left to the
     * implementing repository.
     */
    fun clearAuthority(authority: String)

    /**
     * Unlocks the app
     */
    fun unlock()
}
