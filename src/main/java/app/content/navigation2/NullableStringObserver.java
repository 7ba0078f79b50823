package app.content.navigation2;

import app.activity.bridge.PageData;

public final class NullableStringObserver implements c.s.f0 {

    public final c.s.c0 mediator;

    public NullableStringObserver(c.s.c0 mediatorLiveData) {
        this.mediator = mediatorLiveData;
    }

    @Override
    public final void c(Object obj) {
        c.s.e0 mediator = this.mediator;
        PageData pageData = (PageData) obj;
        e.o.c.k.e(mediator, "$this_apply");
        // A null PageData and a null title both become "", so the mediator never receives null.
        String str = pageData != null ? pageData.title : null;
        if (str == null) {
            str = "";
        }
        mediator.k(str);
    }
}
