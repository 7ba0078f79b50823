/*
 * Binds a callback to one dialog fragment so it runs with no arguments.
 */
package app.content.modal

internal class ValueCallback2(
    private val callback: (ContentDialogFragment) -> Unit,
    private val item: ContentDialogFragment
) : (() -> Unit) {
    override fun invoke() {
        return callback(item)
    }
}
