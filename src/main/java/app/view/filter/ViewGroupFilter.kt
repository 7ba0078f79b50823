/*
 * Turns a view predicate into a function that returns the views findDescendants selects from a
 * given view group.
 */
package app.view.filter

import android.view.View
import android.view.ViewGroup
import app.utils.findDescendants

class ViewGroupFilter(
    private val predicate: (View) -> Boolean
) : (ViewGroup) -> Collection<View> {

    override fun invoke(viewGroup: ViewGroup): Collection<View> {
        return viewGroup.findDescendants(predicate)
    }

}
