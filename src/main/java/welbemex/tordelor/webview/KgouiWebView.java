package welbemex.tordelor.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.web.ValueBridge;

/**
 * The module pages' WebView. Inside a pull-to-refresh container it lets a pull start a refresh
 * only while the page is scrolled to its top, and never when the page options turned refresh off
 * (the fragment keeps that choice as the container's tag).
 */
public class KgouiWebView extends WebView {
    /** The "customQuery" JavaScript interface, once registered on this view. */
    public ValueBridge customQueryBridge;
    private SwipeRefreshLayout parentSwipeRefreshLayout;

    public KgouiWebView(Context context) {
        super(context);
    }

    public KgouiWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KgouiWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setParentSwipeRefreshLayout(SwipeRefreshLayout layout) {
        parentSwipeRefreshLayout = layout;
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        SwipeRefreshLayout layout = parentSwipeRefreshLayout;
        if (layout != null && !layout.isRefreshing()) {
            layout.setEnabled(top == 0 && !Boolean.FALSE.equals(layout.getTag()));
        }
    }
}
