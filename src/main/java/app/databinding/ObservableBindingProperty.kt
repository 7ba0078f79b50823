/*
 * Property delegate for a BaseObservable. Assigning a value that differs by equals stores it,
 * calls notifyPropertyChanged with fieldId, then passes the (old, new) pair to onChange if one was
 * given. An equal value changes nothing.
 */
package app.databinding

import androidx.databinding.BaseObservable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class ObservableBindingProperty <P> (private val fieldId: Int, private var value: P, private val onChange: ((Pair<P, P>)->Unit)?) :
    ReadWriteProperty<BaseObservable, P> {

    override fun setValue(thisRef: BaseObservable, property: KProperty<*>, value: P) {
        if (this.value != value) {
            val before = this.value
            this.value = value
            thisRef.notifyPropertyChanged(fieldId)
            onChange?.let { it(Pair(before, value)) }
        }
    }

    override fun getValue(thisRef: BaseObservable, property: KProperty<*>): P {
        return value
    }
}
