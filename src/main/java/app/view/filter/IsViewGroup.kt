/*
 * Singleton predicate that is true only for ViewGroup instances and false for null.
 */
package app.view.filter

import android.view.ViewGroup

object IsViewGroup : (Any?) -> Boolean {

    override fun invoke(view: Any?): Boolean {
        return view is ViewGroup
    }

}
