package api.sequencer

import app.utils.longField
import app.utils.textField
import app.utils.parseJsonTree

/**
 * Reads a MessagingRegistrationApiResponse from the snake_case keys that DeviceInfoWriter writes. Keys renamed
 * on either side stop round-tripping.
 */
object DeviceInfoParser: (String)-> MessagingRegistrationApiResponse {
    override fun invoke(json: String): MessagingRegistrationApiResponse {
        return json.parseJsonTree().let {root ->
            MessagingRegistrationApiResponse(
                root.textField("device_id"),
                root.textField("pass_key"),
                root.textField("messaging_url"),
                root.textField("app_id"),
                root.textField("target_type"),
                root.textField("token"),
                root.longField("token_expires")
            )
        }
    }
}
