/*
 * Sealed two-state marker, Collapsed or Expanded, for exhaustive when branches.
 */
package app.extensions

public sealed class ScrollState {
    public object Collapsed : ScrollState()
    public object Expanded : ScrollState()
}
