/*
 * Called through c with a Boolean open flag, it rebuilds the footer state. createFooterState gets
 * the view model, the result of e.o.c.k.a comparing isMenuVisible.d() with Boolean.TRUE, and the
 * open flag, in the same order that EnabledObserver uses.
 */
package app.content.navigation2;

public final class OpenStateObserver implements c.s.f0 {

    public final c.s.c0 mediator;
    public final NavigationMenuViewModel viewModel;

    public OpenStateObserver(c.s.c0 mediatorLiveData, NavigationMenuViewModel navigationMenuViewModel) {
        this.mediator = mediatorLiveData;
        this.viewModel = navigationMenuViewModel;
    }

    @Override
    public final void c(Object obj) {
        c.s.e0 mediator = this.mediator;
        NavigationMenuViewModel viewModel = this.viewModel;
        Boolean bool = (Boolean) obj;
        e.o.c.k.e(mediator, "$this_apply");
        e.o.c.k.e(viewModel, "this$0");
        boolean areEqual = e.o.c.k.a(viewModel.isMenuVisible.d(), Boolean.TRUE);
        e.o.c.k.d(bool, "open");
        mediator.k(NavigationMenuViewModel.createFooterState(viewModel, areEqual, bool.booleanValue()));
    }
}
