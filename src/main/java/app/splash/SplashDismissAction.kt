/*
 * Binds a SplashDialogFragment to its dismiss callback, callable later with no arguments.
 */
package app.splash

class SplashDismissAction(
    private val onDismiss: (SplashDialogFragment) -> Unit,
    private val fragment: SplashDialogFragment
) : Function0<Unit> {
    override fun invoke() {
        return this.onDismiss(this.fragment)
    }
}
