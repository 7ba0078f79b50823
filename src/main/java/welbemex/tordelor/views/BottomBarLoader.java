/*
 * Compound bottom bar that inflates its own layout and switches between a loading state and an
 * offline state. The loading state shows the animated busy image and an updating message; the
 * offline state shows a refresh button and an offline-content message. setIndicatorMode decides
 * which views are visible, and the attach and detach callbacks start or stop the busy animation
 * only while it is visible.
 */
package welbemex.tordelor.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import edu.ksom.webmobile.R;

/**
 * Bottom bar loader showing either an updating indicator or an offline notice with a refresh button
 */
public class BottomBarLoader extends LinearLayout {

    // Views
    public final ImageView busyBox;
    public final ImageView refreshButton;
    public final TextView loaderText;

    /**
     * Null until setIndicatorMode is first called; volatile so reads on other threads see the last
     * mode set.
     */
    public volatile IndicatorMode indicatorMode;

    public enum IndicatorMode {
        Loading,
        Offline
    }

    public BottomBarLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with attachToRoot true adds the layout's views under this LinearLayout, so the
        // findViewById calls below find them.
        inflater.inflate(R.layout.bottom_bar_loader, this, true);
        busyBox = (ImageView) findViewById(R.id.busyBox);
        refreshButton = (ImageView) findViewById(R.id.bottomBarRefreshButton);
        loaderText = (TextView) findViewById(R.id.bottomBarLoaderText);

    }

    public IndicatorMode getIndicatorMode() {
        return indicatorMode;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The cast assumes busyBox holds an AnimationDrawable; a hidden busyBox is left untouched.
        if(busyBox.getVisibility() == View.VISIBLE){
            ((AnimationDrawable) busyBox.getDrawable()).start();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(busyBox.getVisibility() == View.VISIBLE){
            ((AnimationDrawable) busyBox.getDrawable()).stop();
        }
    }

    public void setIndicatorMode(IndicatorMode indicatorMode) {
        this.indicatorMode = indicatorMode;
        // Passing null makes the switch throw NullPointerException after the field has already
        // been set.
        switch(indicatorMode) {
            case Loading:
                busyBox.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.GONE);
                loaderText.setText(getContext().getString(R.string.common_updating));
                break;
            case Offline:
                busyBox.setVisibility(View.GONE);
                refreshButton.setVisibility(View.VISIBLE);
                loaderText.setText(getContext().getString(R.string.showing_offline_content));
                break;
        }
    }

    public void setRefreshButtonListener( OnClickListener listener ){
        refreshButton.setOnClickListener(listener);
    }
}
