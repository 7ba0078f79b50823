/*
 * Provides a data-binding adapter and a helper that load an image URI into an ImageView with Glide
 * and apply an optional scale type. A null URI clears the view.
 */
@file:JvmName("ImageViewBindings")

package app.ui.bindings

import android.net.Uri
import android.util.Log
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.databinding.BindingAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * Android rejects log tags over 23 characters on older versions. This 24-character name is trimmed
 * to ImageViewBindingAdapter.
 */
private val TAG = "ImageViewBindingAdapters".take(23)

/**
 * With requireAll = false, a layout may set either attribute alone, and the missing one arrives as
 * null.
 */
@BindingAdapter(value = ["imageViewUri", "scaleType"], requireAll = false)
fun bindImageViewUri(imageView: ImageView, imageUriString: String?, scaleType: ImageView.ScaleType?) {
    // Errors from parsing or loading are logged instead of propagated, so binding a bad value does
    // not crash the layout.
    try {
        loadImage(imageView, if (imageUriString != null) Uri.parse(imageUriString) else null, scaleType)
    } catch (t: Throwable) {
        Log.e(TAG, "bindImageViewUri(), error parsing URI", t)
    }
}

fun loadImage(imageView: ImageView, uri: Uri?, scaleType: ImageView.ScaleType? = null, verbose: Boolean? = null) {
    if (uri != null) {
        val builder = Glide.with(imageView.context)
            .load(uri)

        // Only these three scale types map to Glide transforms. Any other scale type, or null,
        // loads without a transform.
        val options = when (scaleType) {
            ImageView.ScaleType.CENTER_CROP -> RequestOptions.centerCropTransform()
            ImageView.ScaleType.CENTER_INSIDE -> RequestOptions.centerInsideTransform()
            ImageView.ScaleType.FIT_CENTER -> RequestOptions.fitCenterTransform()
            else -> null
        }
        if (options != null) {
            builder.apply(options)
        }

        builder.into(imageView)

        // Apply the scale type now if the view is already laid out, otherwise after its next layout
        if (ViewCompat.isLaidOut(imageView) && !imageView.isLayoutRequested) {
            if (scaleType != null) {
                imageView.scaleType = scaleType
            }
        } else {
            // The listener applies scaleType after the next layout and then removes itself. It is
            // added even when scaleType is null.
            imageView.addOnLayoutChangeListener(ScaleTypeRestorer(scaleType, imageView))
        }
    } else {
        imageView.setImageDrawable(null)
    }
}
