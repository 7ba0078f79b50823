/*
 * Value type with two required booleans and three nullable strings.
 */
package api.sequencer

data class Authentication(
    val isRequired: Boolean,
    val isAuthenticated: Boolean,
    val authority: String?,
    val authUrl: String?,
    val authFailureUrl: String?
)
