/*
 * Abstract base for the login web layout that forwards only the binding component, root and field
 * count to ViewDataBinding, storing neither view argument.
 */
package app.databinding;

import android.view.View;
import android.webkit.WebView;

import androidx.databinding.ViewDataBinding;

import welbemex.tordelor.views.BottomBarLoader;

public abstract class WebLoaderBinding extends ViewDataBinding {

    public WebLoaderBinding(Object bindingComponent, View root, int localFieldCount
            , BottomBarLoader bottomBarLoader, WebView webViewLogin
    ) {
        super(bindingComponent, root, localFieldCount);
    }

}
