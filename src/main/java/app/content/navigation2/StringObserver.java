package app.content.navigation2;

import app.dialogs.OneShot;

public final class StringObserver implements androidx.lifecycle.Observer<OneShot<String>> {

    public final androidx.lifecycle.MediatorLiveData<String> mediator;

    public StringObserver(androidx.lifecycle.MediatorLiveData<String> mediatorLiveData) {
        this.mediator = mediatorLiveData;
    }

    @Override
    public final void onChanged(OneShot<String> oneShot) {
        androidx.lifecycle.MediatorLiveData<String> mediator = this.mediator;
        // Only a non-null result from getValue() is forwarded; on null nothing reaches the mediator.
        String str = oneShot.getValue();
        if (str != null) {
            mediator.setValue(str);
        }
    }
}
