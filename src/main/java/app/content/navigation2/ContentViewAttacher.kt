/*
 * Shows a single view in a lazily supplied container, replacing earlier children and hiding the
 * container when given null.
 */
package app.content.navigation2

import android.view.View
import android.view.ViewGroup

class ContentViewAttacher(
    private val viewModel: WebViewDependencies,
    private val containerProvider: () -> ViewGroup?
) : (View?) -> Unit {
    override fun invoke(view: View?) {
        // The container is fetched on each call, and nothing changes while it is unavailable.
        val container = containerProvider() ?: return
        container.removeAllViews()
        if (view != null) {
            container.addView(view)
            container.visibility = View.VISIBLE
        } else {
            container.visibility = View.GONE
        }
    }
}
