package app.launch;

import android.text.TextUtils;

import java.util.Map;

import welbemex.tordelor.application.TordelorApplication;

/**
 * Checks incoming push messages.
 */
public class LinkChecker {
    /** @return whether the message comes from this app's sender and has a title */
    public static boolean hasTitle(com.google.firebase.messaging.RemoteMessage message) {
        // getGcmSenderId() must not be null, because equals is called on it. A mismatched sender
        // or an empty title gives false.
        if(message != null) {
            String sender = message.getFrom();
            Map<String, String> bundle = message.getData();

            if(TordelorApplication.getGcmSenderId().equals(sender)) {
                return !TextUtils.isEmpty(bundle.get("title"));
            }
        }

        return false;
    }
}
