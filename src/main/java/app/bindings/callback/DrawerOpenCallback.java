package app.bindings.callback;

import app.screen.hosts.DrawerHostImpl;

/**
 * Hands the drawer's open state on to the binding that created it, with that binding's source id.
 */
public final class DrawerOpenCallback extends DrawerHostImpl {
    final Listener mListener;
    final int mSourceId;

    public DrawerOpenCallback(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void setDrawerOpen(boolean open) {
        mListener._internalCallbackSetDrawerOpen(mSourceId, open);
    }

    public interface Listener {
        void _internalCallbackSetDrawerOpen(int sourceId, boolean open);
    }
}
