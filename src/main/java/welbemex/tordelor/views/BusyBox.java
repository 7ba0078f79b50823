/*
 * Image view that shows the busybox animation and runs it only while visible.
 */
package welbemex.tordelor.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import edu.ksom.webmobile.R;

public class BusyBox extends AppCompatImageView {

    public BusyBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.busybox);
    }

	/**
	 * INVISIBLE and GONE both stop the animation; the drawable is assumed to be an
	 * AnimationDrawable.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if(visibility == View.VISIBLE){
			((AnimationDrawable) getDrawable()).start();
		} else {
			((AnimationDrawable) getDrawable()).stop();
		}
	}

}
