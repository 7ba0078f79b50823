package app.extensions;

import androidx.lifecycle.LiveData;

import c.s.c0;
import c.s.f0;

public final class MediatorToggleObserver implements f0 {

    public final c0 mediator;
    public final LiveData toggle;

    public MediatorToggleObserver(c0 mediator, LiveData toggle) {
        this.mediator = mediator;
        this.toggle = toggle;
    }

    @Override
    public final void c(Object value) {
        c0 mediator = this.mediator;
        LiveData toggled = this.toggle;

        // The observed value reaches the mediator only while the toggle holds TRUE; false or unset
        // sends null.
        boolean isEnabled = e.o.c.k.a(toggled.d(), (Object)Boolean.TRUE);
        mediator.k(isEnabled ? value : null);
    }
}
