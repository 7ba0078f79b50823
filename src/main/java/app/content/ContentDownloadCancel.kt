/*
 * Dismisses the snackbar held by the wrapped SnackbarDismisser when invoked.
 */
package app.content

import app.snackbar.SnackbarDismisser

class ContentDownloadCancel(private val task: SnackbarDismisser) {
    suspend operator fun invoke()
    {
        task.dismiss()
    }
}
