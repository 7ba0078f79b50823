package api.sequencer

import app.utils.getLongField
import app.utils.getStringField
import app.utils.parseJsonTree

/**
 * Reads a DeviceRegistration from the snake_case keys that DeviceInfoWriter writes. Keys renamed
 * on either side stop round-tripping.
 */
object DeviceInfoParser: (String)-> DeviceRegistration {
    override fun invoke(json: String): DeviceRegistration {
        return parseJsonTree(json).let {root ->
            DeviceRegistration(
                root.getStringField("device_id"),
                root.getStringField("pass_key"),
                root.getStringField("messaging_url"),
                root.getStringField("app_id"),
                root.getStringField("target_type"),
                root.getStringField("token"),
                root.getLongField("token_expires")
            )
        }
    }
}
