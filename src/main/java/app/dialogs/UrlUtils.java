package app.dialogs;

import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

/**
 * Utility class that has methods to work with {@link android.net.Uri}'s and url strings
 */
public class UrlUtils
{
    /**
     * Mime types of textual content.
     */
    public static final Set<String> TEXT_MIME_TYPES = new HashSet<String>();
    static {
        // Entries are exact full types without parameters, so "text/html; charset=utf-8" is not in
        // the set.
        TEXT_MIME_TYPES.add("application/ecmascript");
        TEXT_MIME_TYPES.add("application/javascript");
        TEXT_MIME_TYPES.add("application/json");
        TEXT_MIME_TYPES.add("text/css");
        TEXT_MIME_TYPES.add("text/ecmascript");
        TEXT_MIME_TYPES.add("text/html");
        TEXT_MIME_TYPES.add("text/javascript");
        TEXT_MIME_TYPES.add("text/plain");
    }

    public static String hostWithPort(Uri uri)
    {
        String host = uri.getHost();
        int port = uri.getPort();
        // getPort() is -1 when the uri has no explicit port. That gives "host" instead of
        // "host:8080".
        return port != -1 ? host + ":" + port : host;
    }

    /**
     * @return the url with the query parameters stripped off, or null if the input was null
     */
    public static String stripQuery(final String url)
    {
        if (url == null)
        {
            return null;
        }

        final int indexQuery = url.indexOf('?');

        if (-1 == indexQuery)
        {
            return url;
        }

        // Cuts at the first '?', so a fragment after it goes too: "a/b?x=1#f" gives "a/b".
        final String stripped = url.substring(0, indexQuery);
        return stripped;
    }
}
