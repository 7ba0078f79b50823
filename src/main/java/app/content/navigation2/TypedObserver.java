/*
 * Called through c with a NavigationMenuTheme, it rebuilds the menu. That theme replaces the view
 * model's stored theme value and is passed with the header, section and footer values to
 * buildMenuItems, and the result goes to the mediator's k.
 */
package app.content.navigation2;

import app.theme.NavigationMenuTheme;

public final class TypedObserver implements c.s.f0 {

    public final c.s.c0 mediator;
    public final NavigationMenuViewModel viewModel;

    public TypedObserver(c.s.c0 mediatorLiveData, NavigationMenuViewModel navigationMenuViewModel) {
        this.mediator = mediatorLiveData;
        this.viewModel = navigationMenuViewModel;
    }

    @Override
    public final void c(Object obj) {
        c.s.e0 mediator = this.mediator;
        NavigationMenuViewModel viewModel = this.viewModel;
        NavigationMenuTheme navigationMenuTheme = (NavigationMenuTheme) obj;
        e.o.c.k.e(mediator, "$this_apply");
        e.o.c.k.e(viewModel, "this$0");
        mediator.k(viewModel.buildMenuItems(navigationMenuTheme, viewModel.headerItems.d(), viewModel.sectionItems.d(), viewModel.footerItems.d()));
    }
}
