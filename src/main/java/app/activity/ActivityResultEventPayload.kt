/*
 * Carries the same request code, result code and optional Intent as ActivityResult, as an event
 * payload.
 */
package app.activity

import android.content.Intent

data class ActivityResultEventPayload(
    val requestCode: Int,
    val resultCode: Int,
    val data: Intent?
)
