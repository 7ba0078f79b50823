/*
 * Connects web-bridge callbacks to an Android activity. Payloads go straight to the supplied
 * function. Intent launches run in the given coroutine scope: they start the activity, then wait
 * on the shared result flow for the matching request code before notifying the handler.
 */
package app.activity.bridge

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import app.activity.ActivityResult
import app.navigation2.UrlNavigator
import app.webbridge.handlers.JavaScriptCallbackListener
import app.webbridge.handlers.JavaScriptCallbackPayload
import app.webbridge.handlers.WebBridgeHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class ActivityBridge(
        private val coroutineScope: CoroutineScope,
        private val activityResult: Flow<ActivityResult>,
        private val onNewJavaScriptCallbackPayload: (JavaScriptCallbackPayload) -> Unit,
        private val getActivity: suspend () -> AppCompatActivity
    ) : JavaScriptCallbackListener {

    override fun onPayload(payload: JavaScriptCallbackPayload) {
        onNewJavaScriptCallbackPayload(payload)
    }

    override fun launchIntent(intent: Intent, handler: WebBridgeHandler?, requestCode: Int) {
        // Returns at once. If no result with this request code ever arrives, or the scope is
        // cancelled, the handler is never called.
        coroutineScope.launch {
            val activity = getActivity()
            UrlNavigator.startActivityOrResult(activity, intent, requestCode)

            // Wait for the first result that answers this request.
            val activityResult = ActivityResultCollector(activityResult, requestCode).first()
            handler?.onActivityResult(activityResult.resultCode, activityResult.data)
        }
    }
}
