/*
 * Sealed two-state marker, Loading or Loaded, for exhaustive when expressions.
 */
package app.extensions

public sealed class LoadState {
    public object Loading : LoadState()
    public object Loaded : LoadState()
}
