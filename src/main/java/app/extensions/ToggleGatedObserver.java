package app.extensions;

import androidx.lifecycle.LiveData;

import c.s.c0;
import c.s.f0;

public final class ToggleGatedObserver implements f0 {

    public final c0 mediator;
    public final LiveData toggle;

    public ToggleGatedObserver(c0 mediator, LiveData toggle) {
        this.mediator = mediator;
        this.toggle = toggle;
    }

    @Override
    public final void c(Object value) {
        c0 mediator = this.mediator;
        LiveData toggle = this.toggle;
        // The observed value must be a Boolean; TRUE passes the toggle's current value on,
        // anything else sends null.
        Boolean it = (Boolean) value;

        boolean isEnabled = e.o.c.k.a(it, (Object)Boolean.TRUE);
        mediator.k(isEnabled ? toggle.d() : null);
    }
}
