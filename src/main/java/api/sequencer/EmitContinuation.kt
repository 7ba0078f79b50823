/*
 * Wraps a collector so that a suspending call fetches its state.
 */
package api.sequencer

class EmitContinuation(
    val collector: HelloStateCollector
) {
    suspend fun invokeSuspend() = collector.fetchState()
}
