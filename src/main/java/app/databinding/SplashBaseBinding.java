/*
 * Abstract base for the splash screen binding. It receives three splash images but keeps only
 * imageView as a field.
 */
package app.databinding;

import android.view.View;

public abstract class SplashBaseBinding extends androidx.databinding.ViewDataBinding {
    public final android.widget.ImageView imageView;

    public SplashBaseBinding(Object bindingComponent, View root, int localFieldCount
        , android.widget.ImageView splashBackground
        , android.widget.ImageView imageView
        , android.widget.ImageView splashLogo
        ) {
        super(bindingComponent, root, localFieldCount);
        this.imageView = imageView;
    }
}
