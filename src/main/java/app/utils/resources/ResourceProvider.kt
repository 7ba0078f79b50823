package app.utils.resources

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

/**
 * The app's resources, read through the context it is given (the application's, from the
 * dependency root), so view models and themes need no context of their own.
 */
class ResourceProvider(private val context: Context) {
    val resources: Resources
        get() = context.resources

    fun getString(@StringRes id: Int): String = context.getString(id)

    operator fun get(@StringRes id: Int): String = getString(id)

    fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(context, id)

    fun getDimension(@DimenRes id: Int): Float = resources.getDimension(id)

    /** A value in the given TypedValue unit (e.g. COMPLEX_UNIT_SP) converted to pixels. */
    fun applyDimension(unit: Int, value: Float): Float =
        TypedValue.applyDimension(unit, value, resources.displayMetrics)
}
