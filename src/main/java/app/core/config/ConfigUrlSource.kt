package app.core.config

import android.util.Log
import app.dialogs.LogUtil

/** The sink of LogUtil's messages: Android's log, tagged with the source's class name. */
object ConfigUrlSource : (Any, String?, Throwable?) -> Unit {
    override fun invoke(source: Any, message: String?, cause: Throwable?) {
        Log.d(LogUtil.getLogTag(source), message ?: "", cause)
    }
}
