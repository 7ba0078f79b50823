/*
 * View-tree scroll listener that copies the watched view's vertical scroll offset into the page
 * view model's load count whenever the tree reports a scroll.
 */
package app.ui.bindings;

import android.view.View;
import android.view.ViewTreeObserver;

import app.content.navigation2.WebViewViewModel2;

public final class ScrollPositionListener implements ViewTreeObserver.OnScrollChangedListener {

    public final WebViewViewModel2 pageViewModel;
    public final View scrollView;

    public ScrollPositionListener(WebViewViewModel2 pageViewModel, View scrollView) {
        this.pageViewModel = pageViewModel;
        this.scrollView = scrollView;
    }

    @Override
    public final void onScrollChanged() {
        WebViewViewModel2 viewModel = this.pageViewModel;
        View view = this.scrollView;

        // The offset is read from the stored view, not from the event, so it reflects only that
        // view's position.
        viewModel.setLoadCount(view.getScrollY());
    }
}
