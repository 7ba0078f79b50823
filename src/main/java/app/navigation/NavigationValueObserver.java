/*
 * Stores the incoming value in the mediator only when the view model's navigation menu action is
 * unset. Null and NoAction both count as unset; any other navigation action is stored instead and
 * takes priority.
 */
package app.navigation;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

public final class NavigationValueObserver implements Observer {
    public final ToolbarViewModel viewModel;
    public final MediatorLiveData liveData;

    @Override
    public final void onChanged(Object newValue) {
        ToolbarViewModel owner = viewModel;
        MutableLiveData target = liveData;
        MenuAction value = (MenuAction) newValue;
        MenuAction current = (MenuAction) owner.getNavigationMenuAction().getValue();
        if (current == null) {
            current = NoAction.INSTANCE;
        }

        MenuAction menuAction = current;
        // Example: if the navigation action is null, it becomes NoAction, so the incoming value is
        // stored even when it is null.
        target.setValue(!java.util.Objects.equals(menuAction, NoAction.INSTANCE) ? menuAction : value);
    }

    public NavigationValueObserver(ToolbarViewModel viewModel, MediatorLiveData liveData) {
        this.viewModel = viewModel;
        this.liveData = liveData;
    }
}
