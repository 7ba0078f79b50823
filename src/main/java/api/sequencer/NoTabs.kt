/*
 * Singleton NavState that carries no tab data.
 */
package api.sequencer

object NoTabs : NavState()
