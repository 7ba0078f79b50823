/*
 * Feeds a MediatorLiveData from a MenuAction source. A null value counts as NoAction, and NoAction
 * is replaced by the view model's current action.
 */
package app.navigation;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

public final class NavigationActionObserver implements Observer {
    public final MediatorLiveData liveData;
    public final ToolbarViewModel viewModel;

    @Override
    public final void onChanged(Object newValue) {
        MutableLiveData target = liveData;
        ToolbarViewModel owner = viewModel;
        MenuAction action = (MenuAction) newValue;
        if (action == null) {
            action = NoAction.INSTANCE;
        }

        // Example: NoAction in stores getCurrentAction's value, which may itself be null; any
        // other action is stored unchanged.
        target.setValue(java.util.Objects.equals(action, NoAction.INSTANCE) ? (MenuAction) owner.getCurrentAction().getValue() : action);
    }

    public NavigationActionObserver(MediatorLiveData liveData, ToolbarViewModel viewModel) {
        this.liveData = liveData;
        this.viewModel = viewModel;
    }
}
