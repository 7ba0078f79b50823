/*
 * Called through c with a new section list, it rebuilds the menu. buildMenuItems gets the view
 * model's theme and header values, that list in the section slot, and the footer value, and the
 * result goes to the mediator's k.
 */
package app.content.navigation2;

import java.util.List;

public final class ListObserver implements c.s.f0 {

    public final c.s.c0 mediator;
    public final NavigationMenuViewModel viewModel;

    public ListObserver(c.s.c0 mediatorLiveData, NavigationMenuViewModel navigationMenuViewModel) {
        this.mediator = mediatorLiveData;
        this.viewModel = navigationMenuViewModel;
    }

    @Override
    public final void c(Object obj) {
        c.s.e0 mediator = this.mediator;
        NavigationMenuViewModel viewModel = this.viewModel;
        List list = (List) obj;
        e.o.c.k.e(mediator, "$this_apply");
        e.o.c.k.e(viewModel, "this$0");
        mediator.k(viewModel.buildMenuItems(viewModel.themeData.d(), viewModel.headerItems.d(), list, viewModel.footerItems.d()));
    }
}
