/*
 * A one-shot layout listener that sets a stored scale type on an ImageView after its next layout
 * pass. loadImage uses it when the view is not yet laid out.
 */
package app.ui.bindings

import android.view.View
import android.widget.ImageView

class ScaleTypeRestorer(
    private val scaleType: ImageView.ScaleType?,
    private val imageView: ImageView
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Removing the listener first makes it run only once, even when scaleType is null.
        view.removeOnLayoutChangeListener(this)
        // Listing every ScaleType makes the when exhaustive. A null scaleType leaves the view's
        // current scale type unchanged.
        when (scaleType) {
            null -> {}
            ImageView.ScaleType.CENTER_INSIDE,
            ImageView.ScaleType.CENTER_CROP,
            ImageView.ScaleType.FIT_CENTER,
            ImageView.ScaleType.CENTER,
            ImageView.ScaleType.MATRIX,
            ImageView.ScaleType.FIT_END,
            ImageView.ScaleType.FIT_START,
            ImageView.ScaleType.FIT_XY -> imageView.scaleType = scaleType
        }
    }
}
