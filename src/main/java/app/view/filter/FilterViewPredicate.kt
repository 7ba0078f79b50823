/*
 * Wraps a view predicate in a function object that delegates each call.
 */
package app.view.filter

import android.view.View

class FilterViewPredicate(
    private val predicate: (View) -> Boolean
) : (View) -> Boolean {

    override fun invoke(view: View): Boolean {
        return predicate(view)
    }

}
