/*
 * Full-screen loading view that inflates its layout, colours it from the site theme and runs the
 * splash animation only while the view is visible.
 */
package welbemex.tordelor.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import edu.ksom.webmobile.R;

import app.site.SiteConfig;
import app.site.ThemeConfig;

public class FullScreenLoader extends LinearLayout {

    public final ImageView splashBusyBox;


    public FullScreenLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        // applyTheme inflates the layout, so it must run before splashBusyBox is looked up.
        applyTheme(context);
        splashBusyBox = (ImageView) findViewById(R.id.splashBusyBox);
    }

    public void applyTheme(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.full_screen_loader, this, true);

        ThemeConfig theme = SiteConfig.getTheme();
        // Without a theme, the layout's own colours stay.
        if (theme != null) {
            findViewById(R.id.fullScreenLoadingContainer).setBackgroundColor(theme.backgroundColor);
            ((TextView) findViewById(R.id.splashTextView)).setTextColor(theme.textColor);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super .setVisibility(visibility);
        // Any value other than VISIBLE stops the splash animation.
        if (visibility == VISIBLE)
            ((AnimationDrawable) splashBusyBox.getDrawable()).start();
        else
            ((AnimationDrawable) splashBusyBox.getDrawable()).stop();
    }
}
