package app.binding.callback;

import android.view.View;

/**
 * A binding's click callback: forwards a click to the binding with the id of the view's slot, so
 * one binding can serve several clickable views.
 */
public final class ClickHandler implements View.OnClickListener {
    private final ClickListener listener;
    private final int sourceId;

    public ClickHandler(ClickListener listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        listener.onClick(sourceId, view);
    }

    public interface ClickListener {
        void onClick(int sourceId, View view);
    }
}
