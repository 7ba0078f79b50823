package app.content.navigation2;

import app.dialogs.OneShot;

public final class StringObserver implements c.s.f0 {

    public final c.s.c0 mediator;

    public StringObserver(c.s.c0 mediatorLiveData) {
        this.mediator = mediatorLiveData;
    }

    @Override
    public final void c(Object obj) {
        c.s.e0 mediator = this.mediator;
        OneShot oneShot = (OneShot) obj;
        e.o.c.k.e(mediator, "$this_apply");
        // Only a non-null result from take() is forwarded; on null nothing reaches the mediator.
        String str = (String) oneShot.take();
        if (str != null) {
            mediator.k(str);
        }
    }
}
