package api.sequencer

import app.utils.parseJsonTree

/**
 * The network register reply: DeviceInfoParser applied to the envelope's "response" node.
 */
internal object RegisterResponseMapper : (String) -> MessagingRegistrationApiResponse {
    override fun invoke(json: String): MessagingRegistrationApiResponse =
        DeviceInfoParser(json.parseJsonTree()["response"].toString())
}
