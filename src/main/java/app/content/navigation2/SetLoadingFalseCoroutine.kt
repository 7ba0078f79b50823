/*
 * Clears the model's loading flag when invoked, but only if a page item was given.
 */
package app.content.navigation2

import app.activity.bridge.PageData

class SetLoadingFalseCoroutine(private val item: PageData?, private val model: WebViewViewModel2) {
    suspend operator fun invoke() {
        if (item != null) {
            model.loadingState.value = false
        }
    }
}
