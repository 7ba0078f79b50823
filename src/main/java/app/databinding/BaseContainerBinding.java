/*
 * Abstract data-binding base holding a SplashDialogViewModel field for container layouts;
 * SnackbarAnchorBinding assigns it in setVariable and reads it when binding.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import app.splash.SplashDialogViewModel;

public abstract class BaseContainerBinding extends ViewDataBinding {
    public SplashDialogViewModel viewModel;

    public BaseContainerBinding(Object bindingComponent, View view, int localFieldCount, FrameLayout frameLayout) {
        super(bindingComponent, view, localFieldCount);
    }
}
