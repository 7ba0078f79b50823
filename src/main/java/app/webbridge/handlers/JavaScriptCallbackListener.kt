package app.webbridge.handlers

import android.content.Intent

/**
 * used for calling back javascript api from intent result or other listener.
 * [JavaScriptCallbackRegistry] keeps references to these.
 */
interface JavaScriptCallbackListener {

    fun launchIntent(intent: Intent, apiHandler: WebBridgeHandler?, requestCode: Int)

    /**
     * Receives the result for one api callback, identified by its statusCallbackId.
     */
    fun onPayload(payload: JavaScriptCallbackPayload)
}
