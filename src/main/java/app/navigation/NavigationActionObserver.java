package app.navigation;

import c.s.c0;
import c.s.e0;
import c.s.f0;

public final class NavigationActionObserver implements f0 {
    public final c0 liveData;
    public final ToolbarViewModel viewModel;

    @Override
    public final void c(Object newValue) {
        e0 target = liveData;
        ToolbarViewModel owner = viewModel;
        MenuAction action = (MenuAction) newValue;
        e.o.c.k.e(target, "$this_apply");
        e.o.c.k.e(owner, "this$0");
        if (action == null) {
            action = NoAction.INSTANCE;
        }

        // Null counts as NoAction, and either one makes the target take currentAction's value
        // instead; any other action is forwarded unchanged.
        target.k(e.o.c.k.a(action, NoAction.INSTANCE) ? (MenuAction) owner.currentAction.d() : action);
    }

    public NavigationActionObserver(c0 liveData, ToolbarViewModel viewModel) {
        this.liveData = liveData;
        this.viewModel = viewModel;
    }
}
