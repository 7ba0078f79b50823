/*
 * Shows a bottom bar whose content view is animated by BusyBoxCallback. The bar passes its show
 * and hide timings to the callback, which scales the whole content vertically and starts or stops
 * the frame animation held by the snack_busyBox image.
 */
package app.snackbar2;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import com.google.android.material.snackbar.BaseTransientBottomBar;

import edu.ksom.webmobile.R;

public class BusySnackbar extends BaseTransientBottomBar<BusySnackbar> {
    public static final String TAG = "a";

    public BusySnackbar(ViewGroup parent, View content, BusyBoxCallback callback) {
        super(parent, content, callback);
    }

    public static class BusyBoxCallback implements com.google.android.material.snackbar.ContentViewCallback {
        public final View view;
        public final AnimationDrawable busyAnimation;

        public BusyBoxCallback(View view) {
            this.view = view;
            ImageView busyBox = view.findViewById(R.id.snack_busyBox);
            // The cast requires the snack_busyBox image to hold an AnimationDrawable; any other
            // drawable throws ClassCastException while the callback is being built.
            busyAnimation = (AnimationDrawable) busyBox.getDrawable();
        }

        /**
         * Scales the busy box out and stops its animation.
         */
        @Override
        public void animateContentOut(int event,
                      int delay)
        {
            // Scale is forced to full first so the collapse always runs from 1 to 0. The first
            // argument becomes the start delay and the second the duration.
            view.setScaleY(1f);
            ViewPropertyAnimatorCompat animator = ViewCompat.animate(view);
            animator.scaleY(0f);
            animator.setDuration(delay);
            animator.setStartDelay(event);
            // The frame animation stops at once, not when the collapse ends.
            busyAnimation.stop();
        }

        /**
         * Starts the busy box animation and scales the busy box in.
         */
        @Override
        public void animateContentIn(int event,
                      int delay)
        {
            busyAnimation.start();
            view.setScaleY(0f);
            ViewPropertyAnimatorCompat animator = ViewCompat.animate(view);
            animator.scaleY(1f);
            animator.setDuration(delay);
            animator.setStartDelay(event);
        }
    }
}
