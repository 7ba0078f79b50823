/*
 * Copies the title of each PageData into the mediator. It writes an empty string when the page
 * data or its title is null, so this observer never sets null.
 */
package app.content.navigation2;

import app.activity.bridge.PageData;

public final class NullableStringObserver implements androidx.lifecycle.Observer<PageData> {

    public final androidx.lifecycle.MediatorLiveData<String> mediator;

    public NullableStringObserver(androidx.lifecycle.MediatorLiveData<String> mediatorLiveData) {
        this.mediator = mediatorLiveData;
    }

    @Override
    public final void onChanged(PageData pageData) {
        androidx.lifecycle.MediatorLiveData<String> mediator = this.mediator;
        String str = pageData != null ? pageData.getTitle() : null;
        if (str == null) {
            str = "";
        }
        mediator.setValue(str);
    }
}
