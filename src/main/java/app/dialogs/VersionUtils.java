package app.dialogs;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.util.Comparator;
import java.util.Locale;

public class VersionUtils {

    public static final String TAG = "s";

    /**
     * Version comparator. Not adequate for an alphabetical sort.
     * If strings have leading alphabetical characters they will be dropped.
     */
    public static final Comparator<String> VERSION_ORDER = new Comparator<String>()
    {
        // Newer versions sort first: "2.0" comes before "1.9". The result is only ever -1, 0 or 1.
        public int compare(final String lhs, final String rhs)
        {
            // strip leading letters of the app version
            final String lhsNum = lhs.replaceFirst("^[^0-9]+", "");
            // Only leading non-digits are dropped, so "v1.2" and "1.2" compare equal; a later
            // letter ends parsing: "1.2a3" reads as 1.2.
            final String rhsNum = rhs.replaceFirst("^[^0-9]+", "");
            final int[] lhsParts = parseVersionParts(lhsNum);
            final int[] rhsParts = parseVersionParts(rhsNum);
            // Both arrays always hold four parts, so all four are compared and missing parts count
            // as 0: "1.2" equals "1.2.0".
            for (int i = 0, end = Math.min(lhsParts.length, rhsParts.length); i < end; i++)
            {
                if (lhsParts[i] > rhsParts[i])
                {
                    // lhs is newer
                    return -1;
                }
                else if (lhsParts[i] < rhsParts[i])
                {
                    // rhs is newer
                    return 1;
                }
            }
            // all shared parts equal
            return 0;
        }
    };

    /**
     * Parses up to four dot separated numbers; stops at the first other character.
     */
    public static int[] parseVersionParts(final String versionText)
    {
        // Four fixed slots; slots that are never reached stay 0. Example: "3.10.2-beta" gives {3,
        // 10, 2, 0}.
        final int[] result = {0, 0, 0, 0};
        int index = 0;
        for (int i = 0; i < versionText.length(); i++)
        {
            final char ch = versionText.charAt(i);
            if ('0' <= ch && ch <= '9')
            {
                result[index] *= 10;
                result[index] += Character.getNumericValue(ch);
            }
            else if (ch == '.')
            {
                index++;
                // A fifth part is ignored: "1.2.3.4.5" gives {1, 2, 3, 4}.
                if (index >= 4) return result;
            }
            else
            {
                return result;
            }
        }
        return result;
    }

    public static int compareVersions(final String left, final String right)
    {
        // A null side counts as equal, after logging which side was null.
        if (left == null || right == null)
        {
            Log.e(TAG, "problem with version compare? " +
                       "LHS: " + (left == null) + " rhs " + (right == null));
            return 0;
        }
        return VERSION_ORDER.compare(left, right);
    }

    /**
     * @return the title, or an empty string if it looks like an error, a url or a blank page
     */
    public static String validUrlOrEmpty(final String title)
    {
        final String returnVal;
        // Only the "error" test ignores case; the prefix tests are case-sensitive. Locale.ENGLISH
        // keeps lowercasing stable in locales such as Turkish.
        if (TextUtils.isEmpty(title) ||
            title.toLowerCase(Locale.ENGLISH).contains("error") ||
            title.startsWith("http") ||
            title.startsWith("about:blank") ||
            title.startsWith("data:text"))
        {
            returnVal = "";
        }
        else
        {
            returnVal = title;
        }
        return returnVal;
    }

    /**
     * Strips the given characters from the beginning and the end of a string.
     */
    public static String trimChars(final String base, final String chars)
    {
        // chars goes into a regex character class unescaped, so "]", "\\", "^" and "-" keep their
        // regex meaning. Example: trimChars("//a/b/", "/") gives "a/b".
        final String startPattern = "^[" + chars + "]+";
        final String endPattern   = "[" + chars + "]+$";
        return base.replaceFirst(startPattern, "").replaceFirst(endPattern, "");
    }

    public static String stripTrailingChars(final String base, final String chars) {
        final String endPattern   = "[" + chars + "]+$";
        return base.replaceFirst(endPattern, "");
    }

    public static String getPageTitle(WebView pageView)
    {
        String viewTitle = pageView.getTitle();
        return validUrlOrEmpty(viewTitle);
    }
}
