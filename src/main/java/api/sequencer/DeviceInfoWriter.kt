/*
 * Serializes a messaging registration into a flat JSON object whose snake_case keys are the ones
 * DeviceInfoParser reads back; a null registration yields null instead of a JSON string.
 */
package api.sequencer

import com.fasterxml.jackson.databind.ObjectMapper

object DeviceInfoWriter : Function1<MessagingRegistrationApiResponse?, String?> {
    override fun invoke(info: MessagingRegistrationApiResponse?): String? {
        if (info != null) {
            return ObjectMapper().let { objectMapper ->
                objectMapper.createObjectNode().also { node ->
                    node.put("device_id", info.deviceId)
                    // Every key is written even when its value is null, as a JSON null.
                    node.put("pass_key", info.passKey)
                    node.put("messaging_url", info.messagingUrl)
                    node.put("app_id", info.appId)
                    node.put("target_type", info.targetType)
                    node.put("token", info.token)
                    node.put("token_expires", info.tokenExpires)
                }.let(objectMapper::writeValueAsString)
            }
        }
        return null
    }
}
