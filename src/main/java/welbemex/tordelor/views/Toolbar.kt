/*
 * Toolbar that remembers the last navigation icon set, so callers can hide it with
 * clearNavigationIcon() and bring it back with restoreNavigationIcon().
 */
package welbemex.tordelor.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet

class Toolbar(context: Context, set: AttributeSet?): androidx.appcompat.widget.Toolbar(context, set) {
    // Last icon set, put back by restoreNavigationIcon()
    private var navigationIcon: Drawable? = null

    override fun setNavigationIcon(icon: Drawable?) {
        super.setNavigationIcon(icon)
        navigationIcon = icon
    }

    fun clearNavigationIcon() {
        // Calls super directly so the remembered icon is not replaced by null.
        super.setNavigationIcon(null)
    }

    fun restoreNavigationIcon() {
        super.setNavigationIcon(navigationIcon)
    }
}
