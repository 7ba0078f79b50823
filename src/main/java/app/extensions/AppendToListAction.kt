/*
 * Appends item to liveData's collection when invoked, returning add's result; a null value throws.
 */
package app.extensions

import androidx.lifecycle.LiveData

@Suppress("UNCHECKED_CAST")
class AppendToListAction<T : Any>(
    private val liveData: LiveData<T?>,
    private val item: Any?
) : () -> Boolean {
    override fun invoke(): Boolean = (liveData.value!! as MutableCollection<Any?>).add(item)
}
