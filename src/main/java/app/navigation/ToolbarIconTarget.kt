package app.navigation

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.MenuItem
import app.utils.applyDarkFilter
import c.m.l.a
import d.h.a.c0
import d.h.a.t
import edu.ksom.webmobile.R
import welbemex.tordelor.views.Toolbar

class ToolbarIconTarget(
  private val toolbar: Toolbar,
  private val menuItem: MenuItem,
  private val tinted: Boolean
) : c0 {
  /**
   * A null drawable here clears the menu item's icon.
   */
  override fun a(drawable: Drawable?) {
    menuItem.icon = drawable
  }

  override fun b(e: Exception?, drawable: Drawable?) {
    a.a(toolbar, null, R.id.toolbar_user_menu_picasso_target)
  }

  /**
   * Building the drawable with the toolbar's resources gives it the display's density.
   */
  override fun c(bitmap: Bitmap, from: t.d_2?) {
    BitmapDrawable(toolbar.resources, bitmap)
      .also { it.applyDarkFilter(tinted) }
      .also { menuItem.icon = it }
    a.a(toolbar, null, R.id.toolbar_user_menu_picasso_target)
  }
}
