/*
 * Called through c with a Boolean, it rebuilds the footer state. createFooterState gets the view
 * model, that Boolean as the enabled flag, and the result of e.o.c.k.a comparing menuOpen.d() with
 * Boolean.TRUE. The result goes to the mediator's k.
 */
package app.content.navigation2;

public final class EnabledObserver implements c.s.f0 {

    public final c.s.c0 mediator;
    public final NavigationMenuViewModel viewModel;

    public EnabledObserver(c.s.c0 mediatorLiveData, NavigationMenuViewModel navigationMenuViewModel) {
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
        e.o.c.k.d(bool, "enabled");
        mediator.k(NavigationMenuViewModel.createFooterState(viewModel, bool.booleanValue(), e.o.c.k.a(viewModel.menuOpen.d(), Boolean.TRUE)));
    }
}
