/*
 * View-tree scroll listener that copies the watched view's current vertical scroll offset into the
 * splash state's retry count on each scroll change.
 */
package app.ui.bindings;

import android.view.View;
import android.view.ViewTreeObserver;

import app.splash.SplashState;

public final class ScrollOffsetListener implements ViewTreeObserver.OnScrollChangedListener {

    public final SplashState scrollViewModel;
    public final View scrollView;

    public ScrollOffsetListener(SplashState scrollViewModel, View scrollView) {
        this.scrollViewModel = scrollViewModel;
        this.scrollView = scrollView;
    }

    @Override
    public final void onScrollChanged() {
        SplashState viewModel = this.scrollViewModel;
        View view = this.scrollView;

        // The pixel offset is stored as-is: a view scrolled down 120 px gives 120, and the top
        // gives 0.
        viewModel.setRetryCount(view.getScrollY());
    }
}
