package app.snackbar2;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import c.j.l.q;
import c.j.l.u;

import com.google.android.material.snackbar.BaseTransientBottomBar;

import d.d.a.b.a0.n;

import edu.ksom.webmobile.R;

public class BusySnackbar extends BaseTransientBottomBar<BusySnackbar> {
    public static final String TAG = "a";

    public BusySnackbar(ViewGroup parent, View content, BusyBoxCallback callback) {
        super(parent, content, callback);
    }

    public static class BusyBoxCallback implements n {
        public final View view;
        public final AnimationDrawable busyAnimation;

        public BusyBoxCallback(View view) {
            this.view = view;
            ImageView busyBox = view.findViewById(R.id.snack_busyBox);
            // The snack_busyBox image must hold an AnimationDrawable, or this cast throws.
            busyAnimation = (AnimationDrawable) busyBox.getDrawable();
        }

        /**
         * Scales the busy box out and stops its animation.
         */
        @Override
        public void a(int event,
                      int delay)
        {
            // Resets the scale to 1 so the scale-out always starts from full height.
            view.setScaleY(1f);
            u animator = q.a(view);
            View animatedView = animator.a.get();
            if (animatedView != null)
            {
                animatedView.animate().scaleY(0f);
            }
            animator.c(delay);
            animator.f(event);
            // The frames stop at once, not when the scale-out ends.
            busyAnimation.stop();
        }

        /**
         * Starts the busy box animation and scales the busy box in.
         */
        @Override
        public void b(int event,
                      int delay)
        {
            // Starts the frames first so they already run while the box scales in from 0.
            busyAnimation.start();
            view.setScaleY(0f);
            u animator = q.a(view);
            View animatedView = animator.a.get();
            if (animatedView != null)
            {
                animatedView.animate().scaleY(1f);
            }
            animator.c(delay);
            animator.f(event);
        }
    }
}
