package app.bindings.callback;

import androidx.databinding.ViewDataBinding;

import app.screen.hosts.SearchHostImpl;

/**
 * The search host of a search-bar binding: the binding that created it is the one the query
 * listener reads.
 */
public final class QueryTextCallback extends SearchHostImpl {
    public QueryTextCallback(Listener listener, int sourceId) {
        super((ViewDataBinding) listener);
    }

    public interface Listener {
    }
}
