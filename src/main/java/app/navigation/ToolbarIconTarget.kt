/*
 * Picasso target that feeds a downloaded image into a toolbar menu item's icon. The placeholder
 * drawable becomes the icon while loading. A loaded bitmap is wrapped in a drawable using the
 * toolbar's resources, given the dark filter according to the tinted flag, and set as the icon. On
 * both success and failure, the entry tracked on the toolbar under the picasso target id is set to
 * null.
 */
package app.navigation

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.MenuItem
import app.utils.applyDarkFilter
import androidx.databinding.adapters.ListenerUtil
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import edu.ksom.webmobile.R
import welbemex.tordelor.views.Toolbar

class ToolbarIconTarget(
  private val toolbar: Toolbar,
  private val menuItem: MenuItem,
  private val tinted: Boolean
) : Target {
  override fun onPrepareLoad(drawable: Drawable?) {
    menuItem.icon = drawable
  }

  override fun onBitmapFailed(e: Exception?, drawable: Drawable?) {
    ListenerUtil.trackListener(toolbar, null, R.id.toolbar_user_menu_picasso_target)
  }

  override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom?) {
    BitmapDrawable(toolbar.resources, bitmap)
      .also { it.applyDarkFilter(tinted) }
      .also { menuItem.icon = it }
    ListenerUtil.trackListener(toolbar, null, R.id.toolbar_user_menu_picasso_target)
  }
}
