/*
 * Passes the given error unchanged to contentRequestErrorHandler.handleError on the receiver
 * sequencer.
 */
package api.sequencer

suspend fun ApiSequencer.handleHelloError(error: Throwable) {
    contentRequestErrorHandler.handleError(error)
}
