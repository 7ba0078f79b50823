/*
 * Called through c with a MenuSearchInput, it rebuilds the menu through buildMenuItems. That input
 * goes in the second slot, where the other observers pass the header values, between the view
 * model's theme and its section and footer values. The result goes to the mediator's k.
 */
package app.content.navigation2;

import api.sequencer.MenuSearchInput;

public final class ResultObserver implements c.s.f0 {

    public final c.s.c0 mediator;
    public final NavigationMenuViewModel viewModel;

    public ResultObserver(c.s.c0 mediatorLiveData, NavigationMenuViewModel navigationMenuViewModel) {
        this.mediator = mediatorLiveData;
        this.viewModel = navigationMenuViewModel;
    }

    @Override
    public final void c(Object obj) {
        c.s.e0 mediator = this.mediator;
        NavigationMenuViewModel viewModel = this.viewModel;
        MenuSearchInput menuSearchInput = (MenuSearchInput) obj;
        e.o.c.k.e(mediator, "$this_apply");
        e.o.c.k.e(viewModel, "this$0");
        mediator.k(viewModel.buildMenuItems(viewModel.themeData.d(), menuSearchInput, viewModel.sectionItems.d(), viewModel.footerItems.d()));
    }
}
