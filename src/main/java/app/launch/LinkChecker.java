package app.launch;

import android.text.TextUtils;

import java.util.Map;

import welbemex.tordelor.application.TordelorApplication;

/**
 * Checks incoming push messages.
 */
public class LinkChecker {
    /** @return whether the message comes from this app's sender and has a title */
    public static boolean hasTitle(d.d.c.k.b_2 message) {
        // getGcmSenderId() must not be null, because equals is called on it. A mismatched sender
        // or an empty title gives false.
        if(message != null) {
            String sender = message.f.getString("from");
            Map<String, String> bundle = message.c();

            if(TordelorApplication.getGcmSenderId().equals(sender)) {
                return !TextUtils.isEmpty(bundle.get("title"));
            }
        }

        return false;
    }
}
