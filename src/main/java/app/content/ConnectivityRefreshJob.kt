/*
 * Emits one refresh signal, suspending until refreshChannel's subscribers take it.
 */
package app.content

class ConnectivityRefreshJob(
    private val owner: ConnectivityMessageViewModel,
) {
    suspend fun run(): Unit = owner.refreshChannel.emit(Unit)
}
