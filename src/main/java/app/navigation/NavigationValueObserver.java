package app.navigation;

import c.s.c0;
import c.s.e0;
import c.s.f0;

public final class NavigationValueObserver implements f0 {
    public final ToolbarViewModel viewModel;
    public final c0 liveData;

    @Override
    public final void c(Object newValue) {
        ToolbarViewModel owner = viewModel;
        e0 target = liveData;
        MenuAction value = (MenuAction) newValue;
        e.o.c.k.e(owner, "this$0");
        e.o.c.k.e(target, "$this_apply");
        // A navigationMenuAction that is set takes priority over the incoming value.
        MenuAction current = (MenuAction) owner.navigationMenuAction.d();
        if (current == null) {
            current = NoAction.INSTANCE;
        }

        MenuAction menuAction = current;
        e.o.c.k.d(menuAction, "navigationMenuAction.value ?: None");
        // The new value is forwarded only when navigationMenuAction is null or NoAction.
        target.k(!e.o.c.k.a(menuAction, NoAction.INSTANCE) ? menuAction : value);
    }

    public NavigationValueObserver(ToolbarViewModel viewModel, c0 liveData) {
        this.viewModel = viewModel;
        this.liveData = liveData;
    }
}
