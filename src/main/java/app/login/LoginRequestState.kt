package app.login

/**
 * Busy is true for each login URL and false for each API response.
 */
data class LoginRequestState(
    /**
     * Set when a login request is underway
     */
    val isBusyAuthenticating: Boolean
)
