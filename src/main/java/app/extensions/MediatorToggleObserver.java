/*
 * Observer for a source LiveData that forwards each new value into the mediator only while the
 * toggle LiveData holds Boolean.TRUE, and sets the mediator to null otherwise.
 */
package app.extensions;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import java.util.Objects;

public final class MediatorToggleObserver implements Observer {

    public final MediatorLiveData mediator;
    public final LiveData toggle;

    public MediatorToggleObserver(MediatorLiveData mediator, LiveData toggle) {
        this.mediator = mediator;
        this.toggle = toggle;
    }

    @Override
    public final void onChanged(Object value) {
        MediatorLiveData mediator = this.mediator;
        LiveData toggled = this.toggle;

        // A null or false toggle both count as off; for example, with the toggle null and a value
        // of 5, the mediator gets null.
        boolean isEnabled = Objects.equals(toggled.getValue(), Boolean.TRUE);
        mediator.setValue(isEnabled ? value : null);
    }
}
