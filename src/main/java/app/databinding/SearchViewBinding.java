/*
 * Styles a SearchView from a NavigationMenuHeadingViewModel's placeholder and theme, and routes
 * query text events back through a QueryTextCallback. No LiveData is observed, so values are read
 * only when setVariable marks bit 1 or a full rebind marks bit 2. executeBindings then colours the
 * background, the search icon, the close button and the query text.
 */
package app.databinding;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.databinding.ViewDataBinding;

import app.utils.AppExtensionsKt;
import app.bindings.callback.QueryTextCallback;
import app.content.navigation2.NavigationMenuHeadingViewModel;
import app.ui.bindings.SearchHost;
import app.ui.bindings.SearchQueryListener;
import app.theme.NavigationMenuTheme;

import edu.ksom.webmobile.R;

public class SearchViewBinding extends SearchBarBinding implements QueryTextCallback.Listener {
    /**
     * Bit 1 is a new view model and bit 2 a full rebind; the constructor replaces the initial -1
     * with 2.
     */
    public long dirtyFlags = -1;
    /**
     * A QueryTextCallback with this binding as listener and source id 1, wrapped in a
     * SearchQueryListener on a full rebind.
     */
    public final SearchHost viewModelCallback;

    public SearchViewBinding(androidx.databinding.DataBindingComponent bindingComponent, View view) {
        // The single mapped slot is the SearchView passed to the base class; there are no local
        // fields.
        super(bindingComponent, view, 0, (SearchView) ViewDataBinding.mapBindings(bindingComponent, view, 1, null, null)[0]);
        this.searchView.setTag(null);
        view.setTag(R.id.dataBinding, this);
        this.viewModelCallback = new QueryTextCallback(this, 1);
        synchronized (this) {
            this.dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Returns false for every change, since this binding registers no observable sources.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (7 != variableId) {
            return false;
        }
        this.viewModel = (NavigationMenuHeadingViewModel) variable;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(7);
        requestRebind();
        return true;
    }

    @Override
    public void executeBindings() {
        long flags;
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        NavigationMenuHeadingViewModel navigationMenuHeadingViewModel = this.viewModel;
        int backgroundColor = 0;
        float textSize = 0.0f;
        int iconColor = 0;
        int hintTextColor = 0;
        int textColor = 0;
        String queryHint = null;
        // Without a view model or theme, each value keeps its zero or null default, and those
        // defaults are still applied below. Example: a view model with a placeholder but no theme
        // sets the hint and leaves all colours and the text size at 0.
        if ((flags & 3) != 0 && navigationMenuHeadingViewModel != null) {
            queryHint = navigationMenuHeadingViewModel.getPlaceholder();
            NavigationMenuTheme navigationMenuTheme = navigationMenuHeadingViewModel.getTheme();
            if (navigationMenuTheme != null) {
                textColor = navigationMenuTheme.getHeadingTextColor();
                textSize = navigationMenuTheme.getLinkTextSize();
                backgroundColor = navigationMenuTheme.getLinkBackgroundColor();
                hintTextColor = navigationMenuTheme.getFooterTextColor();
                iconColor = navigationMenuTheme.getLinkColor();
            }
        }
        if ((3 & flags) != 0) {
            this.searchView.setBackground(new ColorDrawable(backgroundColor));
            this.searchView.setQueryHint(queryHint);
            AppExtensionsKt.setSearchIconColor(this.searchView, iconColor);
            // The close button and query text are inner views found by id; the close icon is
            // tinted by multiplying its drawable with the link colour.
            View closeButton = this.searchView.findViewById(R.id.search_close_btn);
            ((ImageView) closeButton).getDrawable().setColorFilter(new PorterDuffColorFilter(iconColor, PorterDuff.Mode.MULTIPLY));
            TextView queryText = (TextView) this.searchView.findViewById(R.id.search_src_text);
            queryText.setTextColor(textColor);
            // unit 0 is pixels
            queryText.setTextSize(0, textSize);
            queryText.setHintTextColor(hintTextColor);
        }
        // Only the full-rebind bit installs the listener, since the callback is fixed at
        // construction and a new view model does not change it.
        if ((flags & 2) != 0) {
            this.searchView.setOnQueryTextListener(this.viewModelCallback != null ? new SearchQueryListener(this.viewModelCallback) : null);
        }
    }

    /**
     * Resets to bit 2 alone, which also matches mask 3, so both the styling and the listener are
     * rebound.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 2;
        }
        requestRebind();
    }
}
