package app.core.config

/** The clock of the push-registration cache: the current time in seconds. */
object ServerConfig : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis() / 1000
}
