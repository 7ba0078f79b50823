/*
 * Abstract data-binding base for a linear item row, keeping the root layout, icon and label views
 * plus a ConnectivityMessageViewModel field for a subclass to set. Of the two ImageView arguments,
 * only the first is stored, as icon.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.content.ConnectivityMessageViewModel;

public abstract class BaseLinearItemBinding extends ViewDataBinding {
    public final ImageView icon;
    public ConnectivityMessageViewModel itemViewModel;
    public final TextView label;
    public final LinearLayout root;

    public BaseLinearItemBinding(Object bindingComponent, View view, int localFieldCount, LinearLayout linearLayout, ImageView imageView, ImageView secondImageView, TextView textView) {
        super(bindingComponent, view, localFieldCount);
        this.root = linearLayout;
        this.icon = imageView;
        this.label = textView;
    }
}
