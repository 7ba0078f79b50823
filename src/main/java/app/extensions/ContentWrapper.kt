/*
 * Adapts a lambda into a data-binding property-change callback, forwarding sender and property id
 * unchanged.
 */
package app.extensions

import androidx.databinding.Observable

class ContentWrapper(private val content: (Observable?, Int) -> Unit) :
    Observable.OnPropertyChangedCallback() {
    override fun onPropertyChanged(sender: Observable?, propertyId: Int) = content(sender, propertyId)
}
