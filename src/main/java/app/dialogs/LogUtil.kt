package app.dialogs

object LogUtil {
    // Receives the source object, the message and the cause of each logMessage call
    var logSink: ((Any, String?, Throwable? ) -> Unit)? =
        null

    /**
     * Get a log tag for this object, built from its class name.
     *
     * @param source object whose class name is used
     * @param customTag not used
     * @return the class name, shortened to at most 23 characters
     */
    @JvmOverloads
    fun getLogTag(source: Any, customTag: String? = null): String {
        var name = source.javaClass.simpleName
        // With a null tag, formatLogMessage returns the name unchanged, so this measures the class
        // name itself.
        if (formatLogMessage(name, null).length > 23) {
            // Too long: drop the vowels before cutting it to 23 characters
            name = name.replace("[aeiouy]*".toRegex(), "")
        }
        // Only lowercase vowels and y are dropped, so a result still over 23 characters is cut
        // here.
        return formatLogMessage(name, null).take(23)
    }

    fun formatLogMessage(message: String, customTag: String?): String {
        // The tag and a space are prefixed only when present: ("msg", "T") gives "T msg", ("msg",
        // null) gives "msg".
        return "${customTag?.let { "$it " } ?: ""}$message"
    }
}

/**
 * Passes this object, the message and the cause to [LogUtil.logSink], if one is set.
 */
fun Any.logMessage(message: String? = null, cause: Throwable? = null) {
    LogUtil.logSink?.invoke(this, message, cause)
}
