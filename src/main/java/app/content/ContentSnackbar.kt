/*
 * Shows a view built from a layout view model as a bottom bar, using the Material transient-bar
 * base class with a callback that animates the content's vertical scale in and out. The factory
 * builds the view, wires the callback to it and sets the duration.
 */
package app.content

import android.view.View
import android.view.ViewGroup
import app.utils.createView
import app.navigation.model.LayoutViewModel
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.ContentViewCallback

class ContentSnackbar private constructor(
    parent: ViewGroup,
    content: View,
    callback: ScaleContentViewCallback
) : BaseTransientBottomBar<ContentSnackbar>(parent, content, callback) {
    companion object {
        @JvmStatic
        fun make(
            parent: ViewGroup,
            duration: Int,
            viewModelWithLayoutId: LayoutViewModel
        ): ContentSnackbar {
            val contentView = createView(parent, viewModelWithLayoutId)
            val callback = ScaleContentViewCallback(contentView)
            return ContentSnackbar(parent, contentView, callback).apply {
                // Padding is cleared on the bar's own view so the content fills it.
                view.setPadding(0, 0, 0, 0)
                this.duration = duration
            }
        }
    }

    // Scales the content vertically when the bar appears and disappears
    class ScaleContentViewCallback(val content: View) : ContentViewCallback {
        override fun animateContentOut(delay: Int, duration: Int) {
            content.scaleY = 1.0f
            content.animate().scaleY(0.0f).setDuration(duration.toLong()).setStartDelay(delay.toLong())
        }

        override fun animateContentIn(delay: Int, duration: Int) {
            // Starting from zero vertical scale, the content grows to full size after the delay.
            content.scaleY = 0.0f
            content.animate().scaleY(1.0f).setDuration(duration.toLong()).setStartDelay(delay.toLong())
        }
    }
}
