/*
 * A string callback that ignores its input, shared through one companion instance.
 */
package api.sequencer

class NoOpStringHandler : (String) -> Unit {
  override fun invoke(it: String) {
  }

  companion object {
    val instance = NoOpStringHandler()
  }
}
