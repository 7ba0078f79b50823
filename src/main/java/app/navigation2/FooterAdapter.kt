/*
 * Adds one clickable footer row after the rows of a wrapped list adapter. Every ListAdapter member
 * not overridden here is delegated to innerAdapter. Each override first checks whether the
 * position equals the inner count and, if so, answers for the footer instead. The footer reports
 * menuItem as its item and viewType as its type, and is always enabled. Its view is inflated from
 * footerLayoutId with a NavClickListener built from this adapter.
 */
package app.navigation2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListAdapter

/**
 * Wraps [innerAdapter] and appends one extra clickable item after its last position.
 */
class FooterAdapter(
  private val innerAdapter: ListAdapter,
  private val viewType: Int,
  private val footerLayoutId: Int,
  private val menuItem: Any,
  val onClickMenuItem: () -> Unit
) : ListAdapter by innerAdapter {
  /**
   * With an inner count of 3, positions 0 to 2 go to the inner adapter and position 3 is the
   * footer.
   */
  private fun isFooterPosition(position: Int): Boolean {
    return position == innerAdapter.count
  }

  override fun getCount(): Int {
    return innerAdapter.count + 1
  }

  override fun getItem(position: Int): Any {
    return if (isFooterPosition(position)) {
      menuItem
    } else {
      innerAdapter.getItem(position)
    }
  }

  override fun getItemId(position: Int): Long {
    return if (isFooterPosition(position)) {
      // The footer's id is its own position, which equals the inner count.
      position.toLong()
    } else {
      innerAdapter.getItemId(position)
    }
  }

  override fun getItemViewType(position: Int): Int {
    return if (isFooterPosition(position)) {
      viewType
    } else {
      innerAdapter.getItemViewType(position)
    }
  }

  override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
    return if (isFooterPosition(position)) {
      // The footer view is inflated on each call; convertView is not reused for it.
      LayoutInflater.from(parent.context)
          .inflate(footerLayoutId, null)
          .apply {
            setOnClickListener(NavClickListener(this@FooterAdapter))
          }
    } else {
      innerAdapter.getView(position, convertView, parent)
    }
  }

  override fun getViewTypeCount(): Int {
    // Adds one type slot for the footer, since the list expects every getItemViewType result to
    // fall in 0 until this count.
    return innerAdapter.viewTypeCount + 1
  }

  override fun isEnabled(position: Int): Boolean {
    return if (isFooterPosition(position)) {
      true
    } else {
      innerAdapter.isEnabled(position)
    }
  }
}
