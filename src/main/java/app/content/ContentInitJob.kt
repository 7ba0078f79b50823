/*
 * Asks the initializer's multi object to renew its request id.
 */
package app.content

class ContentInitJob(
    private val initializer: ContentInitializer,
) {
    suspend fun run(): Unit = initializer.multi.renewRequestId()
}
