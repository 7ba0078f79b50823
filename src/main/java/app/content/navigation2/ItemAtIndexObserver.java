/*
 * Called through c with an Integer index, it passes the view model's menuSections list and that
 * index to e.k.f_2.n and hands the result to the mediator's k.
 */
package app.content.navigation2;

import java.util.List;

public final class ItemAtIndexObserver implements c.s.f0 {

    public final c.s.c0 mediator;
    public final TabbedContentViewModel viewModel;

    public ItemAtIndexObserver(c.s.c0 mediatorLiveData, TabbedContentViewModel tabbedContentViewModel) {
        this.mediator = mediatorLiveData;
        this.viewModel = tabbedContentViewModel;
    }

    @Override
    public final void c(Object obj) {
        c.s.e0 mediator = this.mediator;
        TabbedContentViewModel viewModel = this.viewModel;
        Integer num = (Integer) obj;
        e.o.c.k.e(mediator, "$this_apply");
        e.o.c.k.e(viewModel, "this$0");
        List value = viewModel.menuSections.d();
        // When menuSections.d() yields null, e.k.j.f takes its place, so n always receives a list
        // here.
        if (value == null) {
            value = e.k.j.f;
        }
        e.o.c.k.d(num, "index");
        mediator.k(e.k.f_2.n(value, num.intValue()));
    }
}
