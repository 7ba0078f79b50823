package app.navigation2;

import android.view.View;

/**
 * Forwards any footer click to the adapter's onClickMenuItem callback, whatever view was clicked.
 */
public final class NavClickListener implements View.OnClickListener {
    public final FooterAdapter adapter;

    public NavClickListener(FooterAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        this.adapter.getOnClickMenuItem().invoke();
    }
}
