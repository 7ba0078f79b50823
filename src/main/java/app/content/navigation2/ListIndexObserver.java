/*
 * Called through c with a list, it pairs that list with the view model's selectedTabIndex value,
 * passes both to e.k.f_2.n, and hands the result to the mediator's k.
 */
package app.content.navigation2;

import java.util.List;

public final class ListIndexObserver implements c.s.f0 {

    public final c.s.c0 mediator;
    public final TabbedContentViewModel viewModel;

    public ListIndexObserver(c.s.c0 mediatorLiveData, TabbedContentViewModel tabbedContentViewModel) {
        this.mediator = mediatorLiveData;
        this.viewModel = tabbedContentViewModel;
    }

    @Override
    public final void c(Object obj) {
        c.s.e0 mediator = this.mediator;
        TabbedContentViewModel viewModel = this.viewModel;
        List list = (List) obj;
        e.o.c.k.e(mediator, "$this_apply");
        e.o.c.k.e(viewModel, "this$0");
        e.o.c.k.d(list, "it");
        Integer num = (Integer) viewModel.selectedTabIndex.d();
        // With no selected index yet, position 0 is used, so a new list of three items is passed
        // with index 0.
        if (num == null) {
            num = 0;
        }
        mediator.k(e.k.f_2.n(list, num.intValue()));
    }
}
