/*
 * Observer placed on the toggle itself: when the toggle turns Boolean.TRUE, the mediator takes the
 * current value of the other LiveData; otherwise it is set to null.
 */
package app.extensions;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import java.util.Objects;

public final class ToggleGatedObserver implements Observer {

    public final MediatorLiveData mediator;
    public final LiveData toggle;

    public ToggleGatedObserver(MediatorLiveData mediator, LiveData toggle) {
        this.mediator = mediator;
        this.toggle = toggle;
    }

    @Override
    public final void onChanged(Object value) {
        MediatorLiveData mediator = this.mediator;
        LiveData toggle = this.toggle;
        // The cast throws ClassCastException if the source emits anything other than a Boolean or
        // null; null counts as off.
        Boolean it = (Boolean) value;

        boolean isEnabled = Objects.equals(it, Boolean.TRUE);
        mediator.setValue(isEnabled ? toggle.getValue() : null);
    }
}
