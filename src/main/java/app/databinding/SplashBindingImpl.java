/*
 * Starts the splash image's background animation on each full bind. No fields are observed and the
 * view model variable is not stored, so the only dirty bit is the initial-binding bit. That bit is
 * set by the constructor and by invalidateAll, and executeBindings starts the background when it
 * is an AnimationDrawable.
 */
package app.databinding;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import edu.ksom.webmobile.R;

public class SplashBindingImpl extends SplashBaseBinding  {

    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The background and logo images are found by id into slots 2 and 3. The root and
        // imageView take slots 0 and 1 by tag.
        sViewsWithIds.put(R.id.splashBackground, 2);
        sViewsWithIds.put(R.id.splashLogo, 3);
    }
    public final android.widget.RelativeLayout splashRoot;

    public SplashBindingImpl(androidx.databinding.DataBindingComponent dataBindingComponent, View root) {
        this(dataBindingComponent, root, ViewDataBinding.mapBindings(dataBindingComponent, root, 4, null, sViewsWithIds));
    }
    private SplashBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[3]
            );
        this.splashRoot = (android.widget.RelativeLayout) bindings[0];
        this.splashRoot.setTag(null);
        this.imageView.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // Keeps just the initial-binding bit, so the first rebind starts the animation.
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // 7: id of the view model variable; the value is only type-checked
        if (7 == variableId) {
            // A value of another type throws ClassCastException here. A matching value sets no
            // dirty bit and requests no rebind.
            app.content.navigation2.SplashViewModel viewModel = (app.content.navigation2.SplashViewModel) variable;
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Runs only on the first pass or after invalidateAll, because setVariable never sets this
        // bit.
        if ((dirtyFlags & 0x2L) != 0) {
            // start the background animation of the image, if it has one
            ImageView imageView = this.imageView;
            Drawable background = imageView.getBackground();
            AnimationDrawable drawable;
            // instanceof is false for a null background as well, so an image with no background or
            // a static one is left alone.
            if (background instanceof AnimationDrawable) {
                drawable = (AnimationDrawable) background;
            } else {
                drawable = null;
            }
            if (drawable != null) {
                drawable.start();
            }
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 1 (0x2L): initial binding
    flag mapping end*/

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }
}
