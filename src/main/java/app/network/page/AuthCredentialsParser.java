package app.network.page;

import android.app.Activity;
import android.webkit.HttpAuthHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * HTTP basic-auth credentials the user gave in this session, by host and realm, and the answer to
 * a pending challenge.
 */
public class AuthCredentialsParser {

    /** A user name and password pair. */
    public static class Credentials {
        public final String username;
        public final String password;

        public Credentials(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }

    /** A challenge waiting for the user's answer. */
    public static class CredentialsInfo {
        public final HttpAuthHandler handler;
        public final String host;
        public final String realm;

        public CredentialsInfo(HttpAuthHandler handler, String host, String realm) {
            this.handler = handler;
            this.host = host;
            this.realm = realm;
        }
    }

    private static final Map<String, Credentials> credentialsByRealm = new HashMap<>();

    /** The last credentials given. */
    public static volatile Credentials savedCredentials;

    /** The credentials given for host and realm in this session, or null. */
    public static synchronized Credentials parse(String host, String realm) {
        return credentialsByRealm.get(host + "\n" + realm);
    }

    /** Answers the challenge: with a user name it proceeds and keeps the pair, without it cancels. */
    public static synchronized void respond(Activity activity, String username, String password, CredentialsInfo request) {
        if (request == null) {
            return;
        }
        if (username == null) {
            request.handler.cancel();
            return;
        }
        savedCredentials = new Credentials(username, password);
        credentialsByRealm.put(request.host + "\n" + request.realm, savedCredentials);
        request.handler.proceed(username, password);
    }
}
