/*
 * Scroll listener that sets the page view model's canReload flag to true only when the view is at
 * vertical offset zero, and to false otherwise.
 */
package app.ui.bindings;

import android.view.View;

import app.content.navigation2.WebViewViewModel2;
import app.screens.ScreenHolder;
import app.databinding.WebPageBinding;

/** Detects when the page is scrolled to the top. */
public final class ScrollChangeListener implements View.OnScrollChangeListener {
    public final ImageViewHost screen;

    public ScrollChangeListener(ImageViewHost screen) {
        this.screen = screen;
    }

    @Override
    public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        ImageViewHost screen = this.screen;

        boolean atTop = (scrollY == 0);
        // The screen must be a ScreenHolder whose binding is a WebPageBinding, or these casts
        // throw; a binding with no view model skips the update.
        WebViewViewModel2 viewModel2 = ((WebPageBinding) ((ScreenHolder) screen).binding).viewModel;
        if (viewModel2 != null) {
            viewModel2.getCanReload().setValue(atTop);
        }
    }
}
