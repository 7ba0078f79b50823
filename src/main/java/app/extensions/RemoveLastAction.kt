/*
 * Removes and returns the last element of liveData's list, or null if the list is empty; a null
 * value throws.
 */
package app.extensions

import androidx.lifecycle.LiveData

@Suppress("UNCHECKED_CAST")
class RemoveLastAction<T : Any>(private val liveData: LiveData<T?>) : () -> Any? {
    override fun invoke(): Any? = (liveData.value!! as MutableList<Any?>).run {
        takeUnless(MutableCollection<Any?>::isEmpty)?.removeAt(lastIndex)
    }
}
