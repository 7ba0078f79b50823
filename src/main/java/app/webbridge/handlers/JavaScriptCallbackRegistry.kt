package app.webbridge.handlers

/**
 * One map shared across the whole process; entries stay until something removes them.
 */
object JavaScriptCallbackRegistry {

    /** keyed listeners for the api callbacks. [JavaScriptCallbackListener] has callback method. */
    @JvmField
    val callbacks = mutableMapOf<String, JavaScriptCallbackListener>()
}
