/*
 * Called through c with a MenuFooter, it rebuilds the menu. buildMenuItems gets the view model's
 * theme, header and section values together with that footer, and the built items go to the
 * mediator's k.
 */
package app.content.navigation2;

import api.sequencer.MenuFooter;

public final class CombineObserver implements c.s.f0 {

    public final c.s.c0 mediator;
    public final NavigationMenuViewModel viewModel;

    public CombineObserver(c.s.c0 mediatorLiveData, NavigationMenuViewModel navigationMenuViewModel) {
        this.mediator = mediatorLiveData;
        this.viewModel = navigationMenuViewModel;
    }

    @Override
    public final void c(Object obj) {
        c.s.e0 mediator = this.mediator;
        NavigationMenuViewModel viewModel = this.viewModel;
        MenuFooter menuFooter = (MenuFooter) obj;
        e.o.c.k.e(mediator, "$this_apply");
        e.o.c.k.e(viewModel, "this$0");
        mediator.k(viewModel.buildMenuItems(viewModel.themeData.d(), viewModel.headerItems.d(), viewModel.sectionItems.d(), menuFooter));
    }
}
