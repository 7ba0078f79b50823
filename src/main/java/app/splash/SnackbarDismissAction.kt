/*
 * Binds a SnackbarDialogFragment to its dismiss callback, callable later with no arguments.
 */
package app.splash

class SnackbarDismissAction(
    private val onDismiss: (SnackbarDialogFragment) -> Unit,
    private val fragment: SnackbarDialogFragment
) : Function0<Unit> {
    override fun invoke() {
        return this.onDismiss(this.fragment)
    }
}
