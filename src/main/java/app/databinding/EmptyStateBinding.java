/*
 * Abstract base that gives a binding a public WebViewViewModel2 slot and hands the binding
 * component, root and local field count to ViewDataBinding.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.content.navigation2.WebViewViewModel2;

public abstract class EmptyStateBinding extends ViewDataBinding {

    public WebViewViewModel2 viewModel;

    public EmptyStateBinding(Object bindingComponent, View root, int localFieldCount
        ) {
        super(bindingComponent, root, localFieldCount);
    }
}
