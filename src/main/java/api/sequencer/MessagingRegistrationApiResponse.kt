/*
 * Registration response values; every field is nullable, and tokenExpires is a Long.
 */
package api.sequencer

data class MessagingRegistrationApiResponse(
    val deviceId: String?,
    val passKey: String?,
    val messagingUrl: String?,
    val appId: String?,
    val targetType: String?,
    val token: String?,
    val tokenExpires: Long?
)
