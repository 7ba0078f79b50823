package app.content.navigation2;

import java.util.List;

public final class PageListObserver implements c.s.f0 {

    public final WebViewViewModel viewModel;

    public PageListObserver(WebViewViewModel webViewViewModel) {
        this.viewModel = webViewViewModel;
    }

    /**
     * The emitted list is not used; the selected item is recomputed from the current value of
     * viewModel.items.
     */
    @Override
    public final void c(Object obj) {
        WebViewViewModel viewModel = this.viewModel;
        List list = (List) obj;
        e.o.c.k.e(viewModel, "this$0");
        c.s.e0 mutableLiveData = viewModel.mutableSelectedItem;
        Object value = viewModel.items.d();
        e.o.c.k.c(value);
        mutableLiveData.k(e.k.f_2.s((List) value));
    }
}
